/*
 * Template for the style_1 layout that fills every slot the base binder uses: button, icon, title,
 * subtitle, ad tag, discount tag, close button and shake group. The banner container gets an
 * AdvancedBannerRender without a corner radius, replacing the base renderer built on the logo
 * view.
 */
package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.ark.R;
import com.xm.ark.adcore.ad.view.banner_render.AdvancedBannerRender;
import com.xm.ark.adcore.ad.view.banner_render.BannerRenderer;

public class NativeAdStyle1 extends BaseNativeAdRender {

    public NativeAdStyle1(Context context, ViewGroup parent) {
        super(context, parent);
    }


    /**
     * Returns the button itself, so getClickableViews lists the button twice.
     */
    @Override
    @NonNull
    public View getClickView() {
        return getButtonView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_1;
    }

    @Override
    public TextView getButtonView() {
        return rootView.findViewById(R.id.default_btn);
    }

    @Override
    public ImageView getLogoView() {
        return null;
    }

    @Override
    public ViewGroup getBannerContainer() {
        return rootView.findViewById(R.id.advanced_view_container);
    }

    @Override
    public View getCloseButton() {
        return rootView.findViewById(R.id.close_btn);
    }

    @Override
    public ImageView getIconView() {
        return rootView.findViewById(R.id.ad_icon);
    }

    @Override
    public TextView getTitleView() {
        return rootView.findViewById(R.id.sceneadsdk_default_ad_title);
    }

    @Override
    public TextView getSubtitleView() {
        return rootView.findViewById(R.id.ad_subtitle);
    }

    @Override
    public ImageView getAdTagView() {
        return rootView.findViewById(R.id.ad_tag);
    }

    @Override
    protected TextView getDiscountTagView() {
        return rootView.findViewById(R.id.discount_tag);
    }

    /**
     * Because this group is present, shake-enabled binds inflate the layer here instead of using
     * the overlay fallback.
     */
    @Nullable
    @Override
    public ViewGroup getShakeGroup() {
        return rootView.findViewById(R.id.fl_shake_group);
    }

    /**
     * Overrides the base so a renderer exists even though getLogoView returns null. It runs inside
     * the super constructor after rootView is inflated.
     */
    @Override
    protected void initBannerRender() {
        BannerRenderer render = new AdvancedBannerRender(getBannerContainer());
        setBannerRender(render);
    }
}
