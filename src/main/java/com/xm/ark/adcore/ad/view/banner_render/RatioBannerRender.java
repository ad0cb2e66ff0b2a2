/*
 * Before the usual rendering, applies a positive ratio from setRatio2 to the RatioLayout
 * container.
 */
package com.xm.ark.adcore.ad.view.banner_render;

import android.view.ViewGroup;

import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.view.RatioLayout;

public class RatioBannerRender extends AdvancedBannerRender{

    public RatioBannerRender(RatioLayout ratioLayout) {
        super(ratioLayout);
    }

    @Override
    public void render(NativeAd<?> data) {
        // A ratio of 0, the default when none was set, leaves the layout's ratio unchanged.
        if (ratio > 0 && container instanceof RatioLayout) {
            ((RatioLayout) container).setRatio(ratio);
        }

        super.render(data);
    }
}
