/*
 * Bidding-tier ad group that decides which loader to show when a real-time bid result competes
 * with ads held in the worker's cache pool. isReady and show2 both read the head loader through
 * getLoader. When that loader was already shown or has expired, they swap in a replacement from
 * the fallback list or the pool before going on. show2 then asks the base class for a higher-eCPM
 * pooled ad, puts whichever real-time loader loses back into the pool under poolKey, and turns the
 * winner into an entity that it shows. deleteAndDisconnect is paired with insertFirstAdLoader2 so
 * the chosen loader sits at the head of this group.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.AdStatisticsReporter;

public class BiddingAdLoaderStratifyGroup extends AdLoaderContext {

    @Override
    protected void mergeLoaders(AdLoader cacheLoader, AdLoader realTimeLoader) {
        if (realTimeLoader != null) {
            if (realTimeLoader.getParentAdLoaderStratifyGroup() != null) {
                logBuffer.append("call deleteAdLoader in BiddingGroup.biddingEcpmMoreThanTheCompare() 1; ");
                realTimeLoader.getParentAdLoaderStratifyGroup().deleteAndDisconnect(realTimeLoader);
            }

            if (!realTimeLoader.isCache()) {
                addLoaderToWorker(poolKey, realTimeLoader);
            }
        }

        if (!cacheLoader.isCache()) {
            logBuffer.append("call deleteAdLoader in BiddingGroup.biddingEcpmMoreThanTheCompare() 2; ");
            deleteAndDisconnect(cacheLoader);
            addLoaderToWorker(poolKey, cacheLoader);
            insertFirstAdLoader2(cacheLoader);
        }
    }


    public BiddingAdLoaderStratifyGroup(ParameterAdLoaderStratifyGroup pLoader) {
        super(pLoader);
        // The prefix tags each log line with scene, strategy ID and tier, so lines from several
        // groups can be told apart.
        logPrefix = "广告组[" + this.sceneId + "]" + "，策略ID[" + pLoader.getStgId() + "]" + ",分层[" + this.positionType + "]，[竞价ECPM]：";
    }


    @Override
    public boolean isReady() {
        AdLoader showLoader = getLoader();
        if (showLoader != null) {
            if (showLoader.isCache() || showLoader.isVADPosIdRequest() || showLoader.isHighEcpmPoolCache()) {
                if (showLoader.isHasTransferShow()) {
                    // 从缓存中拿到的广告已经展示过,重新从pool中获取
                    AdLoader tmpLoader = super.pickLoader(showLoader.isHighEcpmPoolCache());
                    if (tmpLoader != null) {
                        LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + tmpLoader.getPositionId(), requested);
                        logBuffer.append("call deleteAdLoader in BiddingGroup.isReady(); ");
                        deleteAndDisconnect(showLoader);
                        insertFirstAdLoader2(tmpLoader);
                        return isReady();
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 展示广告
     *
     * @param activity 上下文
     */
    @Override
    public void show2(Activity activity, int tabIndex) {
        LogUtils.logi(logTag, logPrefix + "调用show",requested);
        AdLoader showLoader = getLoader();
        // The first entry of loaderList is the fallback candidate; it stays null when the list is
        // empty.
        AdLoader tmpLoader = null;
        {
            // 超时列表中的首个广告作为备选
            if(loaderList.size() > 0){
                tmpLoader = loaderList.get(0);
            }
        }


        if (showLoader != null) {
            showLoader.setParentAdLoaderStratifyGroup(this);
            LogUtils.logi(logTag, logPrefix + "加载成功，调用AdLoader.show",requested);
            boolean f1 = showLoader.isHasTransferShow();
            boolean f2 = CachedAdEntry.isCacheExpired(showLoader);

            // An ad that was already shown or has expired cannot be shown. The fallback is
            // preferred; otherwise the head is dropped and the pool is queried, and a fetch that
            // returns the same loader is rejected so the recursion below cannot loop on it.
            if (f1 || f2) {
                String msg = (f1 ? "该广告位已经展示过了" : "该广告位已经过期了");
                LogUtils.logi(logTag, logPrefix + msg + "，" + showLoader.getPositionId(), requested);

                if (tmpLoader != null) {
                    LogUtils.logi(logTag, logPrefix + "从超时列表获取Bidding广告成功，" + tmpLoader.getPositionId(), requested);
                } else {
                    deleteAndDisconnect(showLoader);
                    tmpLoader = super.fetchLoader(showLoader.isHighEcpmPoolCache(), true);
                    if(tmpLoader == showLoader){
                        tmpLoader = null;
                    }
                    if (tmpLoader != null) {
                        LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + tmpLoader.getPositionId(), requested);
                    }
                }

                // After the replacement moves to the head, show2 recurses so the new loader passes
                // the same expiry and pool checks. With nothing to swap in, failure 503 is
                // reported with the reason text.
                if (tmpLoader != null) {
                    logBuffer.append("call deleteAdLoader in CacheGroup.show() 1; ");
                    deleteAdLoader2(showLoader,false);
                    insertFirstAdLoader2(tmpLoader);
                    show2(activity, tabIndex);
                } else {
                    LogUtils.logi(logTag, logPrefix + "获取不到缓存的AdLoader返回展示失败",requested);
                    showLoader.showFailStat("503-" + msg);
                    notifyShowFailed(new ErrorInfo(503, msg));
                }
                return;
            } else {
                LogUtils.logd(logTag, logPrefix + "展示本次[Bidding组]的广告，尝试从缓存池拿更高ecpm的广告 " + showLoader.getPositionId());
            }

            AdLoader finalLoader;
            // hasLimit is taken from the head loader before any pool swap and is passed to the
            // pool lookup.
            boolean hasLimit = AdShowIntervalInterceptor.hasIntervalLimit(showLoader);
            if(!this.ecpmSortEnabled){
                // Without eCPM sorting, the fallback becomes the head when compareLoaders(head,
                // fallback) returns a negative value.
                if (compareLoaders(showLoader, tmpLoader) < 0) {
                    logBuffer.append("call deleteAdLoader in CacheGroup.show() 2; ");
                    deleteAndDisconnect(tmpLoader);
                    insertFirstAdLoader2(tmpLoader);
                    showLoader = tmpLoader;
                }

                // A non-null result is a pooled ad that beats showLoader. A cached showLoader
                // releases its pool reference count, the winner takes the head, and a real-time
                // showLoader is returned to the pool and saved.
                finalLoader = buildLoader(showLoader, hasLimit);
                if (finalLoader != null) {
                    if (showLoader.isCache()) {
                        showLoader.subCacheQuoteCount();
                    }

                    logBuffer.append("call deleteAdLoader in CacheGroup.show() 3; ");
                    deleteAndDisconnect(showLoader);
                    insertFirstAdLoader2(finalLoader);
                    if (!showLoader.isCache()) {
                        addLoaderToWorker(poolKey, showLoader);
                        getWorker().saveToPool(poolKey);
                    }
                    LogUtils.logd(logTag, logPrefix + "检测到缓存池的广告，ecpm: " + finalLoader.getEcpm() + " 比当前广告ecpm: " + showLoader.getEcpm() + " 高，优先展示缓存的广告");
                } else {
                    // No better pooled ad was found. If the show interval blocks showLoader, the
                    // limit is reported, the loader goes back to the pool or releases its cache
                    // reference, and the show fails with -500.
                    if (AdShowIntervalInterceptor.isIntervalLimited(showLoader)) {
                        LogUtils.logw(logTag, logPrefix + "竟价组 触发展示限制行为，又没找到可用的缓存，回调为失败");
                        this.fromCache = false;

                        // 上报一波
                        AdStatisticsReporter.reportCacheLimit(showLoader.getStatisticsAdBean(), 1);

                        if (!showLoader.isCache()) {
                            super.addLoaderToWorker(poolKey, showLoader);
                            super.getWorker().saveToPool(poolKey);
                        } else {
                            LogUtils.logd(logTag, logPrefix + "修正引用计数，减一");
                            showLoader.subCacheQuoteCount();
                        }

                        IAdListener2 lis = this.listener;
                        if (lis != null) {
                            lis.onAdShowFailed(new ErrorInfo(-500, "竟价组 触发展示限制行为，又没找到可用的缓存，回调为失败"));
                        }
                        return;
                    }

                    LogUtils.logd(logTag, logPrefix + "继续展示本次实时请求的广告，缓存池没有更高ecpm的广告");

                    finalLoader = showLoader;
                }
            } else {
                // With eCPM sorting, the base class returns the winner in slot 0 and the loader it
                // beat in slot 1. A null slot 0 means showLoader itself is shown unless it is
                // interval-limited.
                final AdLoader[] loaders = super.buildLoaderArray(showLoader, hasLimit);

                finalLoader = loaders[0];

                final AdLoader beatLoader = loaders[1];
                if (finalLoader != null) {
                    if (showLoader.isCache()) {
                        showLoader.subCacheQuoteCount();
                    }

                    logBuffer.append("call deleteAdLoader in CacheGroup.show() 4; ");
                    deleteAndDisconnect(showLoader);
                    insertFirstAdLoader2(finalLoader);
                    if (!showLoader.isCache()) {
                        super.addLoaderToWorker(poolKey, showLoader);
                        super.getWorker().saveToPool(poolKey);
                    }

                    // Here the limit is only reported, because a pooled ad is shown in place of
                    // the blocked one.
                    if (AdShowIntervalInterceptor.isIntervalLimited(showLoader)) {
                        AdStatisticsReporter.reportCacheLimit(showLoader.getStatisticsAdBean(), 1);
                    }

                    LogUtils.logd(logTag, logPrefix + "检测到缓存池的广告，ecpm: " + finalLoader.getEcpm() + " 比当前广告ecpm: " + showLoader.getEcpm() + " 高，优先展示缓存的广告");
                } else {
                    if (AdShowIntervalInterceptor.isIntervalLimited(showLoader)) {
                        LogUtils.logw(logTag, logPrefix + "竟价组 触发展示限制行为，又没找到可用的缓存，回调为失败");
                        this.fromCache = false;

                        // 上报一波
                        AdStatisticsReporter.reportCacheLimit(showLoader.getStatisticsAdBean(), 1);

                        if (!showLoader.isCache()) {
                            super.addLoaderToWorker(poolKey, showLoader);
                            super.getWorker().saveToPool(poolKey);
                        } else {
                            LogUtils.logd(logTag, logPrefix + "修正引用计数，减一");
                            showLoader.subCacheQuoteCount();
                        }

                        IAdListener2 lis = this.listener;
                        if (lis != null) {
                            lis.onAdShowFailed(new ErrorInfo(-500, "竟价组 触发展示限制行为，又没找到可用的缓存，回调为失败"));
                        }
                        return;
                    }

                    LogUtils.logd(logTag, logPrefix + "继续展示本次实时请求的广告，缓存池没有更高ecpm的广告");
                    finalLoader = showLoader;
                }

                // The bidding outcome is reported with the final winner, the original head and the
                // beaten loader, whichever path chose the winner.
                BiddingResultNotifier.notifyResult(finalLoader, showLoader, beatLoader);
            }

            // The chosen loader becomes a showable entity bound to this group's context, worker,
            // params, position and listener, and is parented here before show.
            AdLoader entity = finalLoader.toEntity(context, getWorker(), workerParams, adPosId, listener);
            entity.setParentAdLoaderStratifyGroup(this);
            entity.show(activity, tabIndex);
        } else {
            LogUtils.logi(logTag, logPrefix + "加载失败，回调",requested);
            fromCache = false;
            int code = 500;
            String msg = "广告源加载超时";
            // The failure code separates a load timeout (500) from a unit the worker did request
            // but that got no fill (509).
            if (getWorker().isUnitRequested(adPosId)) {
                code = 509;
                msg = "没有广告填充";
            }
            notifyShowFailed(new ErrorInfo(code, msg));
        }
    }
}
