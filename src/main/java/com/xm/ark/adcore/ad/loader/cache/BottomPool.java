/*
 * Stores ad loaders in a fallback pool kept by the AdCachePool base class. Each keyed method
 * prefixes the caller's position id or host with "AD_POOL_BOTTOM_" and then delegates to an
 * inherited helper, so callers pass the bare id. Retrieval methods first pack their options into a
 * CacheQuery. Every insertion path (put, putBottomLoader, addBottomLoader) ends in
 * addBottomLoader, which flags the loader with setBottomAdPoolCache before storing it. When the
 * base class reports an empty pool for an ad type, this pool logs it and asks BottomAdPoolManager
 * to refresh its config and start refilling.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.BottomAdPoolManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * 兜底广告池
 */
public final class BottomPool extends AdCachePool implements BottomPoolOperate {

    /**
     * The no-arg constructor appends a pool-specific suffix to poolTag, the tag later used by
     * onPoolEmpty's log line; the tagged constructor keeps the tag exactly as passed.
     */
    public BottomPool() {
        super();
        this.poolTag += "$兜底广告池";
    }

    public BottomPool(String tag) {
        super(tag);
    }

    @Override
    protected boolean isAllBiddingMode() {
        return false;
    }


    @Override
    public void transferFrom(String key, ICacheOperate operate) {
        // The source pool is queried with the bare key, because its getEntries applies its own
        // prefix; only the destination key gets this pool's prefix.
        transferToPool("AD_POOL_BOTTOM_" + key, operate.getEntries(key));
    }

    @Override
    public Set<CachedAdEntry> getEntries(String key) {
        return getEntries2("AD_POOL_BOTTOM_" + key);
    }

    @Override
    public Set<CachedAdEntry> getEntriesFiltered(String key, boolean allowExpired) {
        return getEntriesChecked("AD_POOL_BOTTOM_" + key, allowExpired);
    }

    @Override
    public Collection<? extends SortedSet<CachedAdEntry>> getAllPools() {
        return getAllPools2();
    }

    @Override
    public void addBottomLoader(String positionId, AdLoader loader) {
        // The loader is flagged before it is stored, so the flag is already set by the time any
        // lookup can return this loader.
        loader.setBottomAdPoolCache();
        putLoader("AD_POOL_BOTTOM_" + positionId, loader);
    }

    @Override
    public void clearBottomPool(String positionId) {
        clearPool2("AD_POOL_BOTTOM_" + positionId);
    }

    @Override
    protected void onPoolEmpty(int adType) {
        LogUtils.logd(poolTag, "缓存过期后，对应类型的池子为空，补充兜底池填充时机");
        // This hook is the one place where the bottom pool triggers refilling, through the
        // BottomAdPoolManager singleton.
        BottomAdPoolManager.getInstance().refreshConfigAndStart();
    }

    @Override
    public void putBottomLoader(String posId, AdLoader loader) {
        // Inserts the loader as addBottomLoader does.
        addBottomLoader(posId, loader);
    }

    @Override
    public boolean hasBottomLoader(String posId, boolean allowExpired) {
        return hasAvailable("AD_POOL_BOTTOM_" + posId, allowExpired);
    }

    @Override
    public int countLoaders(String posId, boolean allowExpired) {
        return countLoaders2("AD_POOL_BOTTOM_" + posId, allowExpired);
    }

    @Override
    public AdLoader[] obtainBottomLoaders(String posId, @Nullable AdLoader target, boolean forceFill) {
        // Expired entries are always allowed here, whatever the caller wants, and takeTwoAvailable
        // is asked for up to two loaders instead of one.
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_BOTTOM_" + posId)
                .setEnabled(true)
                .setLoader(target)
                .setForceFill(forceFill)
                .setAllowExpired(true)
                .build();
        return takeTwoAvailable(cacheQuery);
    }

    @Override
    public void put(String host, AdLoader loader) {
        addBottomLoader(host, loader);
    }

    @Override
    public AdLoader find(String host, String sessionId, int adType) {
        return findLoaderBySession("AD_POOL_BOTTOM_" + host, sessionId, adType);
    }

    @Override
    public AdLoader pollBottomLoader(String posId, @Nullable AdLoader target, boolean forceFill, boolean allowExpired) {
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_BOTTOM_" + posId)
                .setEnabled(true)
                .setLoader(target)
                .setForceFill(forceFill)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(cacheQuery);
    }

    @Override
    public AdLoader peekBottomLoader(String host) {
        // This query differs from obtainBottomLoader's: enabled is false, there is no target
        // loader, forceFill is true and expired entries are allowed, while obtainBottomLoader uses
        // enabled true, forceFill false and the caller's allowExpired.
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_BOTTOM_" + host)
                .setEnabled(false)
                .setLoader(null)
                .setForceFill(true)
                .setAllowExpired(true)
                .build();
        return takeFirstAvailable(cacheQuery);
    }

    @Override
    public AdLoader obtainBottomLoader(String host, boolean allowExpired) {
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_BOTTOM_" + host)
                .setEnabled(true)
                .setLoader(null)
                .setForceFill(false)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(cacheQuery);
    }

    @Override
    public String describe(String posId) {
        String key = "AD_POOL_BOTTOM_" + posId;
        StringBuilder sb = new StringBuilder("兜底广告池");
        // The shared pools map is read directly. When no set is stored under the key, only the
        // label is returned; otherwise each entry's position id is appended. For example, ids "a"
        // and "b" under id x give "兜底广告池key:AD_POOL_BOTTOM_x,a,b,".
        NavigableSet<CachedAdEntry> adEntries = pools.get(key);
        if (adEntries != null) {
            sb.append("key:");
            sb.append(key);
            sb.append(",");
            for (CachedAdEntry cachedAdEntry : adEntries) {
                sb.append(cachedAdEntry.loader.getPositionId());
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
