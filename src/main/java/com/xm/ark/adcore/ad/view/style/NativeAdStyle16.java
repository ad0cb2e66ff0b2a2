/*
 * Template for the style_16 layout. The whole root view is the click target, and there is no
 * button or title view. The description, or its fallback name, goes into the view with id
 * news_title. Close button and ad tag exist, and the banner uses the style 15 corner dimension.
 */
package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xm.ark.R;
import com.xm.ark.adcore.ad.view.banner_render.AdvancedBannerRender;

public class NativeAdStyle16 extends BaseNativeAdRender {

    public NativeAdStyle16(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    @NonNull
    public View getClickView() {
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_16;
    }

    @Override
    public TextView getButtonView() {
        return null;
    }

    @Override
    public ImageView getLogoView() {
        return null;
    }

    @Override
    public ViewGroup getBannerContainer() {
        return rootView.findViewById(R.id.news_single_img);
    }

    /**
     * Returning null means resolveTitle is never shown; only the description text appears.
     */
    @Override
    public TextView getTitleView() {
      return null;
    }

    @Override
    public TextView getSubtitleView() {
        return rootView.findViewById(R.id.news_title);
    }

    @Override
    public View getCloseButton() {
        return rootView.findViewById(R.id.iv_btn);
    }

    @Override
    public ImageView getAdTagView() {
        return rootView.findViewById(R.id.ad_tag);
    }

    @Override
    protected void initBannerRender() {
        // The radius is read from rootView's resources, which exist because the base constructor
        // inflates before calling this.
        setBannerRender(new AdvancedBannerRender(getBannerContainer(), rootView.getResources().getDimensionPixelSize(R.dimen.ad_style_15_corner)));
    }
}
