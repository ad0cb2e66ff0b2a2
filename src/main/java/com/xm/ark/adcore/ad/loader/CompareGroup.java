/*
 * Shows the best ad for a layer by weighing the loader that loaded successfully against waiting
 * and cached candidates, and passes to nextGroup when the layer has none. isReady treats a
 * cache-sourced head loader that was already shown as stale and swaps in a fresh pick from the
 * cache. showCompare takes any AdLoaderLayer. It handles a shown or expired head first, then looks
 * for a better cached ad through buildLoader or buildLoaderArray, depending on ecpmSortEnabled.
 * Finally it wraps the chosen loader with toEntity and shows it.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

import unnamed.AdStatisticsReporter;

/**
 * @desc 对比组
 */
public class CompareGroup extends AdLoaderLayer {

    public CompareGroup(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
        logPrefix = "广告组[" + sceneId + "]，策略ID[" + parameter.getStgId() + "]," + "分层[" + positionType + "]：";
    }

    @Override
    public boolean isReady() {
        AdLoader adLoaderSucceed = getCachedSucceedLoader(true);
        if (adLoaderSucceed != null) {

            // Only loaders from the cache, a virtual position or the high-ecpm pool are re-checked
            // for an earlier show. A live-request loader counts as ready at once.
            if (adLoaderSucceed.isCache() || adLoaderSucceed.isVADPosIdRequest() || adLoaderSucceed.isHighEcpmPoolCache()) {
                if (adLoaderSucceed.isHasTransferShow()) {//判断缓存广告是否需要剔除
                    // The flag picks from the high-ecpm pool when the stale loader came from it.
                    AdLoader cacheLoader = pickLoader(adLoaderSucceed.isHighEcpmPoolCache());
                    if (cacheLoader != null) {

                        LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + cacheLoader.getPositionId(), requested);
                        logBuffer.append("call deleteAdLoader in CompareGroup.isReady(); ");
                        deleteAndDisconnect(adLoaderSucceed);
                        insertFirstAdLoader2(cacheLoader);

                        // Re-evaluates with the swapped-in loader as the new head. It returns true
                        // as soon as pickLoader finds nothing or the head has not been shown.
                        return isReady();
                    }
                }
            }
            return true;
        }

        // With no successful loader here, readiness is decided by the rest of the chain.
        if (nextGroup != null) {
            return nextGroup.isReady();
        }

        return false;
    }


    /**
     * Picks the highest ecpm, then the higher priorityS on ties, then the higher weightL. Example:
     * A(ecpm 10, prio 1, weight 5) loses to B(10, 2, 1) on priority, and C(12, 0, 0) beats both.
     * Strict comparisons keep the earlier loader on a full tie. An empty list returns null.
     */
    private static AdLoader selectBestLoader(List<AdLoader> loaderList) {
        AdLoader select = null;
        for (AdLoader loader : loaderList) {
            if (select == null
                    || (
                    select.getEcpm() == loader.getEcpm()
                            ? (select.getPriorityS() == loader.getPriorityS()
                            ? select.getWeightL() < loader.getWeightL() : select.getPriorityS() < loader.getPriorityS()
                    )
                            : select.getEcpm() < loader.getEcpm()
            )
            ) {
                select = loader;
            }
        }

        return select;
    }

    protected static void showCompare(AdLoaderLayer group, Activity activity, int flag) {

        LogUtils.logi(group.logTag, group.logPrefix + "调用show");

        AdLoader adLoader = group.getCachedSucceedLoader(true);//加载成功的
        // This candidate comes from the layer's waiting list and is used only if the head ad is
        // stale.
        AdLoader synWaitLoader = selectBestLoader(group.loaderList);//超时的等待的;
        // The pool is refreshed only when the list has entries.
        if (group.loaderList.size() > 0) {
            group.getWorker().refreshCachePool(group.poolKey);
        }
        if (adLoader != null) {
            adLoader.setParentAdLoaderStratifyGroup(group);
            LogUtils.logi(group.logTag, group.logPrefix + "加载成功，调用AdLoader.show");
            boolean isHasShow = adLoader.isHasTransferShow();
            boolean isHasExpired = CachedAdEntry.isCacheExpired(adLoader);

            // A shown or expired ad cannot be displayed again. The replacement comes first from
            // the waiting list, otherwise from the cache.
            if (isHasShow || isHasExpired) {

                String MSG;
                if (isHasShow) {//判断缓存广告是否需要剔除
                    MSG = "该广告位已经展示过了";
                } else {
                    MSG = "该广告位已经过期了";
                }

                LogUtils.logi(group.logTag, group.logPrefix + MSG + "，" + adLoader.getPositionId());

                if (synWaitLoader != null) {
                    group.loaderList.remove(synWaitLoader);
                    LogUtils.logi(group.logTag, group.logPrefix + "从超时列表获取Bidding广告成功，" + synWaitLoader.getPositionId(), group.requested);
                } else {
                    // The stale loader is removed before fetching. If fetchLoader hands back the
                    // same loader, it counts as no replacement.
                    group.deleteAndDisconnect(adLoader);
                    AdLoader cacheLoader = group.fetchLoader(adLoader.isHighEcpmPoolCache(), true);
                    synWaitLoader = cacheLoader == adLoader ? null : cacheLoader;
                    if (synWaitLoader != null) {
                        LogUtils.logi(group.logTag, group.logPrefix + "重新从缓存获取成功，" + synWaitLoader.getPositionId(), group.requested);
                    }
                }
                // The replacement becomes the head, and show2 runs showCompare again against it,
                // including the stale check.
                if (synWaitLoader != null) {
                    LogUtils.logi(group.logTag, group.logPrefix + "重新从缓存获取成功，" + synWaitLoader.getPositionId());
                    group.logBuffer.append("call deleteAdLoader in CompareGroup.show(); 1 ");
                    group.deleteAdLoader2(adLoader, false);
                    group.insertFirstAdLoader2(synWaitLoader);
                    group.show2(activity, flag);
                } else {// 返回展示失败
                    LogUtils.logi(group.logTag, group.logPrefix + "获取不到缓存的AdLoader返回展示失败");
                    // Failure is reported with code 503 and the reason chosen above.
                    adLoader.showFailStat("503-" + MSG);
                    IAdListener2 listener = group.listener;
                    if (listener != null) {
                        listener.onAdShowFailed(new ErrorInfo(503, MSG));
                    }
                }
                return;
            }

            LogUtils.logd(group.logTag, group.logPrefix + "展示本次实时请求的广告，尝试从缓存池拿更高ecpm的广告 " + adLoader.getPositionId());
            // The interval-limit state is passed to the pool lookup, so it can choose differently
            // for a limited ad.
            boolean hasIntervalLimit = AdShowIntervalInterceptor.hasIntervalLimit(adLoader);
            if (!group.ecpmSortEnabled) {
                synWaitLoader = group.buildLoader(adLoader, hasIntervalLimit);
                if (synWaitLoader != null) {
                    // When a cached ad is swapped out, its cache reference count is lowered. A
                    // live-request ad is moved into the worker's pool instead, so it can still be
                    // used later.
                    if (adLoader.isCache()) {
                        adLoader.subCacheQuoteCount();
                    }
                    group.logBuffer.append("call deleteAdLoader in CompareGroup.show(); 2 ");
                    group.deleteAndDisconnect(adLoader);
                    group.insertFirstAdLoader2(synWaitLoader);

                    if (!adLoader.isCache()) {
                        group.addLoaderToWorker(group.poolKey, adLoader);
                        group.getWorker().refreshCachePool(group.poolKey);
                    }
                    LogUtils.logd(group.logTag,
                            group.logPrefix + "检测到缓存池的广告，ecpm: " + synWaitLoader.getEcpm() + " 比当前广告ecpm: " + adLoader.getEcpm() + " 高，优先展示缓存的广告");
                } else {
                    // With no replacement, an interval-limited ad fails with -500. A live loader
                    // is pooled, a cached one has its count lowered, and fromCache is reset.
                    if (AdShowIntervalInterceptor.isIntervalLimited(adLoader)) {
                        LogUtils.logw(group.logTag, group.logPrefix + "实时请求，触发展示限制行为，又没找到可用的缓存，回调为失败");
                        AdStatisticsReporter.reportCacheLimit(adLoader.getStatisticsAdBean(), 1);

                        if (!adLoader.isCache()) {
                            group.logBuffer.append("call deleteAdLoader in CompareGroup.show(); 3 ");
                            group.deleteAndDisconnect(adLoader);
                            group.addLoaderToWorker(group.poolKey, adLoader);
                            group.getWorker().refreshCachePool(group.poolKey);
                        } else {
                            LogUtils.logd(group.logTag, group.logPrefix + "修正引用计数，减一");
                            adLoader.subCacheQuoteCount();
                        }
                        group.fromCache = false;
                        IAdListener2 listener = group.listener;
                        if (listener != null) {
                            listener.onAdShowFailed(new ErrorInfo(-500, "实时请求，触发展示限制行为，又没找到可用的缓存，回调为失败"));
                        }
                        return;
                    }
                    LogUtils.logd(group.logTag, group.logPrefix + "继续展示本次实时请求的广告，缓存池没有更高ecpm的广告");
                    // No better cached ad exists and no limit applies, so the live ad is shown.
                    synWaitLoader = adLoader;
                }
            } else {
                // Index 0 holds the replacement or null. Index 1 holds a recall loader that is
                // passed to BiddingRecallControl.
                AdLoader[] selectArray = group.buildLoaderArray(adLoader, hasIntervalLimit);
                synWaitLoader = selectArray[0];
                AdLoader recallLoader = selectArray[1];

                if (synWaitLoader != null) {
                    if (adLoader.isCache()) {
                        adLoader.subCacheQuoteCount();
                    }
                    group.logBuffer.append("call deleteAdLoader in CompareGroup.show(); 4 ");
                    group.deleteAndDisconnect(adLoader);
                    group.insertFirstAdLoader2(synWaitLoader);
                    if (!adLoader.isCache()) {
                        group.addLoaderToWorker(group.poolKey, adLoader);
                        group.getWorker().refreshCachePool(group.poolKey);
                    }

                    // In this path the cache-limit statistic is reported even when a replacement
                    // was found.
                    if (AdShowIntervalInterceptor.isIntervalLimited(adLoader)) {
                        AdStatisticsReporter.reportCacheLimit(adLoader.getStatisticsAdBean(), 1);
                    }
                    LogUtils.logd(group.logTag,
                            group.logPrefix + "检测到缓存池的广告，ecpm: " + synWaitLoader.getEcpm() + " 比当前广告ecpm: " + adLoader.getEcpm() + " 高，优先展示缓存的广告");
                } else {
                    if (AdShowIntervalInterceptor.isIntervalLimited(adLoader)) {
                        LogUtils.logw(group.logTag, group.logPrefix + "实时请求，触发展示限制行为，又没找到可用的缓存，回调为失败");
                        AdStatisticsReporter.reportCacheLimit(adLoader.getStatisticsAdBean(), 1);

                        if (!adLoader.isCache()) {
                            group.logBuffer.append("call deleteAdLoader in CompareGroup.show(); 5 ");
                            group.deleteAndDisconnect(adLoader);
                            group.addLoaderToWorker(group.poolKey, adLoader);
                            group.getWorker().refreshCachePool(group.poolKey);
                        } else {
                            LogUtils.logd(group.logTag, group.logPrefix + "修正引用计数，减一");
                            adLoader.subCacheQuoteCount();
                        }
                        group.fromCache = false;

                        IAdListener2 listener = group.listener;
                        if (listener != null) {
                            listener.onAdShowFailed(new ErrorInfo(-500, "实时请求，触发展示限制行为，又没找到可用的缓存，回调为失败"));
                        }
                        return;
                    }
                    LogUtils.logd(group.logTag, group.logPrefix + "继续展示本次实时请求的广告，缓存池没有更高ecpm的广告");
                    synWaitLoader = adLoader;
                }

                // Runs on both outcomes, with the ad about to be shown, the original head and the
                // recall loader.
                BiddingRecallControl.recallBeforeAdShow(synWaitLoader, adLoader, recallLoader);
            }
            // The chosen loader is bound to this layer's context, worker, params, position and
            // listener, and its parent is set before it is shown.
            AdLoader entity = synWaitLoader.toEntity(group.context, group.getWorker(), group.workerParams, group.adPosId, group.listener);
            entity.setParentAdLoaderStratifyGroup(group);
            entity.show(activity, flag);
        } else if (group.nextGroup != null) {
            LogUtils.logi(group.logTag, group.logPrefix + "加载失败，调用下一个AdLoaderStratifyGroup.show");
            // Nothing loaded here, so showing is handed to the next layer.
            group.nextGroup.show2(activity, flag);
        } else {
            LogUtils.logi(group.logTag, group.logPrefix + "加载失败，回调");
            group.fromCache = false;
            String msg;
            int code;
            // Code 509 is used when the worker reports no fill for adPosId. Any other failure is
            // treated as a load timeout with code 500.
            if (group.getWorker().isAdNoFill(group.adPosId)) {
                msg = "没有广告填充";
                code = 509;
            } else {
                msg = "广告源加载超时";
                code = 500;
            }

            IAdListener2 listener = group.listener;
            if (listener != null) {
                listener.onAdShowFailed(new ErrorInfo(code, msg));
            }
        }

    }

    @Override
    public void show2(Activity activity, int flag) {
        showCompare(this, activity, flag);
    }
}
