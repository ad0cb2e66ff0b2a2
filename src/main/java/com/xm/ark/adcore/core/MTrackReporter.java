package com.xm.ark.adcore.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdLoaderContext;
import com.xm.ark.adcore.ad.loader.AdLoaderStratifyGroup;
import com.xm.ark.adcore.ad.loader.CacheGroup;
import com.xm.ark.adcore.ad.statistics.bean.SessionInfo;
import com.xm.ark.adcore.ad.statistics.bean.UnitStat;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.utils.IdUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdStatisticsReporter;

/**
 * M_track display and report management
 *
 */
class MTrackReporter {

    public static final String TAG = "M_track";

    public static final int SOURCE_MANUAL = 0;
    public static final int SOURCE_AUTO = 1;

    private final String positionId;
    private final SessionInfo statistics;
    private final AtomicBoolean sessionRefreshed;
    private final AtomicBoolean getRequested;
    private Long firstShowTime;

    MTrackReporter(String positionId) {
        this.positionId = positionId;
        this.statistics = new SessionInfo();
        this.statistics.setPositionId(positionId);
        this.sessionRefreshed = new AtomicBoolean(false);
        this.getRequested = new AtomicBoolean(false);
    }

    /**
     * Enable MTrack based on the call source
     *
     * @param source   The source of the call (manual or auto)
     * @param adSceneId The scene ID
     */
    private void enableTrackIfNeeded(int source, String adSceneId) {
        var params = SceneAdSdk.getSceneAdParams();
        if (params == null || !SceneAdSdk.isInitialized()) {
            return;
        }

        // Every call path turns tracking on globally, the manual path included.
        params.setEnableMTrack(true);

        // If it is called automatically and sessionId is empty, call autoPrepare
        if (source == SOURCE_AUTO && TextUtils.isEmpty(statistics.getSessionId())) {
            autoPrepare(adSceneId);
        }
    }

    /**
     * Ensure MGet is called before MShow
     *
     * @param worker The adWorker
     */
    private void ensureMGetBeforeShow(AdWorker worker) {
        boolean hasRefreshedSession = sessionRefreshed.get();
        boolean hasRequestedGet = getRequested.get();

        // An M_get is supplemented when either flag is clear; the session id is refreshed only
        // when sessionRefreshed is false.
        if (!hasRefreshedSession || !hasRequestedGet) {
            if (!hasRefreshedSession) {
                LogUtils.logd(TAG, "触发M_show时，当前sessionId，已被使用过，补充一个M_get，并刷新sessionId");
                refreshSessionId();
            } else {
                LogUtils.logd(TAG, "触发M_show时，没有配套调用mGet，补一个M_get 事件");
            }
            trackMGetInner(worker.getCurrentLoader(), worker.getParams());
        }
    }

    /**
     * Resolve the first group to check
     *
     * @param adLoaderStratifyGroup stratification group
     * @return first group
     */
    private AdLoaderStratifyGroup resolveFirstGroup(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        // 层级为0的分组重定向到其父分组
        if (adLoaderStratifyGroup.getPositionType() == 0 && adLoaderStratifyGroup instanceof AdLoaderContext) {
            return ((AdLoaderContext) adLoaderStratifyGroup).getParentGroup();
        }
        return adLoaderStratifyGroup;
    }

    /**
     * Get the requesting StgLevel
     *
     * @param adLoaderStratifyGroup stratification group
     * @return stage level
     */
    private int getRequestingStgLevel(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        // -1 means nothing is requesting, -2 means no starting group was found.
        int requestingStgLevel = -1;
        LogUtils.logv(TAG, "getRequestingStgLevel ");

        if (adLoaderStratifyGroup == null) {
            LogUtils.logv(TAG, "getRequestingStgLevel adLoaderStratifyGroup == null");
            return requestingStgLevel;
        }

        AdLoaderStratifyGroup firstGroup = resolveFirstGroup(adLoaderStratifyGroup);
        if (firstGroup == null) {
            LogUtils.logv(TAG, "getRequestingStgLevel firstWaterfallGroup == null");
            return -2;
        }

        AdLoaderStratifyGroup adLoaderStratifyGroup1 = firstGroup;
        do {
            LogUtils.logv(TAG, "check adConfigs level : " + adLoaderStratifyGroup1.getPositionType());
            // A level whose cache was used ends the walk with -1, because nothing is still
            // requesting.
            if (adLoaderStratifyGroup1.isCacheUsed()) {
                LogUtils.logv(TAG, "getRequestingStgLevel isLoadDone level : " + adLoaderStratifyGroup1.getPositionType());
                return requestingStgLevel;
            } else if (adLoaderStratifyGroup1.isBidding()) {
                // 跳到下一层
                adLoaderStratifyGroup1 = adLoaderStratifyGroup1.getNextGroup();
                continue;
            }

            if (!adLoaderStratifyGroup1.allAdLoaderParentHasProcess()) {
                requestingStgLevel = adLoaderStratifyGroup1.getPositionType();
                LogUtils.logv(TAG, "getRequestingStgLevel isLoading level : " + requestingStgLevel);
                return requestingStgLevel;
            }
            adLoaderStratifyGroup1 = adLoaderStratifyGroup1.getNextGroup();
        } while (adLoaderStratifyGroup1 != null);
        return requestingStgLevel;
    }

    /**
     * Get the ad scene ID
     *
     * @param adWorkerParams ad worker parameters
     * @return ad scene ID
     */
    private String getAdScene(AdWorkerParams adWorkerParams) {
        return adWorkerParams != null ? adWorkerParams.getAdScene() : null;
    }

    private void refreshSessionId() {
        statistics.setSessionId(IdUtils.generateId());
        LogUtils.logd(TAG, "设置新的SessionId " + statistics.getSessionId());
        sessionRefreshed.set(true);
    }

    /**
     * M_get track
     *
     * @param adLoader ad loader
     * @param params ad worker parameters
     */
    private void trackMGetInner(AdLoader adLoader, AdWorkerParams params) {
        LogUtils.logd(TAG, "调用 trackMGetInner");
        trackMGet(adLoader, params);
    }

    /**
     * Handle the result of MShow
     *
     * @param worker the ad worker
     */
    private void handleShowResult(AdWorker worker) {
        // Check if it's a timeout failure
        boolean isTimeoutFailure = statistics.getShowCode() == 500;
        boolean shouldReportImmediately = true;

        // The first timeout for a unit defers the report until reportDelayedMShow; a repeated
        // timeout for the same unit reports at once.
        if (isTimeoutFailure) {
            String unitKey = statistics.getUnitKey();
            if (!TextUtils.isEmpty(unitKey)) {
                UnitStat unitStat = worker.getUnitStat(unitKey);
                if (unitStat.isPendingLoadReport()) {
                    shouldReportImmediately = true;
                } else {
                    shouldReportImmediately = false;
                    unitStat.setPendingLoadReport(true);
                }
            }
        }

        // Calculate and set the requesting StgLevel
        statistics.setRequestingStgLevel(getRequestingStgLevel(worker.getLoaderChain()));

        if (shouldReportImmediately) {
            // Reset flags for next showing
            getRequested.set(false);
            sessionRefreshed.set(false);

            reportMShow(worker.getLoaderChain());
        } else {
            LogUtils.logd(TAG, "超时失败的情况，MShow延时上报");
        }
    }

    /**
     * Report MShow event
     *
     * @param adLoaderStratifyGroup ad loader stratify group
     */
    private void reportMShow(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        // Calculate and set the fill StgLevel
        statistics.setFillStgLevel(getFillStgLevel(adLoaderStratifyGroup));
        LogUtils.logd(TAG, "上报M_show");
        AdStatisticsReporter.reportMShow(statistics);
    }

    /**
     * Report MShow that was previously deferred due to timeout
     *
     * @param adLoaderStratifyGroup the ad loader stratify group
     */
    void reportDelayedMShow(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        LogUtils.logd(TAG, "超时失败延迟上报的情况，开始上报MShow");
        // Reset flags for next showing
        getRequested.set(false);
        sessionRefreshed.set(false);
        reportMShow(adLoaderStratifyGroup);
    }

    /**
     * Get the statistics object
     *
     * @return statistics
     */
    SessionInfo getStatistics() {
        return statistics;
    }

    /**
     * Get the fill StgLevel
     *
     * @param adLoaderStratifyGroup ad loader stratify group
     * @return fill StgLevel
     */
    int getFillStgLevel(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        int fillStgLevel = -1;

        LogUtils.logv(TAG, "getFillStgLevel ");

        if (adLoaderStratifyGroup == null) {
            LogUtils.logv(TAG, "getFillStgLevel adLoaderStratifyGroup == null");
            return fillStgLevel;
        }

        AdLoaderStratifyGroup firstGroup = resolveFirstGroup(adLoaderStratifyGroup);
        if (firstGroup == null) {
            LogUtils.logv(TAG, "getFillStgLevel firstWaterfallGroup == null");
            return -2;
        }

        // An ad served straight from the cache group does not count as a fill, so the result is
        // -1.
        if (firstGroup instanceof CacheGroup) {
            LogUtils.logv(TAG, "直接使用缓存的情况，不算填充");
            return fillStgLevel;
        }

        AdLoaderStratifyGroup adLoaderStratifyGroup1 = firstGroup;
        do {
            LogUtils.logv(TAG, "check adConfigs level : " + adLoaderStratifyGroup1.getPositionType());
            // A finished level is reported as the fill level because that level timed out.
            if (adLoaderStratifyGroup1.isFinished()) {
                // 直接超时
                fillStgLevel = adLoaderStratifyGroup1.getPositionType();
                LogUtils.logv(TAG, "getFillStgLevel timeout fill level : " + fillStgLevel);
                return fillStgLevel;
            }

            boolean isLastGroup = adLoaderStratifyGroup1.getNextGroup() == null;
            boolean isSuccess = adLoaderStratifyGroup1.isInitialized();
            // A last level that is initialized means the ad came from the cache pool, which counts
            // as no fill.
            if (isLastGroup && isSuccess) {
                LogUtils.logv(TAG, "getFillStgLevel 搜索到最后一层自身加载失败，由缓存池捞到广告，这里算按无填充来埋点");
                return -1;
            }

            // 该层已加载好 计算fillStgLevel层级
            if (adLoaderStratifyGroup1.isCacheUsed()) {
                fillStgLevel = adLoaderStratifyGroup1.getPositionType();
                LogUtils.logv(TAG, "getFillStgLevel isLoadDone level : " + fillStgLevel);
                return fillStgLevel;
            }
            adLoaderStratifyGroup1 = adLoaderStratifyGroup1.getNextGroup();
        } while (adLoaderStratifyGroup1 != null);
        return fillStgLevel;
    }

    /**
     * Get the first show time
     *
     * @param sessionId the session id
     * @return first show time
     */
    long getFirstShowTime(String sessionId) {
        long tm;
        // Before any recorded show this returns the current uptime, not a stored value.
        if (firstShowTime != null) {
            tm = firstShowTime;
        } else {
            tm = SystemClock.uptimeMillis();
        }
        LogUtils.logd(TAG, "返回广告位[" + positionId + "], SessionId[" + sessionId + "]获取首次调用展示的时间：" + tm);
        return tm;
    }

    /**
     * get session id
     *
     * @return session id
     */
    String getSessionId() {
        return statistics.getSessionId();
    }

    /**
     * Bind position config for statistics
     *
     * @param config the position config
     * @param adScene the ad scene
     */
    void bindPositionConfig(PositionConfigBean config, String adScene) {
        statistics.setPositionId(positionId);
        statistics.setPosName(config.getAdPosName());
        statistics.setAdPositionType(config.getAdPositionType());
        statistics.setAdPositionTypeName(config.getAdPositionTypeName());
        statistics.setVAdPosId(config.getVAdPosId());
        statistics.setVadPosName(config.getVadPosName());
        statistics.setStgId(config.getStgId());
        statistics.setStgName(config.getStgName());
        statistics.setCrowdId(config.getCrowdId());
        statistics.setSourceTag(adScene);

        // The priority comes from the last config item, or 0 when the list is null or empty.
        PositionConfigBean.PositionConfigItem item = (config.getAdConfig() == null || config.getAdConfig().size() <= 0) ? null : config.getAdConfig().get(config.getAdConfig().size() - 1);
        int priority = item != null ? item.getPriorityS() : 0;
        statistics.setPriority(priority);
    }

    /**
     * Reset the statistics and states
     */
    void reset() {
        // Clears the first show time, so the next recordFirstShow records a new time.
        statistics.setPreTakeTime(0);
        firstShowTime = null;
    }

    /**
     * Mark prepare as failed
     */
    void markPrepareFailed() {
        statistics.setPrepareStatus(1);
    }

    /**
     * Set the prepare take time
     *
     * @param time prepare take time
     */
    void setPreTakeTime(long time) {
        statistics.setPreTakeTime(time);
    }

    /**
     * Auto-call MPrepare
     *
     * @param adScene the ad scene
     */
    void autoPrepare(String adScene) {
        if (!SceneAdSdk.getSceneAdParams().isEnableMTrack()) {
            LogUtils.logd(TAG, "M_get/M_show 功能未启用，不调用M_prepare");
            return;
        }

        statistics.setPrepareTime(SystemClock.uptimeMillis());
        if (!TextUtils.isEmpty(adScene)) {
            statistics.setPrepareInfo(adScene);
        }

        // Reset the prepare status
        statistics.setPrepareStatus(-1);
        // Clear preTake
        statistics.setPreTake(null);
        // Clear MGetTime
        statistics.setMGetTime(null);

        LogUtils.logd(TAG, "自动调用M_prepare");
        // Each prepare starts a new session id before M_prepare is reported.
        refreshSessionId();
        AdStatisticsReporter.reportMPrepare(statistics);
    }

    /**
     * Record first show time, supplementing M_get if needed
     *
     * @param worker ad worker
     * @param adPositionId ad position ID
     * @param sessionId session ID
     */
    void recordFirstShow(AdWorker worker, String adPositionId, String sessionId) {
        if (!SceneAdSdk.getSceneAdParams().isEnableMTrack()) {
            return;
        }

        ensureMGetBeforeShow(worker);

        if (firstShowTime == null) {
            long tm = SystemClock.uptimeMillis();
            LogUtils.logd(TAG, "记录广告位[" + adPositionId + "], SessionId[" + sessionId + "]首次调用展示的时间：" + tm);
            firstShowTime = tm;
        } else {
            LogUtils.logd(TAG, "广告位[" + adPositionId + "], SessionId[" + sessionId + "]多次调用展示，当前时间为：" + SystemClock.uptimeMillis()
                    + "，首次调用时间为：" + firstShowTime);
        }
    }

    /**
     * Report M_get
     *
     * @param adLoader   ad loader
     * @param adWorkerParams ad worker params
     */
    void trackMGet(AdLoader adLoader, AdWorkerParams adWorkerParams) {
        // 自动调用
        enableTrackIfNeeded(SOURCE_AUTO, getAdScene(adWorkerParams));

        // A null session id at this point means tracking could not be enabled, so nothing is
        // reported.
        if (statistics.getSessionId() == null) {
            LogUtils.logd(TAG, "MGet功能未启用，不需要上报M_get");
            LogUtils.logd(TAG, "手动调用M_get，设置MTrack功能为开");
            return;
        }

        // Update the getRequested flag to true to indicate that M_get has been called
        getRequested.set(true);

        long currentTime = SystemClock.uptimeMillis();
        statistics.setPreTakeStart(currentTime);
        // Only the first M_get of a session sets the get time; later calls move only the preTake
        // start.
        if (statistics.getMGetTime() == null) {
            statistics.setMGetTime(currentTime);
        }
        LogUtils.logd(TAG, "本次调用MGet的preTake耗时：" + (statistics.getPreTakeEnd() - statistics.getPreTakeStart())
                + "，真实按第一次调用的preTake：" + statistics.getRealPreTake());

        if (adLoader != null) {
            statistics.setHasLoader(true);
            statistics.setEcpm(adLoader.getStatisticsAdBean().getAdEcpm());
            statistics.setEcpmReveal(adLoader.getStatisticsAdBean().getAdEcpmReveal());
        } else {
            statistics.setHasLoader(false);
        }

        // If preTake is null, use the default preTake
        if (statistics.getPreTake() == null) {
            statistics.setPreTake(statistics.getDefaultPreTake());
        }

        // Check if any previous show has occurred, and if so, refresh the sessionId
        if (sessionRefreshed.compareAndSet(false, true)) {
            LogUtils.logd(TAG, "上一次sessionId，已有展示，刷新sessionId");
            refreshSessionId();
        }

        LogUtils.logd(TAG, "上报M_get");
        AdStatisticsReporter.reportMGet(statistics);
    }

    /**
     * Handle manual call of MPrepare
     *
     * @param adScene the ad scene
     */
    void manualPrepare(String adScene) {
        // Manual invoke, enable tracking
        enableTrackIfNeeded(SOURCE_MANUAL, adScene);
        LogUtils.logd(TAG, "手动调用M_prepare，设置MTrack功能为开");
    }

    /**
     * Handle data when ad is shown
     *
     * @param worker     the worker holding the data
     * @param adLoader   the ad loader associated with this ad
     */
    void onAdShown(AdWorker worker, AdLoader adLoader) {
        // M_show is sent only after a session exists and tracking is on.
        if (statistics.getSessionId() == null || !SceneAdSdk.getSceneAdParams().isEnableMTrack()) {
            LogUtils.logd(TAG, "M_get/M_show 功能未启用，不上报trackMShow");
            return;
        }

        if (adLoader != null) {
            statistics.setEcpm(adLoader.getStatisticsAdBean().getAdEcpm());
            statistics.setEcpmReveal(adLoader.getStatisticsAdBean().getAdEcpmReveal());
        }

        statistics.setShown(true);
        statistics.setShowStatus(0);
        statistics.setShowCode(200);
        statistics.setShowMessage("");

        LogUtils.logd(TAG, "updateOnAdShow");
        handleShowResult(worker);
    }

    /**
     * Handle data when ad show failed
     *
     * @param worker     the worker holding the data
     * @param adLoader   the ad loader associated with this ad
     * @param errInfo    the error information
     */
    void onAdShowFailed(AdWorker worker, AdLoader adLoader, ErrorInfo errInfo) {
        // check whether MShow can be reported under M_get/M_show
        if (statistics.getSessionId() == null || !SceneAdSdk.getSceneAdParams().isEnableMTrack()) {
            LogUtils.logd(TAG, "M_get/M_show 功能未启用，不上报trackMShow fail");
            return;
        }

        if (adLoader != null) {
            statistics.setEcpm(adLoader.getStatisticsAdBean().getAdEcpm());
            statistics.setEcpmReveal(adLoader.getStatisticsAdBean().getAdEcpmReveal());
        }

        statistics.setShown(false);
        statistics.setShowStatus(1);
        statistics.setShowCode(errInfo.getCode());
        statistics.setErrorCode(errInfo.getCode());
        statistics.setShowMessage(errInfo.getMessage());

        LogUtils.logd(TAG, "updateOnAdShowFail");
        handleShowResult(worker);
    }

    /**
     * 本次加载的广告场景
     */
    void setAdScene(String adScene) {
        statistics.setSourceTag(adScene);
    }

    /**
     * 直接使用了缓存的广告，本次没有加载耗时
     */
    void onCacheLoaderUsed() {
        statistics.setUnitTake(0);
    }

    /**
     * 本次加载的耗时
     */
    void setLoadTake(long take) {
        statistics.setUnitTake(take);
    }

    /**
     * 加载结束：补报因超时而延迟的 M_show
     */
    void onLoadFinished(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        reportDelayedMShow(adLoaderStratifyGroup);
    }

    SessionInfo getSessionInfo() {
        return getStatistics();
    }

    String getMSessionId() {
        return getSessionId();
    }

    long getStartTime(String sessionId) {
        return getFirstShowTime(sessionId);
    }

    void onAdShowed(AdWorker worker, AdLoader adLoader) {
        onAdShown(worker, adLoader);
    }

    void trackMPrepare(String adScene) {
        manualPrepare(adScene);
    }

}
