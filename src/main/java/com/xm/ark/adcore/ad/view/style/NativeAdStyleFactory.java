/*
 * Single-method contract that builds a NativeAdStyle from a style code, context, parent and ad.
 */
package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.view.ViewGroup;

import com.xm.ark.adcore.ad.data.result.NativeAd;

public interface NativeAdStyleFactory {
    NativeAdStyle createStyle(int style, Context context, ViewGroup parent, NativeAd<?> bean);
}
