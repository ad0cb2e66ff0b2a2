/*
 * Once bid prices are in, collects the best eCPM per ad source and waits for the auto-strategy
 * config. It then initialises the host's eCPM segments for the parent group and starts that group.
 * The path is start or the bid-layer timeout, then pause, then a ResultCallback that fires at once
 * if ConfigCache has a config, otherwise when AutoStrategyManager answers. After that come
 * onBidResult, runSerialLoad via AsyncRunner.execute, and resume via AsyncRunner.post. The
 * requesting flag lets this sequence begin at most once per instance. With no parent group, resume
 * falls back to the host's comparison.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.controller.AutoStrategyManager;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.manager.AdSourceManager;
import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AsyncRunner;
import unnamed.CallbackWrapper;
import unnamed.TimeoutResultCallback;

class DynamicBidStrategy implements GroupLifecycle {
    private final AdLoaderContext loaderHost;
    /**
     * Set only by the compareAndSet in pause and never reset here, so a second start or timeout
     * cannot issue a second config wait.
     */
    private final AtomicBoolean requesting;
    private final String logTag;
    private final String logPrefix;

    public DynamicBidStrategy(AdLoaderContext baseAdLoaderGroup) {
        this.loaderHost = baseAdLoaderGroup;
        requesting = new AtomicBoolean(false);
        logTag = loaderHost.logTag;
        logPrefix = loaderHost.logPrefix;
    }

    @Override
    public void start() {
        // loadedFlag is shared with the host, so this begins the serial request only if no other
        // path has already marked the layer loaded.
        if (!loaderHost.loadedFlag) {
            loaderHost.loadedFlag = true;
            LogUtils.logd(logTag,  logPrefix + "全部Bidding拿到价格，开始瀑布流的串行请求");
            pause();
        }
    }

    @Override
    public void stop() {
        // fromCache is true when some loader already loaded; loaders are cleared only when nothing
        // loaded. The comparison then always takes the group-B path, whatever ecpmSortEnabled
        // says.
        AdLoader highestLoaded = loaderHost.findHighestLoaded();
        loaderHost.fromCache = highestLoaded != null;
        if (!loaderHost.fromCache) {
            loaderHost.clearLoaders(true);
        }
        loaderHost.compareGroupBAsync();
    }

    @Override
    public boolean isRunning() {
        // With no parent there is nothing to load next, so the bidding group and waterfall are
        // marked done. An empty host still goes through pause to run the config wait.
        if (loaderHost.parentGroup == null) {
            loaderHost.noBiddingGroup = true;
            loaderHost.waterfallDone = true;
        } else {
            LogUtils.logd(logTag,  logPrefix + "使用动态裁减瀑布流功能，串行加载广告配置");
        }
        if (loaderHost.isEmpty()) {
            LogUtils.logi(logTag,  logPrefix + "当前Bid配置为空，尝试加载下一层");
            pause();
            return false;
        }
        return true;
    }

    @Override
    public Runnable createTask() {
        return this::onBidLayerTimeout;
    }

    private void onBidLayerTimeout() {
        loaderHost.biddingTimedOut = true;
        LogUtils.logi(logTag, logPrefix + "当前Bid层触发【超时】，尝试串行加载下一层");
        pause();
    }
    /**
     * Walks the loader list from firstLoader and keeps only bidding or multilevel loaders. Each
     * gets -1.0 unless it got an S2S price or loaded, and the highest value is kept per source
     * type. Example: two loaders of one source at -1.0 and 12.5 give 12.5.
     */
    private Map<String, Double> collectEcpmBySource() {
        Map<String, Double> ecpmMap = new HashMap<>();
        AdLoader loader = loaderHost.firstLoader;
        while (loader != null) {
            boolean isBiddingLoader = loader.isBiddingMode() || loader.isMultilevelMode();
            if (isBiddingLoader) {
                String sourceType = loader.getSource().getSourceType();
                double ecpm = loader.isBiddingStatusS2sGetPriceSuccess() || loader.loadSucceed ? loader.getEcpmByProperty() : -1.0d;
                if (!ecpmMap.containsKey(sourceType)) {
                    ecpmMap.put(sourceType, ecpm);
                } else if (ecpm > Optional.ofNullable(ecpmMap.get(sourceType)).orElse(-1.0d)) {
                    ecpmMap.put(sourceType, ecpm);
                }
            }
            loader = loader.getNextLoader();
        }
        return ecpmMap;
    }

    @Override
    public void pause() {
        Map ecpmMap = collectEcpmBySource();
        if (!requesting.compareAndSet(false, true)) {
            return;
        }
        ResultCallback<Boolean> resultCallback = result -> onBidResult(ecpmMap, result);
        CallbackWrapper<Boolean> callbackWrapper = new CallbackWrapper<>(resultCallback);
        TimeoutResultCallback<Boolean> callback = new TimeoutResultCallback<>(callbackWrapper, 60, Boolean.FALSE);
        // With a cached config the callback fires synchronously on the caller's thread.
        if (ConfigCache.hasAutoStrategyConfig()) {
            callback.onResult(true);
        } else {
            // The timeout hook unregisters the callback so AutoStrategyManager does not keep a
            // listener that has already given up.
            callback.setOnTimeout(() -> AutoStrategyManager.getInstance().removeResultListener(callback));
            AutoStrategyManager.getInstance().addResultListener(callback);
        }
    }

    @Override
    public void resume() {
        // A parent group starts loading directly; without one, this layer is last and the host
        // compares what it has, with fromCache cleared.
        AdLoaderStratifyGroup parent = loaderHost.parentGroup;
        if (parent != null) {
            parent.startLoad();
        } else {
            LogUtils.logi(logTag, this.logPrefix + "当前分层为最后分层，无下一分层");
            loaderHost.fromCache = false;
            if (loaderHost.ecpmSortEnabled ) {
                loaderHost.compareGroupBAsync();
            } else {
                loaderHost.compareGroupAsync();
            }
        }
    }
    /**
     * The Boolean is not consulted: the serial load runs the same way whether the config arrived
     * or the wait ended.
     */
    private void onBidResult(Map ecpmMap, Boolean allow) {
        LogUtils.logi(logTag, logPrefix + "开始串行请求下一层");
        AsyncRunner.execute(() -> runSerialLoad(ecpmMap));
    }

    private void runSerialLoad(Map ecpmMap) {
        // Tells the worker whether the strategy is enabled for strategyId. The segments are then
        // built from the collected eCPMs before resume is posted.
        notifyLoadState(AdSourceManager.isStrategyEnabled(loaderHost.strategyId));
        loaderHost.initEcpmSegments(ecpmMap, loaderHost.parentGroup);
        AsyncRunner.post(this::resume);
    }

    private void notifyLoadState(boolean hasConfig) {
        // The worker may be absent, in which case the auto-config state is simply not recorded.
        if (loaderHost.getWorker() != null) {
            loaderHost.getWorker().setHasAutoConfig2(loaderHost.adPosId, hasConfig);
        }
    }
}
