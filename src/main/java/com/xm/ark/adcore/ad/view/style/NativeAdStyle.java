/*
 * Contract between a native-ad template and the code that binds it. It covers the layout id, a
 * lookup for each view slot, and setters for clickability, full screen and close options.
 * BaseNativeAdRender implements it and calls these lookups while binding.
 */
package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.xm.ark.adcore.ad.view.AdViewContract;

public interface NativeAdStyle extends AdViewContract {
    void setClickable(boolean clickable);

    /**
     * Must not return null. The shown templates return the button, the root view or a dedicated
     * click view.
     */
    @NonNull
    View getClickView();

    @LayoutRes
    int getLayoutId();

    TextView getButtonView();

    ImageView getLogoView();

    ViewGroup getBannerContainer();

    View getCloseButton();

    <T extends ViewGroup> T getRootView();

    Context getContext();

    ImageView getIconView();

    void setFullScreen(boolean fullScreen);

    TextView getTitleView();

    TextView getSubtitleView();

    ImageView getAdTagView();

    void setCloseEnabled(boolean closeEnabled);
}
