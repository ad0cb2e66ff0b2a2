package com.xm.ark.adcore.ad.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * 显示网络图片的 ImageView，动图（gif）会播放
 */
public class SceneGifView extends AppCompatImageView {

    private String imageUrl;

    public SceneGifView(Context context) {
        super(context);
    }

    public SceneGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载并显示图片地址；地址为空时清空图片
     */
    public void setImageUrl(String url) {
        // The URL is stored before the finishing check, so getImageUrl returns the latest URL even
        // when its load is skipped.
        this.imageUrl = url;
        Context context = getContext();
        // Once the activity is finishing, no load or clear is started and the view keeps its
        // current image.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending request, so an earlier URL cannot appear after the
            // image is emptied.
            Glide.with(this).clear(this);
            setImageDrawable(null);
            return;
        }
        Glide.with(this).load(url).into(this);
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
