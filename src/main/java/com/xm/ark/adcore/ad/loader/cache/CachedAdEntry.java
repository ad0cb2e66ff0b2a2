/*
 * Wraps an AdLoader as a cache-pool entry that records when it entered the pool, decides whether
 * it has expired, and defines the order entries are taken in. The start time is copied onto the
 * loader itself, so isCacheExpired can rebuild an entry from a bare loader and reach the same
 * answer as isTimedOut. compareTo ranks loaders from the same shared pool by ecpm, then by age.
 * Other non-bidding loaders are ranked by priority and weight, and any pair involving a bidding
 * loader by ecpm. isTimedOut lets a bidding loader use the global bidding cache time, but falls
 * back to the loader's own cache time while a worker can still replace it.
 */
package com.xm.ark.adcore.ad.loader.cache;

import android.os.SystemClock;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.concurrent.TimeUnit;

/**
 * 广告缓存数据
 */
public class CachedAdEntry implements Comparable<CachedAdEntry> {

    /**
     * The wrapped loader; every comparison, expiry check and toString call reads its fields live,
     * so changes made to the loader after wrapping affect ordering and expiry.
     */
    public final AdLoader loader;

    /**
     * Milliseconds on the clock passed to of; wrap uses SystemClock.elapsedRealtime, which is also
     * the clock isTimedOut and getRemainingTime subtract from.
     */
    private final long cacheStartTime;
    /**
     * Starts false for every new entry and changes only through setOccupied; nothing in this class
     * reads it.
     */
    private boolean occupied;
    /**
     * Per-scene log tag, built once from the scene ad id so the logs of different pools can be
     * told apart.
     */
    private final String logTag;

    private CachedAdEntry(AdLoader loader, long cacheStartTime) {
        this.loader = loader;
        this.cacheStartTime = cacheStartTime;
        // Writing the start time back onto the loader lets isCacheExpired later rebuild an
        // equivalent entry from the loader alone.
        loader.setCacheTime(cacheStartTime);
        occupied = false;
        logTag = "xmscenesdk_AD_CACHE_POOL_" + loader.getSceneAdId();
    }

    /**
     * A null loader, or a cache time of 0 (never wrapped), counts as not expired; otherwise a
     * temporary entry with the stored start time runs the full isTimedOut check, including the
     * holder re-check.
     */
    public static boolean isCacheExpired(AdLoader adLoader) {
        if (null != adLoader && adLoader.getCacheTime() != 0) {
            CachedAdEntry cachedAdEntry = CachedAdEntry.of(adLoader, adLoader.getCacheTime());
            return cachedAdEntry.isTimedOut();
        } else {
            return false;
        }
    }

    /**
     * A priorityS of 0 marks a bidding loader throughout this class.
     */
    private boolean isBiddingLoader(AdLoader loader) {
        return loader != null && loader.getPriorityS() == 0;
    }

    public static CachedAdEntry wrap(AdLoader loader) {
        return of(loader, SystemClock.elapsedRealtime());
    }

    public static CachedAdEntry of(AdLoader loader, long cacheStartTime) {
        return new CachedAdEntry(loader, cacheStartTime);
    }

    @Override
    public int compareTo(CachedAdEntry cachedAdEntry) {
        // A negative result puts this entry first; the hash-code tie-breaks return 0 only for
        // identical loaders or equal hash codes.
        AdLoader value = this.loader;
        AdLoader compareValue = cachedAdEntry.loader;
        if (value == compareValue) {
            return 0;
        }

        // 访问公共池化缓存数据
        if ((value.isAdCodeSharePoolCache() && compareValue.isAdCodeSharePoolCache())
                || (value.isHighEcpmPoolCache() && compareValue.isHighEcpmPoolCache())
                || (value.isBottomAdPoolCache() && compareValue.isBottomAdPoolCache())) {
            // Within the same shared pool, higher ecpm comes first; on a tie the older entry comes
            // first, then hash code decides.
            if (value.getEcpm() > compareValue.getEcpm()) {
                return -1;
            } else if (value.getEcpm() < compareValue.getEcpm()) {
                return 1;
            } else if (cacheStartTime != cachedAdEntry.getCacheStartTime()) {
                return cacheStartTime < cachedAdEntry.getCacheStartTime() ? -1 : 1;
            } else {
                return Integer.compare(value.hashCode(), compareValue.hashCode());
            }
        }

        // Example: priorities 1 and 2 give -1, so priority 1 comes first; with equal priorities,
        // weights 3 and 5 give -1, so weight 3 comes first.
        if (!isBiddingLoader(value) && !isBiddingLoader(compareValue)) {
            if (value.getPriorityS() < compareValue.getPriorityS()) {
                return -1;
            } else if (value.getPriorityS() > compareValue.getPriorityS()) {
                return 1;
            } else if (value.getWeightL() < compareValue.getWeightL()) {
                return -1;
            } else if (value.getWeightL() > compareValue.getWeightL()) {
                return 1;
            } else {
                return Integer.compare(value.hashCode(), compareValue.hashCode());
            }
        } else {
            // If either side is bidding, higher ecpm comes first and ties fall back to hash code.
            if (value.getEcpm() != compareValue.getEcpm()) {
                return value.getEcpm() > compareValue.getEcpm() ? -1 : 1;
            }
            return Integer.compare(value.hashCode(), compareValue.hashCode());
        }
    }

    public long getCacheStartTime() {
        return cacheStartTime;
    }

    /**
     * Uses only the loader's own cache time, never the global bidding time; for example 10 minutes
     * configured and 4 minutes elapsed gives 360000 ms, and anything past the limit gives 0.
     */
    public long getRemainingTime() {
        long elapsed = SystemClock.elapsedRealtime() - cacheStartTime;
        return Math.max(0, (long) loader.getCacheExpireTime() * 60 * 1000 - elapsed);
    }

    public boolean isTimedOut() {
        boolean isTimedOut;
        boolean isBiddingLoader = isBiddingLoader(loader);
        int cacheTimeMinute = 0;
        // Only bidding loaders, and only when forced bidding is on, use the global
        // bidCacheTimeMinute; a missing global config falls back to the loader's own value.
        if (isBiddingLoader && AdConfigManager.getInstance().shouldForceBidding()) {
            // Bidding 广告优先使用全局配置的缓存时长
            GlobalConfigBean globalConfig = ConfigCache.getGlobalConfig();
            if (globalConfig != null) {
                cacheTimeMinute = globalConfig.bidCacheTimeMinute;
            } else {
                cacheTimeMinute = loader.getCacheExpireTime();
            }
        } else {
            cacheTimeMinute = loader.getCacheExpireTime();
        }
        long currentTime = SystemClock.elapsedRealtime();
        // Example: entered 20 minutes ago with a limit of 15 minutes, 1200000 >= 900000, so the
        // entry is timed out.
        isTimedOut = (currentTime - cacheStartTime) >= TimeUnit.MINUTES.toMillis(cacheTimeMinute);
        LogUtils.logd(logTag, "检查缓存池广告[" + loader.getSceneAdId() + ", " + loader.getPositionId() + ", @"
                + Integer.toHexString(hashCode()) + "], 是否Bidding广告：" + isBiddingLoader + ", 已入池："
                + (currentTime - cacheStartTime) / 1000
                + "秒, 配置缓存有效期为：" + cacheTimeMinute + "分钟");
        AdWorker targetWorker = loader.getTargetWorker();
        // An expired bidding entry gets a second chance: if a worker can still replace this
        // loader, the loader's own cache time is used instead.
        if (isTimedOut && isBiddingLoader) {
            boolean isAdAdLoaderHeld;
            // 无目标 AdWorker 或其处于任一缓存相关状态时，视为纯缓存广告
            boolean isPureCache = targetWorker == null || targetWorker.isPreloadFlagSet()
                    || targetWorker.isRenderSharedFlagSet() || targetWorker.isCacheModeFlagSet()
                    || targetWorker.isCachePoolFlagSet() || targetWorker.isHighEcpmPool();
            // For pure cache entries only the show-cache worker can hold the loader; the target
            // worker is not consulted.
            if (isPureCache) {
                isAdAdLoaderHeld = loader.getShowCacheAdWorker() != null
                        && loader.getShowCacheAdWorker().canReplaceLoader(loader);
                LogUtils.logd(logTag, "纯缓存广告判断，缓存是否被持有 " + isAdAdLoaderHeld);
            } else {
                // For live-request entries the target worker stands in when no show-cache worker
                // is set.
                AdWorker showCacheAdWorker = loader.getShowCacheAdWorker() != null ? loader.getShowCacheAdWorker() :
                        loader.getTargetWorker();
                isAdAdLoaderHeld = showCacheAdWorker != null && showCacheAdWorker.canReplaceLoader(loader);
                LogUtils.logd(logTag, "实时请求缓存广告判断，缓存是否被持有 " + isAdAdLoaderHeld);
            }
            if (isAdAdLoaderHeld) {
                // 被持有时按广告自身的缓存时长重新判断是否过期
                cacheTimeMinute = loader.getCacheExpireTime();
                // Example: 20 minutes elapsed with the loader's own 30-minute limit gives not
                // expired, so the held entry stays in the pool.
                isTimedOut = (currentTime - cacheStartTime) >= TimeUnit.MINUTES.toMillis(cacheTimeMinute);
                LogUtils.logd(logTag, "Bidding广告[" + loader.getSceneAdId() + ", " + loader.getPositionId()
                        + "], 已过期但被[持有], 重新读取广告缓存有效期, 为：" + cacheTimeMinute
                        + "分钟，是否过期：" + isTimedOut);
            } else {
                LogUtils.logd(logTag, "Bidding广告[" + loader.getSceneAdId() + ", " + loader.getPositionId()
                        + "]检测到过期，Bidding 过期配置：[" + cacheTimeMinute + "]分钟");
            }
        } else if (isTimedOut) {
            LogUtils.logd(logTag, "广告[" + loader.getSceneAdId() + ", " + loader.getPositionId()
                    + "]检测到过期，广告 过期配置：[" + cacheTimeMinute + "]分钟");
        }
        return isTimedOut;
    }

    public boolean getOccupied() {
        return occupied;
    }

    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    @Override
    public String toString() {
        return "{" + "adPosType=" + loader.getPositionType() + "，level="
                + loader.getPriorityS() + "，index=" + loader.getWeightL() + "，positionId="
                + loader.getPositionId() + "，adSource=" + loader.getSource().getSourceType()
                + "，ecpm="
                + loader.getEcpm() + '}'
                + "「缓存源于：" + (loader.getTargetWorker() == null ? "" : loader.getTargetWorker().getEffectivePosId())
                + "」";
    }
}
