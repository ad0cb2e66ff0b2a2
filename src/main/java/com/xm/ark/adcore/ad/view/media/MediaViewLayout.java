package com.xm.ark.adcore.ad.view.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 承载广告视频（媒体）视图的容器；getMediaViewLayout 返回实际的媒体视图，没有子视图时为自身
 */
public class MediaViewLayout extends FrameLayout {

    public MediaViewLayout(Context context) {
        super(context);
    }

    public MediaViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMediaViewLayout() {
        // Only the first child counts. With no children the container itself is returned, so the
        // result is never null.
        return getChildCount() > 0 ? getChildAt(0) : this;
    }
}
