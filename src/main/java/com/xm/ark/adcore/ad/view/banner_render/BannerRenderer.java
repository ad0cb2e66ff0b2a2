/*
 * Contract for renderers that draw a native ad and accept an aspect ratio.
 */
package com.xm.ark.adcore.ad.view.banner_render;

import com.xm.ark.adcore.ad.data.result.NativeAd;

public interface BannerRenderer {
    void render(NativeAd<?> data);

    void setRatio2(float ratio);
}
