/*
 * Wraps one already-loaded ad loader as a stratify group that requests nothing and serves the
 * cached ad instead. create attaches the loader, and startLoad replays its stored result
 * asynchronously through onLoaderSucceed and handleLoadResult. That step sets fromCache and posts
 * the loaded or failed callback to the listener on the main thread, and fromCache then gates
 * findLoader and show2. isReady and show2 replace entries that were already shown or have expired
 * with fresh ones from the worker's pool. show2 may also swap in a higher-eCPM pooled loader
 * before turning the chosen loader into an entity and showing it.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;

public class CacheGroup extends AdLoaderStratifyGroup {

    public CacheGroup(ParameterAdLoaderStratifyGroup parameters) {
        super(parameters);
        String tipModel;
        if (StrategyConfig.isSharedVadLoadMode(worker)) {
            tipModel = "[共享虚拟位加载模式]";
        } else {
            tipModel = "[纯缓存加载模式]";
        }
        logPrefix = "广告组[" + sceneId + "]，策略ID[" + parameters.getStgId() + "],分层[" + positionType + "]，" + tipModel + "：";
    }


    /**
     * Makes the given loader the group's only member. A loader whose parent group is already a
     * CacheGroup keeps that parent and is not detached. Any other loader is detached from its
     * current group, set as first and last again after detaching, and re-parented to this group.
     */
    private void addCacheLoader(AdLoader cacheAdLoader) {
        firstLoader = cacheAdLoader;
        lastLoader = cacheAdLoader;
        if (cacheAdLoader.getParentAdLoaderStratifyGroup() != null && cacheAdLoader.getParentAdLoaderStratifyGroup() instanceof CacheGroup) {
            // 如果缓存来自CacheGroup，则使用同一个CacheGroup
            return;
        }
        logBuffer.append("call deleteAdLoader in CacheGroup.addCacheAdLoader(); ");
        deleteAndDisconnect(cacheAdLoader);
        firstLoader = cacheAdLoader;
        lastLoader = cacheAdLoader;
        cacheAdLoader.setParentAdLoaderStratifyGroup(this);
    }

    @Override
    protected void onLoaderFailed(AdLoader cacheLoader) {
        LogUtils.logi(logTag, logPrefix + "子位置[" + cacheLoader.getIndex() + "]，" + cacheLoader.getPositionId() + " 加载失败", requested);
        handleLoadResult(cacheLoader);
    }

    @Override
    protected void onLoaderSucceed(AdLoader cacheLoader) {
        // A null loader produces no callback at all.
        if (cacheLoader == null) {
            return;
        }
        LogUtils.logi(logTag, logPrefix + "子位置[" + cacheLoader.getIndex() + "]，" + cacheLoader.getPositionId() + " 加载成功", requested);
        handleLoadResult(cacheLoader);
    }

    private void handleLoadResult(AdLoader cacheLoader) {
        // An empty group returns without notifying the listener, so neither the loaded nor the
        // failed callback fires.
        if (isEmpty()) {
            return;
        }
        // The loader's own success flag decides the outcome and sets fromCache, which later gates
        // findLoader and show2. Both listener callbacks are posted to the main thread.
        if (cacheLoader.loadSucceed) {
            fromCache = true;
            String cacheEcpm = "";
            AdLoader adLoader = getLoader();
            if (adLoader != null) {
                cacheEcpm = "广告[" + adLoader.getSceneAdId() + ", " + adLoader.getPositionId() + ", " + adLoader.getEcpmByProperty() + "]";
            }
            LogUtils.logi(logTag, logPrefix + "子位置[" + cacheLoader.getIndex() + "]，" + cacheLoader.getPositionId() + " 回调加载成功，id是： " + cacheLoader.getPositionId(), requested);
            LogUtils.logi(logTag, logPrefix + "回调有填充, " + cacheEcpm, requested);
            AsyncRunner.runOnMain(this::notifyAdLoaded);
        } else {
            fromCache = false;
            AsyncRunner.runOnMain(this::notifyAdFailed);
        }
    }

    private void notifyAdLoaded() {
        LogUtils.logi(logTag, logPrefix + "回调有填充，触发监听", requested);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void notifyAdFailed() {
        if (listener != null) {
            listener.onAdFailed("无广告");
        }
    }

    private void notifyCachedLoaded() {
        // Routes the first loader through the success path even though nothing was freshly loaded.
        // handleLoadResult still reads its loadSucceed flag, so a failed cache entry ends in
        // onAdFailed.
        onLoaderSucceed(firstLoader);
    }

    @Override
    protected void prepareLoad() {

    }

    /**
     * 查找缓存广告
     *
     * @param needCache 设置为TRUE，将可用广告绑定到缓存，否则只负责查找
     */
    @Override
    public AdLoader findLoader(boolean needCache) {
        // Results are returned only after a successful cache callback. With a first loader
        // present, its succeeded loader is returned. Otherwise, when needCache is true, a loader
        // is taken from the regular (not high-value) pool, placed first and returned through
        // getLoader.
        if (fromCache) {
            if (firstLoader != null) {
                return firstLoader.getSucceedLoader();
            } else if (needCache) {
                AdLoader cache = pickLoader(false);
                if (cache != null) {
                    LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + cache.getPositionId(), requested);
                    insertFirstAdLoader2(cache);
                    return getLoader();
                }
            }
        }
        return null;
    }

    /**
     * 虚拟位和VAD是否可用
     */
    @Override
    public boolean isReady() {
        AdLoader firstLoader = getLoader();
        if (firstLoader != null) {
            // Only cache, virtual-position and high-value pool loaders are checked for a prior
            // show; any other first loader counts as ready.
            if (firstLoader.isCache() || firstLoader.isVADPosIdRequest() || firstLoader.isHighEcpmPoolCache()) {
                if (firstLoader.isHasTransferShow()) {
                    boolean isHighCache = firstLoader.isHighEcpmPoolCache();
                    // A shown entry is replaced from the same kind of pool and the check recurses
                    // on the replacement. Recursion ends when the pool yields nothing or an
                    // unshown loader.
                    AdLoader cache = pickLoader(isHighCache);
                    if (cache != null) {
                        LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + cache.getPositionId(), requested);
                        logBuffer.append("call deleteAdLoader in CacheGroup.isReady(); ");
                        deleteAndDisconnect(firstLoader);
                        insertFirstAdLoader2(cache);
                        return isReady();
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用缓存的AdLoader
     */
    @Override
    public void startLoad() {
        if (isEmpty()) {
            return;
        }
        LogUtils.logi(logTag, logPrefix + "从缓存获取成功，" + firstLoader.getPositionId());
        // The cache callback runs off the calling thread and reaches the listener on the main
        // thread through handleLoadResult.
        AsyncRunner.runAsync(this::notifyCachedLoaded, false);
    }


    /**
     * 虚拟位和VAD的回调虚拟位ID的展示逻辑，展示缓存广告的逻辑
     */
    @Override
    public void show2(Activity activity, int index) {
        LogUtils.logi(logTag, logPrefix + "调用show", requested);
        if (fromCache) {
            AdLoader cache = getLoader();
            // With no loader, a virtual-position request still in flight reports 506 straight to
            // the listener. Without a listener, or when nothing is loading, it falls through to
            // the 509 no-fill failure.
            if (cache == null) {
                if (getWorker() != null && getWorker().isVadLoading()) {
                    // 发起请求中
                    if (listener != null) {
                        listener.onAdShowFailed(new ErrorInfo(506, "该虚拟位广告正在加载中"));
                        return;
                    }
                }
                LogUtils.logi(logTag, logPrefix + "加载失败，回调", requested);
                notifyShowFailed(new ErrorInfo(509, "没有广告填充"));
                return;
            }
            cache.setParentAdLoaderStratifyGroup(this);
            LogUtils.logi(logTag, logPrefix + "加载成功，调用AdLoader.show", requested);
            //查看是否过期
            boolean isTransfer = cache.isHasTransferShow();
            boolean isExpired = CachedAdEntry.isCacheExpired(cache);
            // A shown or expired loader is detached and a replacement is fetched from the same
            // kind of pool. A fetch that returns the same object is treated as none, so show2
            // never recurses on the entry it just dropped.
            if (isTransfer || isExpired) {
                String msg;
                if (isTransfer) {
                    msg = "该广告位已经展示过了";
                } else {
                    msg = "该广告位已经过期了";
                }
                LogUtils.logi(logTag, logPrefix + msg + "，" + cache.getPositionId(), requested);
                //将展示过的删掉
                deleteAndDisconnect(cache);
                //再读取展示一次
                AdLoader cacheLoader = fetchLoader(cache.isHighEcpmPoolCache(), true);
                if (cacheLoader == cache) {
                    cacheLoader = null;
                }
                //判断是否获取到新的缓存
                if (cacheLoader != null) {
                    LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + cacheLoader.getPositionId(), requested);
                    logBuffer.append("call deleteAdLoader in CacheGroup.show(); 1 ");
                    deleteAdLoader2(cache, false);
                    insertFirstAdLoader2(cacheLoader);
                    show2(activity, index);
                } else {
                    LogUtils.logi(logTag, logPrefix + "获取不到缓存的AdLoader返回展示失败", requested);
                    // Failure reports 506 while a virtual-position load is running and a listener
                    // exists; otherwise it reports 503 with the shown or expired reason. Both
                    // cases are recorded on the dropped loader.
                    if (getWorker() != null && getWorker().isVadLoading() && listener != null) {
                        cache.showFailStat("506-该虚拟位广告正在加载中");
                        listener.onAdShowFailed(new ErrorInfo(506, "该虚拟位广告正在加载中"));
                        return;
                    }
                    cache.showFailStat("503-" + msg);
                    notifyShowFailed(new ErrorInfo(503, msg));
                }
                return;
            }
            LogUtils.logd(logTag, logPrefix + "展示本次[纯缓存]的广告，尝试从缓存池拿更高ecpm的广告 " + cache.getPositionId());
            AdLoader loader;
            // Before showing, the pool is searched for a higher-eCPM loader to show instead. When
            // one is found, the current loader is detached and the replacement placed first. A
            // cache loader gives back its reference count, while a non-cache loader is moved into
            // the pool under poolKey and the worker is notified.
            boolean isIntervalLimited = AdShowIntervalInterceptor.hasIntervalLimit(cache);
            if (!ecpmSortEnabled) {
                loader = buildLoader(cache, isIntervalLimited);
                if (loader != null) {
                    if (cache.isCache()) {
                        cache.subCacheQuoteCount();
                    }
                    logBuffer.append("call deleteAdLoader in CacheGroup.show(); 2 ");
                    deleteAndDisconnect(cache);
                    insertFirstAdLoader2(loader);
                    if (!cache.isCache()) {
                        addLoaderToWorker(poolKey, cache);
                        getWorker().notifyCacheAdded(poolKey);
                    }
                    LogUtils.logd(logTag, logPrefix + "检测到缓存池的广告，ecpm: " + loader.getEcpm() + " 比当前广告ecpm: " + cache.getEcpm() + " 高，优先展示缓存的广告");
                } else {
                    // With no replacement, an interval-limited loader may not be shown: its cache
                    // reference is released, the limit is reported, fromCache is cleared and -500
                    // is sent to the listener. Otherwise the current loader is shown.
                    if (AdShowIntervalInterceptor.isIntervalLimited(cache)) {
                        // 没有找到可用缓存，并且不允许实时加载，直接回调失败
                        LogUtils.logw(logTag, logPrefix + "纯缓存触发展示限制行为，又没找到可用的缓存，回调为失败 ");
                        if (cache.isCache()) {
                            LogUtils.logd(logTag, logPrefix + "修正引用计数，减一");
                            cache.subCacheQuoteCount();
                        }
                        AdStatisticsReporter.reportCacheLimit(cache.getStatisticsAdBean(), 1);
                        fromCache = false;
                        if (listener != null) {
                            listener.onAdShowFailed(new ErrorInfo(-500, "纯缓存触发展示限制行为，又没找到可用的缓存，回调为失败 "));
                        }
                        return;
                    } else {
                        LogUtils.logd(logTag, logPrefix + "继续展示本次实时请求的广告，缓存池没有更高ecpm的广告");
                        loader = cache;
                    }
                }
            } else {
                // The sorted path also returns a lower cache entry in slot 1, which goes with the
                // chosen and original loaders to the recall step before showing. Here the limit is
                // reported even when a replacement was found.
                AdLoader[] result = buildLoaderArray(cache, isIntervalLimited);
                loader = result[0];
                AdLoader lowCache = result[1];
                if (loader != null) {
                    if (cache.isCache()) {
                        // In ecpm-sort mode the displaced cache loader's reference is always
                        // released here, as in the non-sorted branch.
                        cache.subCacheQuoteCount();
                    }
                    logBuffer.append("call deleteAdLoader in CacheGroup.show(); 3 ");
                    deleteAndDisconnect(cache);
                    insertFirstAdLoader2(loader);
                    if (!cache.isCache()) {
                        addLoaderToWorker(poolKey, cache);
                        getWorker().notifyCacheAdded(poolKey);
                    }
                    if (AdShowIntervalInterceptor.isIntervalLimited(cache)) {
                        AdStatisticsReporter.reportCacheLimit(cache.getStatisticsAdBean(), 1);
                    }
                    LogUtils.logd(logTag, logPrefix + "检测到缓存池的广告，ecpm: " + loader.getEcpm() + " 比当前广告ecpm: " + cache.getEcpm() + " 高，优先展示缓存的广告");
                } else {
                    if (AdShowIntervalInterceptor.isIntervalLimited(cache)) {
                        LogUtils.logw(logTag, logPrefix + "纯缓存触发展示限制行为，又没找到可用的缓存，回调为失败 ");
                        // 没有找到可用缓存，并且不允许实时加载，直接回调失败
                        if (cache.isCache()) {
                            LogUtils.logd(logTag, logPrefix + "修正引用计数，减一");
                            cache.subCacheQuoteCount();
                        }
                        AdStatisticsReporter.reportCacheLimit(cache.getStatisticsAdBean(), 1);
                        fromCache = false;
                        if (listener != null) {
                            listener.onAdShowFailed(new ErrorInfo(-500, "纯缓存触发展示限制行为，又没找到可用的缓存，回调为失败 "));
                        }
                        return;
                    } else {
                        LogUtils.logd(logTag, logPrefix + "继续展示本次实时请求的广告，缓存池没有更高ecpm的广告");
                        loader = cache;
                    }
                }
                BiddingRecallControl.recallBeforeAdShow(loader, cache, lowCache);
            }
            // The chosen loader is turned into a showable entity bound to this group's context,
            // worker and listener. It is parented to this group so its callbacks come back here.
            AdLoader loaderEntity = loader.toEntity(context, getWorker(), workerParams, adPosId, listener);
            loaderEntity.setParentAdLoaderStratifyGroup(this);
            loaderEntity.show(activity, index);
        } else {
            //缓存错误回调加载失败
            LogUtils.logi(logTag, logPrefix + "加载失败", requested);
            notifyShowFailed(new ErrorInfo(-500, "加载失败"));
        }
    }

    @Override
    protected void triggerFallbackUnit() {
        //这家不需要兜底
    }

    /**
     * 创建，添加缓存到AdLoader
     */
    public static CacheGroup create(ParameterAdLoaderStratifyGroup parameters, AdLoader cacheAdLoader) {
        // Attaches the cache loader right after construction, so the group starts with that loader
        // as both its first and last member.
        CacheGroup cacheAdLoaderGroup = new CacheGroup(parameters);
        cacheAdLoaderGroup.addCacheLoader(cacheAdLoader);
        return cacheAdLoaderGroup;
    }
}
