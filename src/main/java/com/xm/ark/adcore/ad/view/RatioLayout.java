package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按宽高比（高 = 宽 / ratio）确定高度的容器，ratio 不大于0时按普通 FrameLayout 测量
 */
public class RatioLayout extends FrameLayout {

    private float ratio;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or less leaves the height spec untouched, so the layout measures like a
        // plain FrameLayout.
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is truncated: a width of 1080 with ratio 1.78 gives 606. Only the width
            // spec's size is read, so a width of 0 gives a height of 0.
            int height = (int) (width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
