/*
 * Template for the style_19 layout showing only a title, an ad tag and a rounded image container.
 * Button, subtitle, icon, close button and logo are null, so bindNativeAd sets neither the button
 * text nor the description. The root view is the click target.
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

public class NativeAdStyle19 extends BaseNativeAdRender {

    public NativeAdStyle19(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    @NonNull
    public View getClickView() {
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_19;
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
        return rootView.findViewById(R.id.fl_ad_img);
    }

    /**
     * Here tv_ad_title holds the title, while NativeAdStyle18 uses the same id for its subtitle.
     */
    @Override
    public TextView getTitleView() {
        return rootView.findViewById(R.id.tv_ad_title);
    }

    @Override
    public TextView getSubtitleView() {
        return null;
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
        // Uses the same corner dimension as style 15, read through getContext, which is already
        // set when the base constructor calls this.
        setBannerRender(new AdvancedBannerRender(getBannerContainer(), getContext().getResources().getDimensionPixelSize(R.dimen.ad_style_15_corner)));
    }
}
