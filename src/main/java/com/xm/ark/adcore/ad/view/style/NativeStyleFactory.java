package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.view.ViewGroup;

import com.xm.ark.adcore.ad.data.result.NativeAd;

/**
 * SDK 内置的自渲染样式：按样式id选布局，未知的样式用样式1
 */
public final class NativeStyleFactory {

    private NativeStyleFactory() {
    }

    /**
     * nativeAd is not read. Any id other than 15–19, including 0 and negative ids, gets style 1.
     */
    public static NativeAdStyle createRender(int style, Context context, ViewGroup parent, NativeAd<?> nativeAd) {
        switch (style) {
            case 15:
                return new NativeAdStyle15(context, parent);
            case 16:
                return new NativeAdStyle16(context, parent);
            case 17:
                return new NativeAdStyle17(context, parent);
            case 18:
                return new NativeAdStyle18(context, parent);
            case 19:
                return new NativeAdStyle19(context, parent);
            case 1:
            default:
                return new NativeAdStyle1(context, parent);
        }
    }
}
