/*
 * Template for the style_15 layout with a button, title, subtitle and a rounded banner container.
 * Close button, ad tag and logo are null, as are the inherited icon, discount tag and shake group.
 * With shake enabled, only SHAKE_STYLE gets the overlay fallback.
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

public class NativeAdStyle15 extends BaseNativeAdRender {

    public NativeAdStyle15(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    @NonNull
    public View getClickView() {
        return getButtonView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_15;
    }

    @Override
    public TextView getButtonView() {
        return rootView.findViewById(R.id.tv_btn);
    }

    @Override
    public ImageView getLogoView() {
        return null;
    }

    @Override
    public ViewGroup getBannerContainer() {
        return rootView.findViewById(R.id.news_single_img);
    }

    @Override
    public TextView getTitleView() {
        return rootView.findViewById(R.id.news_title);
    }

    @Override
    public TextView getSubtitleView() {
        return rootView.findViewById(R.id.news_info);
    }

    @Override
    public View getCloseButton() {
        return null;
    }

    @Override
    public ImageView getAdTagView() {
        return null;
    }

    /**
     * The corner radius is read from R.dimen.ad_style_15_corner through getContext. This works
     * because the base constructor sets appContext before calling initBannerRender.
     */
    @Override
    protected void initBannerRender() {
        setBannerRender(new AdvancedBannerRender(getBannerContainer(), getContext().getResources().getDimensionPixelSize(R.dimen.ad_style_15_corner)));
    }
}
