/*
 * Finds, for each ad position type, the best ready cached ad across the high-eCPM pool and the
 * shared pool, either for a one-off lookup or for a notification round. The constructor builds one
 * filter chain (scan time, then eCPM threshold, then transfer-show, with the innermost link
 * checked first) and one merged query that runs the high-eCPM pool query and then the shared pool
 * query with that chain. Each pool query picks one candidate per position type. The merge keeps
 * the higher eCPM and breaks ties differently for lookups and notifications. queryCachedAd posts
 * one position's result through AsyncRunner, while dispatchCaches drops already-notified winners
 * and hands the rest to the CacheNotifyCallback. The only thing the notifier writes outside its
 * local maps is the occupied flag on entries during a notification merge.
 */
package com.xm.ark.adcore.ad.cacheNoty;

import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.global.AdPositionType;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import unnamed.AsyncRunner;

/**
 * 预加载缓存的管理及回调，通知已加载可用的广告缓存。
 * 整个Notifier的实现，分3层处理，得出最终返回的结果集。
 * 1、 查询层：高价池、共享池
 * 2、 过滤层：排除不满足条件的缓存数据
 * 3、 合并层：合并所有查询层的结果集，每类广告位置给出一个最适合的广告缓存数据。
 */
class AdCacheNotifier
{
    private static final String LOG_TAG = "xmscenesdk_AD_CACHE_NOTIFY";

    /**
     * Fallback minimum time in the pool, in minutes, used by the scan-time filter only when no
     * frequency config is loaded.
     */
    public static final int DEFAULT_SCAN_MINUTES = 10;
    public static final int MILLIS_PER_SECOND = 1000;
    /**
     * 60,000 ms, kept as an int, so callers multiply by it in long arithmetic.
     */
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    /**
     * Outermost link of the filter chain; calling accept on it runs every inner check first.
     */
    private final CacheFilter cacheFilter;
    private final PoolQuery poolQuery;
    private final CacheNotifyCallback callback;

    /**
     * One link of a filter chain; the FilterBase subclasses return false as soon as an inner link
     * rejects the entry, so the outer checks are skipped for it.
     */
    private interface CacheFilter
    {
        boolean accept(CachedAdEntry entry);
    }

    /**
     * Maps each position type to one chosen entry; isNotified true selects notification rules
     * (occupied entries are preferred and later removed), and false selects plain lookup rules.
     */
    private interface PoolQuery
    {
        HashMap<Integer, CachedAdEntry> query(CacheFilter cacheFilter, boolean isNotified);
    }

    public AdCacheNotifier(final CacheNotifyCallback callback)
    {
        this.callback = callback;
        // The innermost filter runs first, so the checks go in this order: time in pool, then eCPM
        // threshold, then whether the ad has already been shown; an entry rejected by one check
        // never reaches the checks that wrap it.
        ScanTimeFilter scanTimeFilter = new ScanTimeFilter(null);
        EcpmThresholdFilter ecpmThresholdFilter = new EcpmThresholdFilter(scanTimeFilter);
        cacheFilter = new TransferShowFilter(ecpmThresholdFilter);
        HighEcpmPoolQuery highEcpmPoolQuery = new HighEcpmPoolQuery();
        SharedPoolQuery sharedPoolQuery = new SharedPoolQuery();
        // The high-eCPM pool is queried before the shared pool, so on an equal eCPM the entry
        // already stored from the high-eCPM pool is the one kept.
        poolQuery = new MergedPoolQuery(new PoolQuery[]{
                highEcpmPoolQuery,
                sharedPoolQuery
        });
    }

    /**
     * Looks up one position type with notification rules off, so an entry notified before can
     * still be returned and eCPM ties go to the entry that entered its pool later. The answer, or
     * null when nothing passes, is handed to AsyncRunner.post rather than passed to the callback
     * directly.
     */
    @WorkerThread
    void queryCachedAd(@AdPositionType int adPositionType,
                       com.xm.ark.adcore.ad.cacheNoty.AdCacheCallback adCallback)
    {
        HashMap<Integer, CachedAdEntry> allCaches = poolQuery.query(cacheFilter, false);
        CachedAdEntry cachedAdEntry = allCaches.get(adPositionType);
        if (cachedAdEntry == null) {
            LogUtils.logd(LOG_TAG, "没有找到类型为[" + adPositionType + "]的可用缓存");
            AsyncRunner.post(() -> adCallback.onResult(null));
            return;
        }

        // The info object is built inside the posted task, so the remaining time reflects the
        // moment the task runs, not the moment of the lookup.
        AsyncRunner.post(() -> {
            com.xm.ark.adcore.core.bean.AdCacheInfo info = new com.xm.ark.adcore.core.bean.AdCacheInfo(
                    cachedAdEntry.loader.getPositionType(),
                    cachedAdEntry.loader.getEcpm(),
                    cachedAdEntry.getRemainingTime());
            adCallback.onResult(info);
        });
    }

    /**
     * 执行轮询中的一次检查：从高价池、共享池中取出各位置类型比价后可通知的缓存，
     * 移除已通知过的，再回调给监听者。
     */
    @WorkerThread
    void dispatchCaches()
    {
        // With notification rules on, the result already excludes position types whose winning
        // entry is occupied. An empty map is still delivered, so the callback runs every round;
        // without a callback the query and its flag updates still happen.
        HashMap<Integer, CachedAdEntry> wholeResults = poolQuery.query(cacheFilter, true);
        if (callback != null) {
            if (wholeResults == null) {
                wholeResults = new HashMap<>();
            }
            callback.onCachesReady(wholeResults);
        }
    }

    /**
     * Takes from each sorted set of the high-eCPM pool only the first entry that passes the
     * filters; the inner loop breaks after that entry in every branch.
     */
    private static final class HighEcpmPoolQuery implements PoolQuery
    {
        @Override
        public HashMap<Integer, CachedAdEntry> query(final CacheFilter cacheFilter,
                                                     final boolean isNotified)
        {
            Collection<? extends SortedSet<CachedAdEntry>> wholeSequenceCaches =
                    AdCachePool.getHighEcpmPool().getAllPools();
            // An empty pool is only logged; the loop then yields an empty map.
            if (wholeSequenceCaches.size() == 0) {
                LogUtils.logd(LOG_TAG, "扫描出【高价池】为空");
            }

            HashMap<Integer, CachedAdEntry> adPositionCaches = new HashMap<>();
            // Example: if a set holds A and then B of the same type, and A is rejected but B
            // passes, B becomes the set's candidate and entries after B are never checked.
            for (SortedSet<CachedAdEntry> entrySet : wholeSequenceCaches) {
                for (CachedAdEntry entry : entrySet) {
                    if (cacheFilter.accept(entry)) {
                        final AdLoader adLoader = entry.loader;
                        final int positionType = adLoader.getPositionType();
                        // During a notification an occupied candidate overwrites whatever an
                        // earlier set stored for the same type, so an entry notified before keeps
                        // its type.
                        if (isNotified && entry.getOccupied()) {
                            /**
                             * 1. 是通知请求，同时当前缓存在 之前已被通知过， 应直接通与位置一样的 同一个缓存；
                             * 2. 筛选后在 第一优先级中，直接选取已被占用标识的缓存
                             */
                            LogUtils.logd(LOG_TAG, "查询到【高价池】广告，类型为" + adLoader.getPositionType()
                                    + ", positionId:" + adLoader.getPositionId()
                                    + ", ecpm:" + adLoader.getEcpm() + "【已通知过】");
                            adPositionCaches.put(positionType, entry);
                            break;
                        }

                        // Otherwise only the first set to offer a candidate for a type keeps it;
                        // later sets' candidates for that type are dropped without comparing eCPM.
                        final CachedAdEntry currentMax = adPositionCaches.get(positionType);
                        if (currentMax == null) {
                            LogUtils.logd(LOG_TAG,
                                    "查询到合适的空闲【高价池】广告，类型为" + adLoader.getPositionType()
                                            + ", positionId:" + adLoader.getPositionId()
                                            + ", ecpm:" + adLoader.getEcpm());
                            adPositionCaches.put(positionType, entry);
                        }
                        break;
                    }
                }
            }

            // Logging only; the returned map is the same either way.
            if (adPositionCaches.size() > 0) {
                for (Integer entryAdPositionType : adPositionCaches.keySet()) {
                    CachedAdEntry cachedAdEntry = adPositionCaches.get(entryAdPositionType);
                    AdLoader adLoader = cachedAdEntry != null ?
                            cachedAdEntry.loader : null;
                    if (adLoader != null) {
                        LogUtils.logd(LOG_TAG, "比价得的空闲【高价池】广告，类型为" + entryAdPositionType
                                + ", positionId:" + adLoader.getPositionId()
                                + ", ecpm:" + adLoader.getEcpm());
                    }
                }
            }
            else {
                LogUtils.logd(LOG_TAG, "未找到合适的空闲【高价池】广告");
            }

            return adPositionCaches;
        }
    }

    /**
     * Applies the same selection as the high-eCPM query to the plain pool: the first accepted
     * entry per set, with occupied entries overwriting during notifications.
     */
    private static final class SharedPoolQuery implements PoolQuery
    {
        @Override
        public HashMap<Integer, CachedAdEntry> query(final CacheFilter cacheFilter,
                                                     final boolean isNotified)
        {
            Collection<? extends SortedSet<CachedAdEntry>> wholeSequenceCaches =
                    AdCachePool.getPlainPool().getAllPools();
            if (wholeSequenceCaches.size() == 0) {
                LogUtils.logd(LOG_TAG, "扫描出【共享池】为空");
            }

            HashMap<Integer, CachedAdEntry> adPositionCaches = new HashMap<>();
            for (SortedSet<CachedAdEntry> entrySet : wholeSequenceCaches) {
                for (CachedAdEntry entry : entrySet) {
                    if (cacheFilter.accept(entry)) {
                        final AdLoader adLoader = entry.loader;
                        final int positionType = adLoader.getPositionType();
                        if (isNotified && entry.getOccupied()) {
                            /**
                             * 1. 是通知请求，同时当前缓存在 之前已被通知过， 应直接通与位置一样的 同一个缓存；
                             * 2. 筛选后在 第一优先级中，直接选取已被占用标识的缓存
                             */
                            LogUtils.logd(LOG_TAG, "查询到【共享池】广告，类型为" + adLoader.getPositionType()
                                    + ", positionId:" + adLoader.getPositionId()
                                    + ", ecpm:" + adLoader.getEcpm() + "【已通知过】");
                            adPositionCaches.put(positionType, entry);
                            break;
                        }

                        final CachedAdEntry currentMax = adPositionCaches.get(positionType);
                        if (currentMax == null) {
                            LogUtils.logd(LOG_TAG, "查询到合适的空闲【共享池】广告，类型为" + adLoader.getPositionType()
                                    + ", positionId:" + adLoader.getPositionId()
                                    + ", ecpm:" + adLoader.getEcpm());
                            adPositionCaches.put(positionType, entry);
                        }
                        break;
                    }
                }
            }

            if (adPositionCaches.size() > 0) {
                for (Integer entryAdPositionType : adPositionCaches.keySet()) {
                    CachedAdEntry cachedAdEntry = adPositionCaches.get(entryAdPositionType);
                    AdLoader adLoader = cachedAdEntry != null ?
                            cachedAdEntry.loader : null;
                    if (adLoader != null) {
                        LogUtils.logd(LOG_TAG, "池内比价得空闲【共享池】广告，类型为" + entryAdPositionType
                                + ", positionId:" + adLoader.getPositionId()
                                + ", ecpm:" + adLoader.getEcpm());
                    }
                }
            }
            else {
                LogUtils.logd(LOG_TAG, "未找到合适的空闲【共享池】广告");
            }

            return adPositionCaches;
        }
    }

    /**
     * Runs each sub-query in constructor order and folds the per-type candidates into one map, so
     * the array order decides which entry is already stored when ties are resolved.
     */
    private static final class MergedPoolQuery implements PoolQuery
    {
        private final List<PoolQuery> queries;

        private MergedPoolQuery(PoolQuery... poolQueries)
        {
            this.queries = Arrays.asList(poolQueries);
        }

        @Override
        public HashMap<Integer, CachedAdEntry> query(final CacheFilter cacheFilter,
                                                     final boolean isNotified)
        {
            HashMap<Integer, CachedAdEntry> mergedResult = new HashMap<>();

            HashMap<Integer, CachedAdEntry> subResult;
            for (PoolQuery subQuery : this.queries) {
                subResult = subQuery.query(cacheFilter, isNotified);
                if (subResult != null) {
                    for (Map.Entry<Integer, CachedAdEntry> entry : subResult.entrySet()) {
                        mergeEntry(mergedResult, entry.getKey(), entry.getValue(), isNotified);
                    }
                }
            }

            // Removal happens only after all pools are merged, so an occupied winner blocks its
            // type even when another pool held an unoccupied entry at the same eCPM.
            if (isNotified) {
                removeNotified(mergedResult);
            }
            logPoolResults(mergedResult);
            return mergedResult;
        }

        /**
         * Keeps the entry with the higher loader eCPM for each type; a stored null entry or null
         * loader counts as 0.0. Example with notify on: a stored entry at 50 and an incoming entry
         * at 60 means the incoming one replaces it, while 50 against 50 keeps the stored one.
         */
        private void mergeEntry(HashMap<Integer, CachedAdEntry> collectTarget,
                                Integer positionType,
                                CachedAdEntry entry, // 可能来自高价池或共享池
                                boolean isNotify)
        {
            if (!collectTarget.containsKey(positionType)) {
                collectTarget.put(positionType, entry);
            }
            else {
                CachedAdEntry currentInStore = collectTarget.get(positionType);
                double exists = currentInStore == null || currentInStore.loader == null ?
                        0.0d : currentInStore.loader.getEcpm();
                // Double.compare ranks NaN above every other value, so an incoming entry with a
                // NaN eCPM replaces any stored non-NaN one.
                int dif = Double.compare(entry.loader.getEcpm(), exists);

                if (dif > 0) {
                    collectTarget.put(positionType, entry);
                }
                else if (dif == 0) {
                    if (isNotify) {
                        /**
                         * 同一个广告位只通知一次同一个缓存：
                         * eCpm相同时保留已收录的缓存，只要其中任一个已通知过，就将其标记为已通知
                         */
                        if (currentInStore.getOccupied() || entry.getOccupied()) {
                            // The flag is set on the stored entry object, so it outlives this
                            // merge; removeNotified then drops this type from the round's result.
                            currentInStore.setOccupied(true);
                        }
                    }
                    else {
                        /**
                         * 外部查询缓存时：
                         * eCpm相同， 则取较晚入池的那个
                         */
                        if (currentInStore.getCacheStartTime() < entry.getCacheStartTime()) {
                            collectTarget.put(positionType, entry);
                        }
                    }
                }
            }
        }

        /**
         * Keys are collected first and removed in a second pass, because removing from a HashMap
         * while iterating its entrySet would throw ConcurrentModificationException.
         */
        private void removeNotified(HashMap<Integer, CachedAdEntry> negativeResults)
        {
            if (negativeResults != null && negativeResults.size() > 0) {
                List<Integer> notifiedTypes = new ArrayList<>();

                for (Map.Entry<Integer, CachedAdEntry> entry : negativeResults.entrySet()) {
                    if (entry.getValue().getOccupied()) {
                        notifiedTypes.add(entry.getKey());
                    }
                }

                if (notifiedTypes.size() > 0) {
                    CachedAdEntry removedWillNotify;
                    AdLoader adLoader;
                    for (Integer removeKey : notifiedTypes) {
                        removedWillNotify = negativeResults.remove(removeKey);
                        if (removedWillNotify != null) {
                            adLoader = removedWillNotify.loader;
                            LogUtils.logd(LOG_TAG, "最终【多池比价】，【"
                                    + (adLoader.isAdCodeSharePoolCache() ? "共享池" : adLoader.isHighEcpmPoolCache() ? "高价池" : "未知缓存池")
                                    + "】广告，类型为" + removeKey
                                    + ", sceneId:" + adLoader.getSceneAdId()
                                    + ", positionId:" + adLoader.getPositionId()
                                    + ", ecpm:" + adLoader.getEcpm() + ",已通知过，移出通知集合");
                        }
                    }
                }
            }
        }
    }

    /**
     * Logging only: for each chosen entry it names the source pool from the loader's flags,
     * checking the shared flag before the high-eCPM flag.
     */
    private static void logPoolResults(HashMap<Integer, CachedAdEntry> mergedResult)
    {
        if (mergedResult.size() > 0) {
            CachedAdEntry finalCached;
            AdLoader finalAdLoader;
            for (Integer entryAdPositionType : mergedResult.keySet()) {
                finalCached = mergedResult.get(entryAdPositionType);
                finalAdLoader = finalCached != null ?
                        finalCached.loader : null;
                if (finalAdLoader != null) {
                    LogUtils.logd(LOG_TAG, "最终【多池比价】得【"
                            + (finalAdLoader.isAdCodeSharePoolCache() ? "共享池" : finalAdLoader.isHighEcpmPoolCache() ? "高价池" : "未知缓存池")
                            + "】广告，类型为" + entryAdPositionType
                            + ", sceneId:" + finalAdLoader.getSceneAdId()
                            + ", positionId:" + finalAdLoader.getPositionId()
                            + ", ecpm:" + finalAdLoader.getEcpm());
                }
            }
        }
        else {
            LogUtils.logd(LOG_TAG, "多个缓存池都未找到合适的空闲广告，本轮查询结束！");
        }
    }

    /**
     * Outermost check: rejects an entry whose loader reports a transfer show. It runs, and logs,
     * only for entries that already passed the eCPM and scan-time checks.
     */
    private static final class TransferShowFilter extends FilterBase
    {

        public TransferShowFilter(CacheFilter inner)
        {
            super(inner);
        }

        @Override
        public boolean accept(CachedAdEntry entry)
        {
            boolean ret = this.inner == null || this.inner.accept(entry);
            if (ret) {
                final AdLoader adLoader = entry.loader;
                ret = !adLoader.isHasTransferShow();
                LogUtils.logd(LOG_TAG, "检查广告，类型：【" + entry.loader.getPositionType()
                        + "】，代码位Id:【" + entry.loader.getPositionId()
                        + "】是否已被展示：【" + adLoader.isHasTransferShow()
                        + "】," + (ret ? "【通过】" : "【不通过】"));
            }
            return ret;
        }
    }

    /**
     * Innermost check: drops timed-out entries and accepts the rest only after they have stayed in
     * the pool for the scan time.
     */
    private static final class ScanTimeFilter extends FilterBase
    {

        public ScanTimeFilter(CacheFilter inner)
        {
            super(inner);
        }

        @Override
        public boolean accept(CachedAdEntry entry)
        {
            boolean ret = this.inner == null || this.inner.accept(entry);
            if (ret) {
                int scanTime = DEFAULT_SCAN_MINUTES;
                // When a frequency config exists, its highPriceCacheTime is used even if it is
                // zero; with zero, every entry that has not timed out passes.
                if (getFrequencyConfig() != null) {
                    scanTime = getFrequencyConfig().highPriceCacheTime;
                }

                // The start time must come from the same elapsedRealtime clock for the difference
                // below to mean time spent in the pool.
                final long cacheStartTime = entry.getCacheStartTime();
                // The time already spent in the pool, measured on
                // the elapsedRealtime clock, which keeps counting during deep sleep.
                final long timeInPool = SystemClock.elapsedRealtime() - cacheStartTime;

                final int entryAdPositionType = entry.loader.getPositionType();
                final String entryId = entry.loader.getPositionId();
                // Timeout is checked first, so an expired entry is rejected however long it has
                // waited.
                if (entry.isTimedOut()) {
                    ret = false;
                    LogUtils.logd(LOG_TAG, "检查广告，类型：【" + entryAdPositionType +
                            "】，代码位Id:【" + entryId + "】，已入池：【" + (timeInPool / MILLIS_PER_SECOND)
                            + "】秒, 超过失效时间");
                }
                else {
                    // Example: a scanTime of 10 gives 600,000 ms, so an entry in the pool for 540
                    // s fails and one in for 720 s passes; the long cast keeps large configured
                    // minute values from overflowing int.
                    ret = timeInPool >= scanTime * (long) MILLIS_PER_MINUTE;
                    LogUtils.logd(LOG_TAG, "检查广告，类型：【" + entryAdPositionType +
                            "】，代码位Id:【" + entryId + "】，已入池：【" + (timeInPool / MILLIS_PER_SECOND)
                            + "】秒, 服务器配置入池扫描时间为：【" + scanTime + "】分钟，" +
                            (ret ? "【通过】" : "【不通过】"));
                }
            }
            return ret;
        }
    }

    /**
     * Middle check: the entry passes only if the config lists a price for its position type and
     * its eCPM is at least that price.
     */
    private static final class EcpmThresholdFilter extends FilterBase
    {

        public EcpmThresholdFilter(CacheFilter inner)
        {
            super(inner);
        }

        @Override
        public boolean accept(CachedAdEntry entry)
        {
            boolean ret = this.inner == null || this.inner.accept(entry);
            if (ret) {
                AdLoader adLoader = entry.loader;
                final int entryAdPositionType = adLoader.getPositionType();
                double entryEcpm = adLoader.getEcpm();

                List<GlobalConfigBean.PriceConfig> profitableDatas = null;
                if (getFrequencyConfig() != null) {
                    profitableDatas = getFrequencyConfig().highPriceUnshowRecycleFields;
                }

                boolean hasConfig = false;
                if (profitableDatas != null) {
                    GlobalConfigBean.PriceConfig priceInfo;
                    // Only the first config row for a position type is used, because of the break.
                    // Example: a threshold of 20 accepts an eCPM of 20 or 25 and rejects 15.
                    for (GlobalConfigBean.PriceConfig info : profitableDatas) {
                        if (entryAdPositionType == info.positionType) {
                            hasConfig = true;
                            priceInfo = info;
                            ret = entryEcpm >= info.ecpm;
                            LogUtils.logd(LOG_TAG, "检查广告，类型：【" + entryAdPositionType +
                                    "】，代码位Id:【" + adLoader.getPositionId()
                                    + "】，Ecpm：【" + entryEcpm +
                                    "】, 服务器配置最底Ecpm阈值：【" + priceInfo.ecpm + "】" + (ret ? "【通过】" : "【不通过】"));
                            break;
                        }
                    }
                }

                // A missing frequency config, a missing list or no row for the type all reject the
                // entry, so nothing is notified for unconfigured types.
                if (!hasConfig) {
                    ret = false;
                    LogUtils.logd(LOG_TAG, "检查广告，类型：【" + entryAdPositionType +
                            "】，代码位Id:【" + adLoader.getPositionId()
                            + "】，Ecpm：【" + entryEcpm +
                            "】, 服务器【未配置】该广告类型对应的Ecpm阈值，【不通过】");
                }
            }
            return ret;
        }
    }

    /**
     * Holds the wrapped filter; each subclass treats a null inner filter as accept-all.
     */
    private static abstract class FilterBase implements CacheFilter
    {
        protected CacheFilter inner;

        public FilterBase(CacheFilter inner)
        {
            this.inner = inner;
        }

        /**
         * Reads the global config on every call, so a config update applies at the next check;
         * returns null when no global config is loaded.
         */
        protected GlobalConfigBean.AdFrequencyConfig getFrequencyConfig()
        {
            return ConfigCache.getGlobalConfig() != null ?
                    ConfigCache.getGlobalConfig().adFrequencyConfig : null;
        }
    }
}
