/*
 * Stores high-value ad loaders in a pool held by the AdCachePool base class, under keys made by
 * prefixing "AD_POOL_HIGH_ECPM_" to the caller's id or host. Each keyed method builds that key,
 * wraps any options into a CacheQuery, and delegates to an inherited helper. Every insertion path
 * ends in putHighEcpmLoader, which flags the loader with setHighEcpmPoolCache before storing it.
 * Unlike the bottom pool, an empty pool triggers no refill here.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Collection;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * 高价值广告缓存池
 */
public final class HighEcpmPool extends AdCachePool implements HighEcpmPoolOperate {

    public HighEcpmPool() {
        super();
        this.poolTag += "$高价值广告池";
    }

    public HighEcpmPool(String tag) {
        super(tag);
    }

    /**
     * Left empty on purpose of behaviour: an emptied high-value pool is neither logged nor
     * refilled.
     */
    @Override
    protected void onPoolEmpty(int adType) {
    }

    @Override
    public void transferFrom(String key, ICacheOperate operate) {
        // The source pool receives the bare key and applies its own prefix; only the destination
        // key gets this pool's prefix.
        transferToPool("AD_POOL_HIGH_ECPM_" + key, operate.getEntries(key));
    }

    @Override
    public Collection<? extends SortedSet<CachedAdEntry>> getAllPools() {
        return getAllPools2();
    }

    @Override
    public Set<CachedAdEntry> getEntries(String key) {
        return getEntries2("AD_POOL_HIGH_ECPM_" + key);
    }

    @Override
    public Set<CachedAdEntry> getEntriesFiltered(String key, boolean allowExpired) {
        return getEntriesChecked("AD_POOL_HIGH_ECPM_" + key, allowExpired);
    }

    @Override
    public boolean hasHighEcpmLoader(String posId) {
        // This check takes no allowExpired flag, unlike countHighEcpmLoaders.
        return hasLoaders("AD_POOL_HIGH_ECPM_" + posId);
    }


    @Override
    public AdLoader[] obtainHighEcpmLoaders(String posId, @Nullable AdLoader target, boolean forceFill) {
        // Scene and position ids are set to null, the same as their defaults. Expired entries are
        // always allowed, and up to two loaders are requested.
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_HIGH_ECPM_" + posId)
                .setEnabled(true)
                .setSceneId(null)
                .setPositionId(null)
                .setLoader(target)
                .setForceFill(forceFill)
                .setAllowExpired(true)
                .build();
        return takeTwoAvailable(cacheQuery);
    }

    @Override
    public void addHighEcpmLoader(String posId, AdLoader loader) {
        // Inserts the loader as putHighEcpmLoader does.
        putHighEcpmLoader(posId, loader);
    }


    @Override
    public int countHighEcpmLoaders(String posId, boolean allowExpired) {
        return countLoaders2("AD_POOL_HIGH_ECPM_" + posId, allowExpired);
    }

    @Override
    public void clearHighEcpmPool(String posId) {
        clearPool2("AD_POOL_HIGH_ECPM_" + posId);
    }


    @Override
    public AdLoader pollHighEcpmLoader(String posId, @Nullable AdLoader target, boolean forceFill, boolean allowExpired) {
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_HIGH_ECPM_" + posId)
                .setEnabled(true)
                .setLoader(target)
                .setForceFill(forceFill)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(cacheQuery);
    }


    @Override
    public AdLoader peekHighEcpmLoader(String host) {
        // allowExpired is never set, so it stays false, and forceFill is false. This is the
        // reverse of BottomPool's peek, which allows expired entries and force-fills.
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_HIGH_ECPM_" + host)
                .setEnabled(false)
                .setLoader(null)
                .setForceFill(false)
                .build();
        return takeFirstAvailable(cacheQuery);
    }

    @Override
    public AdLoader obtainHighEcpmLoader(String host, boolean allowExpired) {
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_POOL_HIGH_ECPM_" + host)
                .setEnabled(true)
                .setLoader(null)
                .setForceFill(false)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(cacheQuery);
    }

    @Override
    public void putHighEcpmLoader(String host, AdLoader loader) {
        // The loader is flagged before storage, so the flag is already set on anything this pool
        // can later return.
        loader.setHighEcpmPoolCache();
        putLoader("AD_POOL_HIGH_ECPM_" + host, loader);
    }


    @Override
    public void put(String host, AdLoader loader) {
        putHighEcpmLoader(host, loader);
    }

    @Override
    public AdLoader find(String host, String sessionId, int adType) {
        return findLoaderBySession("AD_POOL_HIGH_ECPM_" + host,
                sessionId, adType);
    }

    @Override
    public String describe(String posId) {
        // An absent group yields only the label; otherwise each entry's position id is appended,
        // followed by a comma.
        String key = "AD_POOL_HIGH_ECPM_" + posId;
        StringBuilder sb = new StringBuilder("高价值广告池");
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
