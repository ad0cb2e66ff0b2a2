/*
 * Template for the style_18 layout with title, ad tag and an image container, where the button
 * getter returns the subtitle view. bindNativeAd sets the button text before the subtitle, so that
 * shared view ends up showing the description. For example, a btnText of "Open" is replaced by the
 * description or its fallback name.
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

public class NativeAdStyle18 extends BaseNativeAdRender {

    public NativeAdStyle18(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    @NonNull
    public View getClickView() {
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_18;
    }

    /**
     * Returns the same view as getSubtitleView, so that view also appears twice in
     * getClickableViews.
     */
    @Override
    public TextView getButtonView() {
        return getSubtitleView();
    }

    @Override
    public ImageView getLogoView() {
        return null;
    }

    @Override
    public ViewGroup getBannerContainer() {
        return rootView.findViewById(R.id.fl_ad_img);
    }

    @Override
    public TextView getTitleView() {
        return rootView.findViewById(R.id.tv_ad_icon_name);
    }

    @Override
    public TextView getSubtitleView() {
        return rootView.findViewById(R.id.tv_ad_title);
    }

    @Override
    public ImageView getIconView() {
        return null;
    }

    @Override
    public View getCloseButton() {
        return null;
    }

    @Override
    public ImageView getAdTagView() {
        return rootView.findViewById(R.id.iv_tag);
    }

    @Override
    protected void initBannerRender() {
        setBannerRender(new AdvancedBannerRender(getBannerContainer()));
    }
}
