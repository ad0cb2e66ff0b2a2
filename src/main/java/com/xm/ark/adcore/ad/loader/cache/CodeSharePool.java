/*
 * Keeps ad loaders in a shared pool held by the AdCachePool base class, grouped under
 * "AD_CODE_SHARE_POOL_" plus the caller's key. Most methods build that prefixed key, optionally
 * wrap scene id, position id, target loader and flags into a CacheQuery, and delegate to an
 * inherited helper. Insertion through put or addLoader flags the loader with
 * setAdCodeSharePoolCache before storing it. hasLoader is the exception: it walks a group itself,
 * evicting stale entries first and, when forced bidding is configured, keeping only entries with a
 * nonzero getPriorityS.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

public final class CodeSharePool extends AdCachePool implements CodeSharePoolOperate {

    public CodeSharePool() {
        super();
        poolTag += "$代码位共享广告池";
    }

    public CodeSharePool(String tag) {
        super(tag);
    }

    @Override
    public void put(String key, AdLoader loader) {
        // put is the generic ICacheOperate entry point and behaves exactly like addLoader.
        addLoader(key, loader);
    }

    @Override
    public void removeLoader(String key, AdLoader loader) {
        removeLoader2("AD_CODE_SHARE_POOL_" + key, loader);
    }

    @Override
    public AdLoader find(String key, String sessionId, int adType) {
        return findLoaderBySession("AD_CODE_SHARE_POOL_" + key, sessionId, adType);
    }

    @Override
    public void addLoader(String key, AdLoader loader) {
        loader.setAdCodeSharePoolCache();
        putLoader("AD_CODE_SHARE_POOL_" + key, loader);
    }

    @Override
    public AdLoader pollLoader(String key, @Nullable String sceneId, @Nullable String posId) {
        // Only enabled is set here, to false, so allowExpired and forceFill stay false and no
        // target loader is given; takeLoader differs by setting enabled true and passing the
        // caller's allowExpired.
        return takeFirstAvailable(CacheQuery.Builder.create("AD_CODE_SHARE_POOL_" + key)
                .setEnabled(false)
                .setSceneId(sceneId)
                .setPositionId(posId).build());
    }

    @Override
    public void transferFrom(String key, ICacheOperate operate) {
        transferToPool("AD_CODE_SHARE_POOL_" + key, operate.getEntries(key));
    }

    @Override
    public Set<CachedAdEntry> getEntries(String key) {
        return getEntries2("AD_CODE_SHARE_POOL_" + key);
    }

    @Override
    public Set<CachedAdEntry> getEntriesFiltered(String key, boolean allowExpired) {
        return getEntriesChecked("AD_CODE_SHARE_POOL_" + key, allowExpired);
    }

    @Override
    public Collection<? extends SortedSet<CachedAdEntry>> getAllPools() {
        return getAllPools2();
    }

    @Override
    public AdLoader takeLoader(String key, @Nullable String sceneId, @Nullable String posId, boolean allowExpired) {
        CacheQuery query = CacheQuery.Builder.create("AD_CODE_SHARE_POOL_" + key)
                .setEnabled(true)
                .setSceneId(sceneId)
                .setPositionId(posId)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(query);
    }

    @Override
    public AdLoader obtainLoader(String key, @Nullable String sceneId, @Nullable String posId, @Nullable AdLoader target, boolean forceFill, boolean allowExpired) {
        // Unlike takeLoader, this query also carries the caller's target loader and forceFill
        // flag.
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_CODE_SHARE_POOL_" + key)
                .setEnabled(true)
                .setSceneId(sceneId)
                .setPositionId(posId)
                .setLoader(target)
                .setForceFill(forceFill)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(cacheQuery);
    }

    @Override
    public AdLoader[] obtainLoaders(String key, @Nullable String sceneId, @Nullable String posId, @Nullable AdLoader target, boolean forceFill) {
        // Expired entries are always allowed here, and up to two loaders are requested through
        // takeTwoAvailable.
        CacheQuery cacheQuery = CacheQuery.Builder.create("AD_CODE_SHARE_POOL_" + key)
                .setEnabled(true)
                .setSceneId(sceneId)
                .setPositionId(posId)
                .setLoader(target)
                .setForceFill(forceFill)
                .setAllowExpired(true)
                .build();
        return takeTwoAvailable(cacheQuery);
    }

    @Override
    public void clearPool(String key) {
        clearPool2("AD_CODE_SHARE_POOL_" + key);
    }

    @Override
    public boolean hasLoader(String key, String posId) {
        // The arguments swap roles compared with the other methods: the group is looked up under
        // the prefix plus posId, and key is compared with each entry's worker. For example, posId
        // "p1" and key "w9" search group AD_CODE_SHARE_POOL_p1 for an entry whose worker reports
        // effective id "w9". A null posId returns false before the map is touched.
        if (posId == null) {
            return false;
        }
        String host = "AD_CODE_SHARE_POOL_" + posId;
        boolean containsKey = pools.containsKey(host);
        if (containsKey) {
            //自动移除过期的广告
            NavigableSet<CachedAdEntry> adEntries = pools.get(host);
            // adLoaders starts as the stored set itself, so without forced bidding the whole
            // group, after eviction, is scanned.
            Set<CachedAdEntry> adLoaders = adEntries;
            if (adEntries != null && !adEntries.isEmpty()) {
                // Eviction works on the set stored in the pool, so this check changes the pool
                // itself and not just its own view of it.
                evictStale(adEntries);
            }
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi(poolTag, "[缓存池]，广告组[" + host + "]，" + adLoaders.toString());
            }
            // With forced bidding on, entries whose getPriorityS is 0 are left out of the scan.
            // They are copied into a new HashSet, so the stored group itself is not reduced.
            if (AdConfigManager.getInstance().shouldForceBidding()) {
                Set<CachedAdEntry> canTaken = new HashSet<>();
                for (CachedAdEntry entry : adEntries) {
                    int priorityS = entry.loader.getPriorityS();
                    if (priorityS != 0) {
                        canTaken.add(entry);
                    }
                }
                adLoaders = canTaken;
            }
            for (CachedAdEntry entry : adLoaders) {
                AdWorker worker = entry.loader.getTargetWorker();
                // Entries whose loader has no target worker can never match and are skipped.
                if (worker != null) {
                    if (worker.getEffectivePosId().equals(key)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean hasLoaderAt(String key, @Nullable String sceneId, @Nullable String posId) {
        return hasLoaderFor("AD_CODE_SHARE_POOL_" + key, sceneId, posId);
    }

    @Override
    public String describe(String key) {
        StringBuilder sb = new StringBuilder("共享广告池");
        String host = "AD_CODE_SHARE_POOL_" + key;
        // An absent group yields only the label; otherwise each entry's position id is appended,
        // followed by a comma.
        NavigableSet<CachedAdEntry> adEntries = pools.get(host);
        if (adEntries != null) {
            sb.append("key:");
            sb.append(host);
            sb.append(",");
            for (CachedAdEntry cachedAdEntry : adEntries) {
                sb.append(cachedAdEntry.loader.getPositionId());
                sb.append(",");
            }
        }
        return sb.toString();
    }

}
