/*
 * Chooses which cached ad, if any, should replace a referer loader. It queries up to four cache
 * pools (high-eCPM, shared plain, default, bottom), each gated by its own config check, and keeps
 * the highest-eCPM result. That result is compared with the referer by eCPM, with ties broken by a
 * source priority. getBestCachedAd returns a single winner or null, while getBestCachedAds also
 * returns a runner-up. Unless fromExchangeCache is set, a returned winner has its cache quote
 * count incremented; all members are static and keep no state.
 */
package com.xm.ark.adcore.ad.loader;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.cache.EcpmSortedLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.NavigableSet;
import java.util.TreeSet;

public class CacheSelector {

    /**
     * Wraps each non-null loader in an EcpmSortedLoader and adds it. A null array and null
     * elements are skipped, so a pool result that is null can be passed straight in.
     */
    private static void addLoaders(Collection<EcpmSortedLoader> loaders, AdLoader... adloaders) {
        if (adloaders != null) {
            for (final AdLoader adloader : adloaders) {
                if (null != adloader) {
                    loaders.add(new EcpmSortedLoader(adloader));
                }
            }
        }
    }

    /**
     * Returns the loader with the higher eCPM, favouring nLoader on an exact tie. If either
     * argument is null the other is returned, so two nulls give null.
     */
    private static AdLoader pickHigherEcpm(AdLoader nLoader, AdLoader cLoader) {
        if (null == cLoader) {
            return nLoader;
        }
        if (null != nLoader && nLoader.getEcpm() >= cLoader.getEcpm()) {
            return nLoader;
        }
        return cLoader;
    }

    /**
     * Ranks where a loader came from, for use on eCPM ties; a higher number is preferred. A
     * non-cache loader scores 10, a cached loader with none of the pool flags 9, high-eCPM pool 8,
     * bottom pool 7, shared pool 6, and null -1.
     */
    private static int cachePriority(@Nullable AdLoader loader) {
        if (loader == null) {
            return -1;
        }

        boolean isHighCache = loader.isHighEcpmPoolCache();
        boolean isBottomCache = loader.isBottomAdPoolCache();
        boolean isShareCache = loader.isAdCodeSharePoolCache();
        boolean isSelfCache = loader.isCache() && !isHighCache && !isBottomCache && !isShareCache;

        int priority = 0;
        if (!loader.isCache()) {
            priority = 10;
        } else if (isSelfCache) {
            priority = 9;
        } else if (isHighCache) {
            priority = 8;
        } else if (isBottomCache) {
            priority = 7;
        } else if (isShareCache) {
            priority = 6;
        }

        return priority;
    }

    /**
     * 从缓存池中获取对应相同广告位的缓存广告
     *
     * @param stgId                广告位ID
     * @param worker               广告对象
     * @param refererAdLoader      源广告数据
     * @param needCheckShowTimeGap 是否需要检查广告展示间隔时间
     * @return 胜出的缓存广告，没有可用缓存时为 null
     */
    public static AdLoader getCachedAd(String stgId, AdWorker worker, AdLoader refererAdLoader, boolean needCheckShowTimeGap) {
        return getBestCachedAd(stgId, worker, refererAdLoader, needCheckShowTimeGap, false);
    }

    /**
     * Each enabled pool is polled with the referer and needCheckShowTimeGap, and the candidates
     * are reduced to one by eCPM. The result is null if the winner is the referer itself, if the
     * winner's eCPM is lower, or if the eCPMs tie and the referer ranks at least as high in
     * cachePriority. A null referer counts as eCPM -1 and priority -1, so any cache with an eCPM
     * of at least -1 wins.
     */
    public static AdLoader getBestCachedAd(String stgId, AdWorker worker, AdLoader refererAdLoader,
                                           boolean needCheckShowTimeGap, boolean fromExchangeCache) {
        double refererEcpm = refererAdLoader != null ? refererAdLoader.getEcpm() : -1;
        PositionConfigBean positionConfigBean = ConfigCache.getPositionConfig(stgId);
        String posId = worker.getEffectivePosId();
        String scenes = worker.getPositionTypeKey();
        String positionType = worker.getPositionTypeString();
        String typeId = worker.getPositionTypeId();
        String logTag = worker.getLogTag();

        AdLoader bloader = null;
        AdLoader hloader = null;

        //支持在高价广告池查询广告
        if (HighEcpmPoolFiller.getInstance().isHighPoolEnabled(stgId, positionConfigBean)) {
            LogUtils.logd(logTag, "支持从高价广告池获取广告");
            hloader = AdCachePool.getHighEcpmPool().pollHighEcpmLoader(scenes, refererAdLoader, needCheckShowTimeGap, true);
            if (hloader != null) {
                LogUtils.logd(logTag, "高价广告池中查询广告 " + hloader.getPositionId());
                LogUtils.logd(logTag, "高价广告池中查询广告ECPM " + hloader.getEcpm());
            } else {
                LogUtils.logd(logTag, "高价广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "不支持从高价广告池查询广告");
        }

        AdLoader ploader = null;
        //广告频控开启从共享广告池获取广告
        if (AdConfigManager.isAdFrequencyControlEnabled()) {
            LogUtils.logd(logTag, "支持从共享广告池中查询广告");
            ploader = AdCachePool.getPlainPool()
                    .obtainLoader(positionType, stgId, worker.getVirtualPosId(),
                            refererAdLoader, needCheckShowTimeGap, true);
            if (ploader != null) {
                LogUtils.logd(logTag, "共享广告池中查询广告 " + ploader.getPositionId());
                LogUtils.logd(logTag, "共享广告池中查询广告ECPM " + ploader.getEcpm());
            } else {
                LogUtils.logd(logTag, "共享广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "不支持从共享广告池查询广告");
        }

        // 从普通缓存池获取广告
        AdLoader cloader = null;
        if (positionConfigBean != null && positionConfigBean.isEnableCache()) {
            LogUtils.logd(logTag, "支持从普通广告池配置支持缓存");
            cloader = AdCachePool.getDefaultPool().pollMainLoader(posId, refererAdLoader, needCheckShowTimeGap, true);

            if (cloader != null) {
                LogUtils.logd(logTag, "普通广告池中查询广告 " + cloader.getPositionId());
                LogUtils.logd(logTag, "普通广告池中查询广告ECPM " + cloader.getEcpm());
            } else {
                LogUtils.logd(logTag, "普通广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "广告池配置不支持缓存，不从普通缓存池获取广告");
        }

        // 兜底广告池推缓存读兜底逻辑
        if (BottomAdPoolManager.getInstance().isPoolEnabledFor(stgId, positionConfigBean)) {
            LogUtils.logd(logTag, "支持从兜底广告池查询广告");

            bloader = AdCachePool.getBottomPool().pollBottomLoader(typeId, refererAdLoader, needCheckShowTimeGap, true);
            if (bloader != null) {
                LogUtils.logd(logTag, "兜底广告池中查询广告 " + bloader.getPositionId());
                LogUtils.logd(logTag, "兜底广告池中查询广告ECPM " + bloader.getEcpm());
            } else {
                LogUtils.logd(logTag, "兜底广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "不支持从兜底广告池查询广告");
        }

        // 取 ecpm 最高的缓存广告
        AdLoader tloader = pickHigherEcpm(cloader, pickHigherEcpm(hloader, pickHigherEcpm(bloader, ploader)));

        // Because pickHigherEcpm favours its first argument, equal eCPMs resolve in the order
        // default, high-eCPM, bottom, shared. For example, bottom 5 against shared 5 keeps bottom,
        // then high 5 replaces it, then default 5 replaces that.
        if (tloader != null) {
            // The winner being the referer would change nothing, so null is returned and the quote
            // count is not touched.
            if (tloader == refererAdLoader) {
                LogUtils.logd(logTag, "最终加载的缓存广告位就是当前广告自己，不需要再做处理");
                return null;
            }

            double maxCacheEcpm = tloader.getEcpm();
            LogUtils.logd(logTag, "胜出的缓存广告位 " + tloader.getSceneAdId() + " - " + tloader.getPositionId() + ", ecpm: " + maxCacheEcpm);

            // 当前广告处于展示间隔限制中时，直接使用胜出的缓存，不再比较 ecpm
            if (needCheckShowTimeGap && refererAdLoader != null && AdShowIntervalInterceptor.isIntervalLimited(refererAdLoader)) {
                LogUtils.logd(logTag, "考虑到相对高价的缓存都处于展示时间限制中，最终使用低价的缓存广告位ecpm: " + maxCacheEcpm);
                if (!fromExchangeCache) {
                    tloader.addCacheQuoteCount();
                }
                return tloader;
            }

            // Example with referer eCPM 30: a winner at 25 gives null, a winner at 30 goes to the
            // priority tie-break, and a winner at 35 is returned.
            if (maxCacheEcpm < refererEcpm) {
                LogUtils.logd(logTag, "最终加载的缓存广告位ecpm: " + maxCacheEcpm + " 小于当前使用的广告ecpm: " + refererEcpm + ",不使用缓存");
                return null;
            } else if (maxCacheEcpm == refererEcpm) {
                // Example: a non-cache referer (10) tied with a self-cache winner (9) is kept,
                // while a high-pool referer (8) tied with it switches to the cache. The referer is
                // non-null when the log below runs, because currentPriority >= maxCachePriority >=
                // 6 rules out -1.
                int maxCachePriority = cachePriority(tloader);
                int currentPriority = cachePriority(refererAdLoader);
                if (currentPriority >= maxCachePriority) {
                    LogUtils.logd(logTag, "Ecpm相同：" + maxCacheEcpm + "，缓存池广告位[" + tloader.getPositionId() + "]优先级低于当前使用的广告["
                            + refererAdLoader.getPositionId() + "], 不使用缓存");
                    return null;
                }
            }

            // Reached when the winner beats the referer on eCPM or on priority. The quote count is
            // bumped only when fromExchangeCache is false.
            if (!fromExchangeCache) {
                tloader.addCacheQuoteCount();
            }
            return tloader;
        }

        return null;
    }


    /**
     * Works like getBestCachedAd but asks each pool for an array and returns a two-slot array.
     * Slot [0] holds the cache to switch to or null, and slot [1] holds a runner-up. The returned
     * array is never null, and both slots are null when no pool yields a loader.
     */
    public static AdLoader[] getBestCachedAds(String stgId, AdWorker worker, AdLoader refererAdLoader,
                                              boolean needCheckShowTimeGap, boolean fromExchangeCache) {
        double refererEcpm = refererAdLoader != null ? refererAdLoader.getEcpm() : -1;
        PositionConfigBean positionConfigBean = ConfigCache.getPositionConfig(stgId);
        String posId = worker.getEffectivePosId();
        String scenes = worker.getPositionTypeKey();
        String positionType = worker.getPositionTypeString();
        String typeId = worker.getPositionTypeId();
        String logTag = worker.getLogTag();

        AdLoader[] bloaders = null;
        AdLoader[] hloaders = null;

        //支持在高价广告池查询广告
        if (HighEcpmPoolFiller.getInstance().isHighPoolEnabled(stgId, positionConfigBean)) {
            LogUtils.logd(logTag, "支持从高价广告池获取广告");
            hloaders = AdCachePool.getHighEcpmPool().obtainHighEcpmLoaders(scenes, refererAdLoader, needCheckShowTimeGap);
            // Only element [0] is checked and logged here; addLoaders later takes every non-null
            // element of each array.
            if (null != hloaders && null != hloaders[0]) {
                AdLoader hloader = hloaders[0];
                LogUtils.logd(logTag, "高价广告池中查询广告 " + hloader.getPositionId());
                LogUtils.logd(logTag, "高价广告池中查询广告ECPM " + hloader.getEcpm());
            } else {
                LogUtils.logd(logTag, "高价广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "不支持从高价广告池查询广告");
        }

        AdLoader[] ploaders = null;
        //广告频控开启从共享广告池获取广告
        if (AdConfigManager.isAdFrequencyControlEnabled()) {
            LogUtils.logd(logTag, "支持从共享广告池中查询广告");
            ploaders = AdCachePool.getPlainPool()
                    .obtainLoaders(positionType, stgId, worker.getVirtualPosId(),
                            refererAdLoader, needCheckShowTimeGap);
            if (ploaders != null && null != ploaders[0]) {
                AdLoader ploader = ploaders[0];
                LogUtils.logd(logTag, "共享广告池中查询广告 " + ploader.getPositionId());
                LogUtils.logd(logTag, "共享广告池中查询广告ECPM " + ploader.getEcpm());
            } else {
                LogUtils.logd(logTag, "共享广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "不支持从共享广告池查询广告");
        }

        AdLoader[] cloaders = null;
        if (positionConfigBean != null && positionConfigBean.isEnableCache()) {
            LogUtils.logd(logTag, "支持从普通广告池配置支持缓存");
            cloaders = AdCachePool.getDefaultPool().obtainMainLoaders(posId, refererAdLoader, needCheckShowTimeGap);
            if (cloaders != null && null != cloaders[0]) {
                AdLoader cloader = cloaders[0];
                LogUtils.logd(logTag, "普通广告池中查询广告 " + cloader.getPositionId());
                LogUtils.logd(logTag, "普通广告池中查询广告ECPM " + cloader.getEcpm());
            } else {
                LogUtils.logd(logTag, "普通广告池无缓存广告");
            }

        } else {
            LogUtils.logd(logTag, "广告池配置不支持缓存，不从普通缓存池获取广告");
        }

        if (BottomAdPoolManager.getInstance().isPoolEnabledFor(stgId, positionConfigBean)) {
            LogUtils.logd(logTag, "支持从兜底广告池中查询广告");
            bloaders = AdCachePool.getBottomPool().obtainBottomLoaders(typeId, refererAdLoader, needCheckShowTimeGap);
            if (null != bloaders && null != bloaders[0]) {
                AdLoader bloader = bloaders[0];
                LogUtils.logd(logTag, "兜底广告池中查询广告 " + bloader.getPositionId());
                LogUtils.logd(logTag, "兜底广告池中查询广告ECPM " + bloader.getEcpm());
            } else {
                LogUtils.logd(logTag, "兜底广告池无缓存广告");
            }
        } else {
            LogUtils.logd(logTag, "不支持从兜底广告池查询广告");
        }

        // The set orders entries by EcpmSortedLoader's comparison, and first() is taken as the
        // winning cache. As with any TreeSet, entries that compare equal are kept only once.
        NavigableSet<EcpmSortedLoader> ecpmSortLoaders = new TreeSet<>();
        AdLoader[][] values = {cloaders, hloaders, bloaders, ploaders};

        for (AdLoader[] iloaders : values) {
            addLoaders(ecpmSortLoaders, iloaders);
        }

        EcpmSortedLoader highEcpmLoader = ecpmSortLoaders.isEmpty() ? null : ecpmSortLoaders.first();
        AdLoader tloader = highEcpmLoader == null ? null : highEcpmLoader.loader;

        // 加入当前广告，再取排在胜出缓存之后的次优广告
        addLoaders(ecpmSortLoaders, refererAdLoader);

        // The referer is added only after the winner is fixed, so it can never be the winner but
        // can be the element right after it. higher() returns that next element, or null when the
        // winner is last; with no winner there is no runner-up.
        EcpmSortedLoader l2Loader = highEcpmLoader == null ? null : (ecpmSortLoaders.isEmpty() ? null : ecpmSortLoaders.higher(highEcpmLoader));
        AdLoader nearTargetLoader = (l2Loader == null ? null : l2Loader.loader);

        // Slot [1] starts as the set's runner-up and is overwritten with the winner whenever the
        // referer is kept on eCPM.
        AdLoader[] resultArr = {null, nearTargetLoader};

        if (tloader != null) {
            // Returning here leaves [0] null and [1] as the set's runner-up.
            if (tloader == refererAdLoader) {
                LogUtils.logd(logTag, "最终加载的缓存广告位就是当前广告自己，不需要再做处理");
                return resultArr;
            }

            double maxCacheEcpm = tloader.getEcpm();
            LogUtils.logd(logTag, "胜出的缓存广告位 " + tloader.getSceneAdId() + " - " + tloader.getPositionId() + ", ecpm: " + maxCacheEcpm);

            // 当前广告处于展示间隔限制中时，直接使用胜出的缓存，不再比较 ecpm
            if (needCheckShowTimeGap && refererAdLoader != null && AdShowIntervalInterceptor.isIntervalLimited(refererAdLoader)) {
                LogUtils.logd(logTag, "考虑到相对高价的缓存都处于展示时间限制中，最终使用低价的缓存广告位ecpm: " + maxCacheEcpm);
                if (!fromExchangeCache) {
                    tloader.addCacheQuoteCount();
                }
                resultArr[0] = tloader;

                return resultArr;
            }

            // Example with referer eCPM 30: a winner at 25 gives [null, winner], and a winner at
            // 35 falls through to [winner, runner-up].
            if (maxCacheEcpm < refererEcpm) {
                LogUtils.logd(logTag, "胜出的缓存广告位ecpm: " + maxCacheEcpm + " 小于当前使用的广告ecpm: " + refererEcpm + ", 不使用缓存");
                resultArr[1] = tloader;

                return resultArr;
            } else if (maxCacheEcpm == refererEcpm) {
                // Same priority tie-break as getBestCachedAd, so a non-cache referer tied with any
                // pooled cache is kept.
                int maxCachePriority = cachePriority(tloader);
                int currentPriority = cachePriority(refererAdLoader);
                if (currentPriority >= maxCachePriority) {
                    LogUtils.logd(logTag, "Ecpm相同：" + maxCacheEcpm + "，缓存池广告位[" + tloader.getPositionId() + "]优先级低于当前使用的广告["
                            + refererAdLoader.getPositionId() + "], 继续使用原来的广告");
                    // The current ad is kept, so the cache becomes the runner-up in slot [1].
                    resultArr[1] = tloader;
                    return resultArr;
                }
            }

            if (!fromExchangeCache) {
                tloader.addCacheQuoteCount();
            }
            // The winner beats the referer, so [0] is the winner and [1] keeps the set's
            // runner-up, which may be the referer.
            resultArr[0] = tloader;

            return resultArr;
        }

        // No pool produced a loader, so the result is [null, null], since nearTargetLoader is null
        // without a winner.
        return resultArr;
    }
}
