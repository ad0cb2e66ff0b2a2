/*
 * Sends the per-source best eCPMs of a bidding layer in a config request. If a usable waterfall
 * config returns in time, it sets up the parent AdLoaderChain with it and starts it. pause sends
 * the request once and posts timeoutTask on mainHandler after BID_TIMEOUT_MS. onConfigLoaded and
 * onLoadFailed both cancel that task. Failures report a statistics bean and call resume, which
 * without configReady falls back to the host's comparison. This class is also the request's
 * AdConfigListener.
 */
package com.xm.ark.adcore.ad.loader;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.xm.ark.adcore.ad.controller.AdConfigRequester;
import com.xm.ark.adcore.ad.controller.AdRequestParams;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.AdConfigListener;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdStatisticsReporter;

class RealtimeBidStrategy implements GroupLifecycle, AdConfigListener {
    /**
     * One budget covers both the config request timeout and what is left for the chain afterwards.
     */
    private static final int BID_TIMEOUT_MS = 5000;
    private final AdLoaderContext loaderHost;
    private final AtomicBoolean requesting;
    /**
     * True only after a non-empty config arrived and the parent was an AdLoaderChain; resume
     * starts the parent only when this is set.
     */
    private volatile boolean configReady;
    private volatile boolean timedOut;
    private final String logTag;
    private final AdWorker adWorker;
    private String logPrefix;
    private long requestStartTime;
    private final Runnable timeoutTask;

    public RealtimeBidStrategy(AdLoaderContext baseAdLoaderGroup) {
        this.loaderHost = baseAdLoaderGroup;
        this.logTag = baseAdLoaderGroup.logTag;
        this.adWorker = baseAdLoaderGroup.worker;
        requesting = new AtomicBoolean(false);
        timedOut = false;
        timeoutTask = this::onTimeout;
    }

    /**
     * onLoadFailed runs before timedOut is set, so the timeout still reports and resumes once.
     * Afterwards timedOut makes a late onConfigLoaded return early and a late onLoadFailed skip
     * reporting and resuming.
     */
    private void onTimeout() {
        onLoadFailed(500 ,"BID算法策略获取瀑布流超时");
        timedOut = true;
    }

    private void onBidLayerTimeout() {
        loaderHost.biddingTimedOut = true;
        LogUtils.logi(logTag, logPrefix + "当前Bid层触发【超时】，尝试串行加载下一层");
        pause();
    }

    /**
     * Tells the host that no further bidding or waterfall layer will come from this strategy.
     */
    private void markBidUnavailable() {
        loaderHost.noBiddingGroup = true;
        loaderHost.waterfallDone = true;
    }

    private String toJsonString(Map<?, ?> map) {
        if (map == null) {
            return "";
        }
        // Serialises the map only when logging is on, so the JSON cost is paid just for the log
        // line.
        if (LogUtils.isLogEnable()) {
            return JSON.toJSONString(map);
        }
        return "";
    }

    @Override public void onLoadFailed(int code, String errMsg) {
        LogUtils.logd(logTag,  logPrefix + "获取瀑布流配置，失败：" + code + "-" + errMsg);
        loaderHost.mainHandler.removeCallbacks(timeoutTask);
        // Reporting and resume happen only if the timeout has not already handled the failure and
        // the worker is still alive. With a destroyed worker, nothing here resumes the host.
        if (!timedOut && adWorker != null && !adWorker.isDestroyed()) {
            long finishRequestTime = SystemClock.uptimeMillis();
            StatisticsAdBean avgNetworkECPMSort = new StatisticsAdBean();
            avgNetworkECPMSort.setTargetAdWorkerHashCode(adWorker.hashCode());
            avgNetworkECPMSort.setSessionId(loaderHost.adPosId);
            avgNetworkECPMSort.setAdPosId(adWorker.getAdPosId());
            avgNetworkECPMSort.setStartRequestTime(requestStartTime);
            avgNetworkECPMSort.setFinishRequestTime(finishRequestTime);
            avgNetworkECPMSort.setStgType("1");
            avgNetworkECPMSort.setConfigResultCode(code);
            avgNetworkECPMSort.setConfigResultMessage(errMsg);
            avgNetworkECPMSort.setAdError("算法实时bid二次请求");
            avgNetworkECPMSort.setLoadMode(adWorker.getLoadMode());
            avgNetworkECPMSort.setAutoStrategyType(4);
            AdStatisticsReporter.reportConfigRequest(avgNetworkECPMSort);
            resume();
        }
    }

    @Override
    public void start() {
        if (!loaderHost.loadedFlag) {
            loaderHost.loadedFlag = true;
            LogUtils.logd(logTag,  logPrefix + "全部Bidding拿到价格，开始瀑布流的串行请求");
            pause();
        }
    }

    @Override public void onConfigLoaded(PositionConfigBean positionConfigBean) {
        LogUtils.logd(logTag, logPrefix + "获取瀑布流配置，收到返回信息");
        loaderHost.mainHandler.removeCallbacks(timeoutTask);
        if (timedOut) {
            LogUtils.logd(logTag, logPrefix + "获取瀑布流配置成功，但已超时，跳过");
            return;
        }
        // A response without any ad config is handled like a failure, code -500.
        if (positionConfigBean == null || positionConfigBean.getAdConfig() == null || positionConfigBean.getAdConfig().size() == 0) {
            LogUtils.logd(logTag,  logPrefix + "获取瀑布流配置成功，但没有返回瀑布流配置信息，当作失败来处理");
            onLoadFailed(-500,"BID算法策略没有下发瀑布流配置");
            return;
        }
        // The cast below needs an AdLoaderChain parent. Any other parent, including null since
        // instanceof is false for it, is routed to failure.
        if (!(loaderHost.parentGroup instanceof AdLoaderChain)) {
            LogUtils.logd(logTag, logPrefix + "获取瀑布流配置成功，但构建异常，没有使用实时Bid算法策略组");
            onLoadFailed(-500,"BID算法策略不能使用普通瀑布流组");
            return;
        }
        LogUtils.logd(logTag, logPrefix + "获取瀑布流配置，解析成功");
        configReady = true;
        AdLoaderChain loaderChain = (AdLoaderChain) loaderHost.parentGroup;
        // The chain's timeout is set to what remains of the bid timeout after the config request,
        // measured from requestStartTime.
        long elapsedMillis = SystemClock.uptimeMillis() - requestStartTime;
        // Example: if the config came back after 1200 ms, the chain gets 5000 - 1200 = 3800 ms.
        loaderChain.setTimeoutMillis(BID_TIMEOUT_MS - elapsedMillis);
        loaderChain.startWithConfig(positionConfigBean);
        resume();
    }

    @Override public void stop() {
        // Same handling as the dynamic strategy: fromCache is true when a loader already loaded,
        // and loaders are cleared only otherwise. The comparison always takes the group-B path.
        AdLoader highestLoaded = loaderHost.findHighestLoaded();
        loaderHost.fromCache = highestLoaded != null;
        if (!loaderHost.fromCache) {
            loaderHost.clearLoaders(true);
        }
        loaderHost.compareGroupBAsync();
    }

    @Override
    public boolean isRunning() {
        // logPrefix is taken from the host here, so logs written before the first isRunning call
        // lack the prefix.
        logPrefix = loaderHost.logPrefix;
        if (loaderHost.parentGroup == null) {
            markBidUnavailable();
        }
        LogUtils.logd(logTag,  logPrefix + "使用Bid实时算法策略，串行加载广告配置");
        // An empty host goes straight to resume. configReady is still false there, so the host
        // compares at once instead of requesting a config.
        if (loaderHost.isEmpty()) {
            LogUtils.logi(logTag,  logPrefix + "当前Bid配置为空，尝试加载下一层");
            markBidUnavailable();
            resume();
            return false;
        }
        return true;
    }

    @Override
    public Runnable createTask() {
        return this::onBidLayerTimeout;
    }

    /**
     * Best eCPM per source type over bidding and multilevel loaders, with -1.0 for those without a
     * price or load. This map becomes the request's ecpm parameter.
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

    private boolean isConfigReady() {
        return configReady;
    }
    @Override
    public void pause() {
        // Only the first call sends the request and arms the timeout; later starts or layer
        // timeouts return here.
        if (!requesting.compareAndSet(false, true)) {
            return;
        }
        requestRealtimeBid(collectEcpmBySource(), this);
        loaderHost.mainHandler.postDelayed(timeoutTask, BID_TIMEOUT_MS);
    }

    @Override
    public void resume() {
        // The parent starts only with a valid config. Otherwise it logs whether the config is
        // missing or this is the last layer, marks bidding unavailable and compares.
        if (loaderHost.parentGroup != null && isConfigReady()) {
            LogUtils.logd(logTag,  logPrefix + "开始执行瀑布流填充逻辑");
            loaderHost.parentGroup.startLoad();
        } else {
            if (!isConfigReady()) {
                LogUtils.logi(logTag,  logPrefix + "没有拿到有效的瀑布流配置");
            } else {
                LogUtils.logi(logTag,  logPrefix + "当前分层为最后分层，无下一分层");
            }
            loaderHost.fromCache = false;
            markBidUnavailable();
            if (loaderHost.ecpmSortEnabled) {
                loaderHost.compareGroupBAsync();
            } else {
                loaderHost.compareGroupAsync();
            }
        }
    }

    protected void requestRealtimeBid(Map<String, Double> ecpmMap, AdConfigListener adConfigListener) {
        LogUtils.logd(logTag,  logPrefix + "开始请求Bid实时算法 瀑布流配置，ecpm参数：" + toJsonString(ecpmMap));
        AdRequestParams build = AdRequestParams.create()
                .sourceKey(loaderHost.sourceKey)
                .sceneId(loaderHost.sceneId)
                .adPosId(loaderHost.adPosId)
                .configPositionId(loaderHost.worker.getConfigPositionId())
                .configSceneType(loaderHost.worker.getConfigSceneType())
                .requestType(1)
                .ecpmMap(ecpmMap)
                .listener(adConfigListener)
                .build();
        // Stamped just before sending, so the elapsed time in onConfigLoaded covers only the
        // request itself.
        requestStartTime = SystemClock.uptimeMillis();
        AdConfigRequester.getInstance(loaderHost.context).request(build);
    }
}
