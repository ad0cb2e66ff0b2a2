/*
 * Template for the style_17 layout with title, subtitle, ad tag, a shake group and a banner
 * container without a corner radius. It has no button, icon, close button or logo. The root view
 * is the click target, so getClickableViews holds the root together with the container, title and
 * subtitle.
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

public class NativeAdStyle17 extends BaseNativeAdRender {

    public NativeAdStyle17(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    @NonNull
    public View getClickView() {
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_17;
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
        return rootView.findViewById(R.id.advanced_view_container);
    }

    @Override
    public View getCloseButton() {
        return null;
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

    /**
     * With this group present, shake-enabled binds inflate the layer into it instead of using the
     * overlay fallback.
     */
    @Nullable
    @Override
    public ViewGroup getShakeGroup() {
        return rootView.findViewById(R.id.fl_shake_group);
    }

    /**
     * Returns the same null as the base, so bindNativeAd skips the icon step.
     */
    @Override
    public ImageView getIconView() {
        return null;
    }

    @Override
    protected void initBannerRender() {
        setBannerRender(new AdvancedBannerRender(getBannerContainer()));
    }
}
