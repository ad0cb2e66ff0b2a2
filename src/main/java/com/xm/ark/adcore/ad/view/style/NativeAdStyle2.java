/*
 * Template for the style_2 layout with button, title, ad tag, close button and banner container.
 * Its constructor always throws IllegalStateException once super returns, and the message marks
 * the class as a reference only. No instance can be obtained, so its overrides only show how the
 * contract is filled.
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
import com.xm.ark.adcore.ad.view.banner_render.BannerRenderer;

public class NativeAdStyle2 extends BaseNativeAdRender {

    public NativeAdStyle2(Context context, ViewGroup parent) {
        super(context, parent);
        // By the time of the throw, super has already inflated the layout and built the banner
        // renderer.
        throw new IllegalStateException("DemoNativeAdStyle 只提供参考，不能直接使用");
    }

    @Override
    @NonNull
    public View getClickView() {
        return getButtonView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sceneadsdk_native_ad_style_2;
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
        return null;
    }

    @Override
    public TextView getTitleView() {
        return rootView.findViewById(R.id.sceneadsdk_default_ad_title);
    }

    @Override
    public TextView getSubtitleView() {
        return null;
    }

    @Override
    public ImageView getAdTagView() {
        return rootView.findViewById(R.id.ad_tag);
    }

    /**
     * The renderer uses no corner radius, matching NativeAdStyle1.
     */
    @Override
    protected void initBannerRender() {
        BannerRenderer render = new AdvancedBannerRender(getBannerContainer());
        setBannerRender(render);
    }
}
