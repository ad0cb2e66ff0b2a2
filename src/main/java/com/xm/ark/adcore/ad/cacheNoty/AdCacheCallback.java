package com.xm.ark.adcore.ad.cacheNoty;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.core.bean.AdCacheInfo;

/**
 * 一次性缓存查询的结果回调
 */
public interface AdCacheCallback {
    /**
     * @param info 缓存信息，没有可用缓存时为null
     */
    void onResult(@Nullable AdCacheInfo info);
}
