/*
 * Provides the general pool, which uses the caller's key unchanged (no prefix) and otherwise
 * delegates to the AdCachePool base class. transferFrom splits incoming entries. If ad frequency
 * control is enabled and a ratio threshold is configured, loaders that allow the share pool and
 * have an ecpm at or above the threshold go to AdCachePool.getPlainPool(), keyed by position type.
 * Everything else goes to transferTemporary. Unlike the prefixed pools, insertion sets no pool
 * flag on the loader.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * 缓存通用池
 * 逻辑和代码位缓存池基本一致
 */
public final class NormalCachePool extends AdCachePool implements MainPoolOperate {

    public NormalCachePool() {
        super();
        poolTag += "$普通广告池";
    }

    public NormalCachePool(String tag) {
        super(tag);
    }

    public NormalCachePool(String tag, boolean enabled) {
        super(tag);
        // The base class stores the inverse, so passing enabled false sets disabled to true.
        this.disabled = !enabled;
    }


    /**
     * 常规逻辑与代码位缓存池一致
     * 添加一个特殊逻辑，如果开启了共享广告池功能
     * ecpm 大于或等于某个值的广告转移到共享池中
     */
    @Override
    public void transferFrom(String key, ICacheOperate operate) {
        Set<CachedAdEntry> entries = operate.getEntries(key);
        // A null or empty source ends the transfer early, and transferTemporary is not called.
        if (entries == null || entries.isEmpty()) {
            LogUtils.logi(poolTag, "广告组[" + key + "] [临时缓存池] 空空如也，不用转移");
            return;
        }
        Set<CachedAdEntry> moveHitList = new HashSet<>();
        //获取共享池配置的 ecpm 和广告 ecpm 比较
        //大于或等于的放入共享池中
        if (AdConfigManager.isAdFrequencyControlEnabled()) {
            // A null ratio skips the split entirely, so every entry goes on to transferTemporary
            // and moveHitList stays empty.
            Double ecpm = AdConfigManager.getFrequencyRatio();
            if (ecpm != null) {
                LogUtils.logd(poolTag, "开启了共享广告池功能，设置的最低ecpm为：" + ecpm);
                for (CachedAdEntry entry : entries) {
                    AdLoader adLoader = entry.loader;
                    int adType = adLoader.getPositionType();
                    if (adLoader.isEnablePutSharePool()
                            && adLoader.getEcpm() >= ecpm) {
                        LogUtils.logd(poolTag, adLoader.getPositionId() + "的ecpm："
                                + adLoader.getEcpm() + " 大于或等于 共享池配置的最小广告ecpm：" + ecpm);
                        // The target key is the position type as text, for example type 3 becomes
                        // "3", so moved loaders are grouped by type rather than by this call's
                        // key.
                        AdCachePool.getPlainPool().put(String.valueOf(adType), entry.loader);
                        moveHitList.add(entry);
                    } else {
                        if (!adLoader.isEnablePutSharePool()) {
                            LogUtils.logd(poolTag, "广告位：" + adLoader.getSceneAdId()
                                    + ", 代码位：" + adLoader.getPositionId()
                                    + " 单独配置为《不放共享池》");
                        }
                    }
                }
                if (!moveHitList.isEmpty()) {
                    // The moved entries are taken out of the set returned by the source, so
                    // transferTemporary receives only the remainder. removeAll returns false when
                    // nothing changed, and in that case the entries are removed one at a time.
                    boolean removeResult = entries.removeAll(moveHitList);
                    if (!removeResult) {
                        //当上面⬆️的方法删除失败的时候，尝试手动删除
                        for (CachedAdEntry entry : moveHitList) {
                            entries.remove(entry);
                        }
                    }
                }
                LogUtils.logd(poolTag, "共享池入池完成，剩余广告："
                        + entries.size() + "，剩下的放普通池");
            } else {
                LogUtils.logd(poolTag, "开启了共享广告池功能，但是ecpm获取不到");
            }
        } else {
            LogUtils.logd(poolTag, "未开启共享广告池功能");
        }
        //其余的入临时缓存池
        transferTemporary(key, entries, moveHitList);
    }

    @Override
    public Collection<? extends SortedSet<CachedAdEntry>> getAllPools() {
        return getAllPools2();
    }

    @Override
    public Set<CachedAdEntry> getEntries(String key) {
        return getEntries2(key);
    }

    @Override
    public Set<CachedAdEntry> getEntriesFiltered(String key, boolean allowExpired) {
        return getEntriesChecked(key, allowExpired);
    }

    @Override
    public AdLoader obtainMainLoader(String key, boolean allowExpired) {
        // This is the same query as pollMainLoader with no target loader and forceFill false.
        CacheQuery query = CacheQuery.Builder.create(key)
                .setEnabled(true)
                .setLoader(null)
                .setForceFill(false)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(query);
    }

    @Override
    public void clearMainPool(String key) {
        clearPool2(key);
    }

    @Override
    public AdLoader pollMainLoader(String key, @Nullable AdLoader loader, boolean forceFill, boolean allowExpired) {
        CacheQuery query = CacheQuery.Builder.create(key)
                .setEnabled(true)
                .setLoader(loader)
                .setForceFill(forceFill)
                .setAllowExpired(allowExpired)
                .build();
        return takeFirstAvailable(query);
    }

    @Override
    public void addMainLoader(String key, AdLoader loader) {
        // Inserts the loader as putMainLoader does.
        putMainLoader(key, loader);
    }

    @Override
    public AdLoader[] obtainMainLoaders(String key, @Nullable AdLoader loader, boolean forceFill) {
        // Expired entries are always allowed here, and up to two loaders are requested.
        CacheQuery query = CacheQuery.Builder.create(key)
                .setEnabled(true)
                .setSceneId(null)
                .setPositionId(null)
                .setLoader(loader)
                .setForceFill(forceFill)
                .setAllowExpired(true)
                .build();
        return takeTwoAvailable(query);
    }

    @Override
    public void putMainLoader(String key, AdLoader loader) {
        // The loader is stored under the raw key, without any pool flag being set on it.
        putLoader(key, loader);
    }

    @Override
    public AdLoader peekMainLoader(String key) {
        // A peek here is a poll with no target, no force-fill and no expired entries.
        return pollMainLoader(key, null, false, false);
    }

    @Override
    public void put(String key, AdLoader loader) {
        putMainLoader(key, loader);
    }

    @Override
    public AdLoader find(String key, String sessionId, int adType) {
        return findLoaderBySession(key, sessionId, adType);
    }

    @Override
    public boolean hasMainLoaders(String key) {
        return hasLoaders(key);
    }
}
