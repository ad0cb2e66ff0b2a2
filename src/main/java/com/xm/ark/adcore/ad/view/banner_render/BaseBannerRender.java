/*
 * Stores the ratio passed to setRatio2 for subclasses and defines the 16:9 constant used for
 * height fitting.
 */
package com.xm.ark.adcore.ad.view.banner_render;

public abstract class BaseBannerRender implements BannerRenderer {
    float ratio;

    @Override
    public void setRatio2(float ratio2) {
        this.ratio = ratio2;
    }

    /**
     * 16:9 的宽高比
     */
    public static final float ASPECT_RATIO_16_9 = 1.7777778F;
}
