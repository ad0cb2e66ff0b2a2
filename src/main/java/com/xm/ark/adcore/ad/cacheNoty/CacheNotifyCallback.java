/*
 * Receives, once per dispatch round, each position type's chosen cache entry that is not already
 * marked occupied.
 */
package com.xm.ark.adcore.ad.cacheNoty;

import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;

import java.util.HashMap;

interface CacheNotifyCallback
{
    /**
     * 本轮缓存已全部取出，现在分发通知 给每个位置最适合的缓存
     * <p>
     * 每个位置类型中，缓存通知集合移出通知标识为true的
     */
    void onCachesReady(HashMap<Integer, CachedAdEntry> currentCycleReadiesCache);
}
