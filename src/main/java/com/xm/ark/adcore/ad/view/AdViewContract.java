package com.xm.ark.adcore.ad.view;

import com.xm.ark.adcore.ad.data.result.NativeAd;

/**
 * 广告视图与广告素材的绑定
 */
public interface AdViewContract {
    /**
     * 把素材绑定到视图上，并注册点击
     */
    void bindNativeAd(NativeAd<?> data);
}
