/*
 * Builds and runs one waterfall layer of ad loaders under an automatic strategy. Config items
 * whose ecpm matches no segment of their platform are dropped, the rest are sorted by descending
 * ecpm and given shared tier indices, and loaders are requested a few tiers at a time. startLoad
 * may first wait for the ecpm segment config; it then builds the list on a background thread and
 * posts MSG_LAYER_START to the main-thread handler. Each loader outcome (success, failure or
 * per-loader timeout) is recorded once per session id and relayed through the handler to
 * onFillResult, which starts a background check of which tier range to request next. The atomic
 * flags checkInProgress and recheckPending keep to one check at a time without losing results that
 * arrive mid-check, and resultDetermined stops all probing once checkEarlyWin finds a winner or
 * the layer completes.
 */
package com.xm.ark.adcore.ad.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.xm.ark.adcore.ad.controller.AutoStrategyManager;
import com.xm.ark.adcore.ad.data.EcpmSegmentSet;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.loader.manager.AdSourceManager;
import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AsyncRunner;
import unnamed.ChannelProvider;
import unnamed.LoadLimiter;
import unnamed.ResultForwarder;
import unnamed.TimeoutResultListener;

/**
 * 自动策略瀑布流层级对象<br/>
 * 此对象异步构建后，会排除ecpm分段不匹配的代码位<br/>
 * 按照代码位ecpm降序分批请求
 */
public abstract class AutoStrategyWaterfallLoader extends AdLoaderLayer {

    /**
     * Marks that no tier has filled; tier indices start at 1, so only values above 0 are real
     * tiers.
     */
    private static final int NO_INDEX = -1;
    /**
     * Message codes for mHandler; MSG_ON_RESULT carries the outcome in arg1, the tier index in
     * arg2 and the position id in obj.
     */
    private static final int MSG_LAYER_START = 1;
    private static final int MSG_ON_RESULT = 2;
    private static final int MSG_CHANNEL_TIMEOUT = 3;
    private static final int MSG_LOAD_TIMEOUT = 4;
    /**
     * Outcome codes go in arg1 of MSG_ON_RESULT, not in what, so reusing the values 1 and 2 does
     * not clash with the message codes above.
     */
    private static final int MSG_FILL_FAILED = 1;
    private static final int MSG_FILL_RESULT = 2;

    protected final String logTag2;
    protected final PositionConfigBean positionConfig;
    protected final Handler mHandler;
    /**
     * Source session ids whose outcome is already recorded; requestLoader uses it so a loader's
     * timeout, failure or success is counted only once. Cleared on each startLoad and on destroy.
     */
    protected final Set<String> requestedSessionIds;
    /**
     * Set when a result arrives while a fill check is running, so that check posts one more round
     * when it ends.
     */
    protected final AtomicBoolean recheckPending = new AtomicBoolean(false);
    /**
     * Items sorted by descending ecpm, each holding a non-null loader; replaced by an unmodifiable
     * list in buildLoaders and by an empty list in destroy.
     */
    protected List<WaterfallItem> waterfallItems;
    protected boolean biddingEnabled;
    /**
     * Placeholder state assigned in startLoad while waiting for ecpm segments; handed to the
     * worker by notifyEmptyResult.
     */
    protected AdSourceManager.AdSourceState fallbackResult;
    /**
     * Ecpm分段已生成，瀑布流首层不需要再等待分段配置
     */
    protected boolean biddingForced;
    /**
     * Supplies the LoadLimiter for each loader's channel; the limiter gates parallel requests in
     * loadItemsInRange and records outcomes in requestLoader.
     */
    private final ChannelProvider channelProvider;
    /**
     * True while a checkWaterfallFill runs on a background thread; onFillResult claims it with
     * compareAndSet and the check releases it in finally.
     */
    private final AtomicBoolean checkInProgress;
    /**
     * Once true, no more tiers are requested; set by an early win in checkEarlyWin or by
     * onLayerComplete, and never reset in this class.
     */
    private final AtomicBoolean resultDetermined;

    public AutoStrategyWaterfallLoader(ParameterAdLoaderStratifyGroup stratifyGroup,
                                       PositionConfigBean positionConfig) {
        super(stratifyGroup);
        logTag2 = "xmscenesdk_AUTO_STG_" + sceneId;
        this.positionConfig = positionConfig;
        checkInProgress = new AtomicBoolean(false);
        resultDetermined = new AtomicBoolean(false);
        requestedSessionIds = new HashSet<>();
        // Main-looper handler driving the layer: MSG_LAYER_START runs the layer, MSG_ON_RESULT
        // filters outcomes, MSG_CHANNEL_TIMEOUT starts a fill check and MSG_LOAD_TIMEOUT handles a
        // loader past its timeout.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull android.os.Message msg) {
                if (msg.what == MSG_LAYER_START) {
                    runNextLayer();
                } else if (msg.what == MSG_ON_RESULT) {
                    boolean result = msg.arg1 == MSG_FILL_RESULT;
                    // A failure becomes NO_INDEX, so onFillResult logs it as a failure, since only
                    // indices above 0 count as success there.
                    int index = result ? msg.arg2 : NO_INDEX;
                    String positionId = (String) msg.obj;
                    // Once a winner exists a result no longer triggers probing; it may only fire
                    // the final report when this is the last group.
                    if (resultDetermined.get()) {
                        String logTips = "代码位[" + positionId + "]" + (result ? "填充成功" : "填充失败");
                        LogUtils.logi(logTag, logPrefix + logTips + "，但瀑布流已产生组内竞胜结果，不需要再上/下探");
                        notifyLastLayerResult();
                        return;
                    }
                    // Re-posts the outcome as MSG_CHANNEL_TIMEOUT, so onFillResult runs on a later
                    // turn of the main looper, after messages already queued.
                    Message msg1 = obtainMessage(MSG_CHANNEL_TIMEOUT, index, 0, positionId);
                    msg1.sendToTarget();
                } else if (msg.what == MSG_CHANNEL_TIMEOUT) {
                    Object obj = msg.obj;
                    String positionId = obj != null ? ((String) obj) : null;
                    int index = msg.arg1;
                    // Results still queued after destroy are dropped here.
                    if (!destroyed) {
                        onFillResult(positionId, index);
                    }
                } else if (msg.what == MSG_LOAD_TIMEOUT) {
                    // obj is the loader itself, the same object cancelChannelTimeout matches to
                    // remove just this loader's message.
                    AdLoader loader = (AdLoader) msg.obj;
                    onChannelTimeout(loader);
                }
            }
        };
        channelProvider = new ChannelProvider();
    }

    /**
     * Empty override; timing in this layer comes from the per-loader MSG_LOAD_TIMEOUT messages
     * scheduled in loadItemsInRange.
     */
    @Override
    protected void scheduleTimeout() {
    }

    /**
     * Empty override; calls here leave the loader chain and waterfallItems untouched.
     */
    @Override
    public void clearLoaders(boolean clearRelation) {
    }

    @Override
    protected void onLayerComplete() {
        // Completion counts as a decided result, so later outcomes stop probing and only report.
        resultDetermined.set(true);
    }

    /**
     * 最后一层时，补充触发上报Unit
     */
    protected void notifyLastLayerResult() {
        // Only the last group, with no nextGroup, triggers the fallback report here.
        if (nextGroup == null) {
            LogUtils.logd(logTag, logPrefix + "最后一层，广告有结果，补充触发上报Unit");
            triggerFallbackUnit();
        }
    }

    private Handler getHandler() {
        return mHandler;
    }

    /**
     * 返回广告平台ecpm记录map<br/>
     * 默认记录为所有组内代码位的广告平台设置ecpm为0
     *
     * @return 广告平台&ecpm的关系map
     */
    private Map<String, Double> buildEcpmMap() {
        // Every platform in the config starts at 0.0; repeated platforms share one key, and a
        // missing config gives an empty map.
        Map<String, Double> ecpmMap = new HashMap<>();
        if (positionConfig == null || positionConfig.getAdConfig() == null) {
            return ecpmMap;
        }
        for (PositionConfigBean.PositionConfigItem item : positionConfig.getAdConfig()) {
            ecpmMap.put(item.getAdPlatform(), 0D);
        }
        return ecpmMap;
    }

    private AdSourceManager.AdSourceState findAdSource(String platform) {
        // Platforms without their own strategy state fall back to the shared EMPTY entry; that
        // lookup may still return null, which drops the item in preprocessEcpmItems.
        if (!strategySegments.containsKey(platform)) {
            platform = "EMPTY";
        }
        return strategySegments.get(platform);
    }

    /**
     * 代码位ecpm，优先使用第三方ecpm
     */
    protected static double getItemEcpm(PositionConfigBean.PositionConfigItem item) {
        // A null or zero third-party ecpm falls back to the reveal ecpm: third 0 with reveal 12.5
        // gives 12.5, third 20 gives 20.
        double thirdEcpm = item.getThirdEcpm() == null ? 0.0 : item.getThirdEcpm();
        return thirdEcpm == 0.0 ? item.getRevealEcpm() : thirdEcpm;
    }

    /**
     * 发送通道加载超时的延时消息
     */
    private void scheduleChannelTimeout(AdLoader loader) {
        Handler handler = getHandler();
        Message msg = handler.obtainMessage(MSG_LOAD_TIMEOUT, loader);
        // Delayed by the inherited timeout; the loader is the message object, so each loader has
        // its own removable timeout.
        handler.sendMessageDelayed(msg, timeout);
    }

    /**
     * 移除通道加载超时的调度消息
     */
    private void cancelChannelTimeout(AdLoader loader) {
        Handler handler = getHandler();
        // Removes only this loader's pending timeout, matched by the object given when it was
        // scheduled.
        handler.removeMessages(MSG_LOAD_TIMEOUT, loader);
    }

    /**
     * 通道请求超时
     *
     * @param loader 触发加载的子代码位
     */
    private void onChannelTimeout(AdLoader loader) {
        LogUtils.logw(logTag, logPrefix + "代码位[" + loader.getPositionId() + "], 通道加载超时，移出通道并检查下探");
        // The loader is marked timed out first, so describeLoadState, findHighestFilledIndex and
        // isParentProcessed see it that way in the steps below.
        loader.onChannelTimeout();
        // Recorded as an outcome without result; its session id is now kept, so a late success or
        // failure of this loader is not recorded again.
        requestLoader(loader, false);
        checkEarlyWin(loader);
        LogUtils.logd(logTag, logPrefix + "检查是否提前竞胜");
        checkFallbackResult();
    }

    /**
     * 记录代码位的加载结果，并发送结果消息
     */
    protected void requestLoader(AdLoader loader, boolean hasResult) {
        // 防重检查
        if (isSessionRequested(loader)) {
            return;
        }
        // Added before posting, so a second call for the same session returns above even if the
        // first message has not been handled yet.
        requestedSessionIds.add(loader.getSourceSessionId());
        LoadLimiter channel = getChannel(loader);
        // Passes the outcome to the limiter found for this loader, the same lookup
        // loadItemsInRange used when granting the request.
        channel.recordLoad(loader, hasResult);
        int type = hasResult ? MSG_FILL_RESULT : MSG_FILL_FAILED;
        // arg2 carries the loader's tier index; the handler keeps it only for successes.
        Message msg = mHandler.obtainMessage(MSG_ON_RESULT, type, loader.ecpmIndex, loader.getPositionId());
        msg.sendToTarget();
    }

    /**
     * 向UI线程发送组内检查事件
     */
    protected void postCheckMessage() {
        // After destroy no new layer start is posted.
        if (!destroyed) {
            mHandler.sendEmptyMessage(MSG_LAYER_START);
        }
    }

    /**
     * <b>后台线程</b><br/>
     * 构建AdLoader列表<br/>
     */
    @WorkerThread
    protected void buildLoaders(List<WaterfallItem> preparedItems) {
        LogUtils.logd(logTag, logPrefix + "开始构建瀑布流AdLoader");
        List<WaterfallItem> allLoaders = new ArrayList<>();
        GlobalConfigBean.PositionAdTypeConfig positionAdTypeConfig =
                AdConfigManager.getInstance().getConfigByType(getLevel());
        DebugAdFilter adFilter = null;
        if (SceneAdSdk.isDebug()) {
            adFilter = new DebugAdFilter();
        }
        CsjBiddingParams biddingParams = new CsjBiddingParams(getSceneId());
        AdLoaderFactory.Params sourceParams = createRequestConfig();
        boolean hasFilter = false;
        for (WaterfallItem item : preparedItems) {
            AdLoaderFactory.Result res = AdLoaderFactory.create(sourceParams, item.item, positionAdTypeConfig, adFilter);
            // Any filtered item, even one that still yields a loader, triggers one toast after the
            // loop.
            hasFilter |= res.filtered;
            AdLoader adLoader = res.loader;
            // Items without a loader are skipped, so every kept item has a non-null loader, which
            // checkEarlyWin, findNextItem and findHighestFilledIndex rely on. Dropped items may
            // leave gaps in the tier numbers, but order is kept.
            if (adLoader == null) {
                continue;
            }
            // 自动策略统计参数
            adLoader.appendAutoStrategyStatistics(item.adSource, item.ecpmSegment);
            // 参数传递
            adLoader.ecpmIndex = item.ecpmIndex;
            item.loader = adLoader;
            allLoaders.add(item);
            biddingParams.markPrimeRit(adLoader);
            addAdLoader2(adLoader);
        }
        if (hasFilter) {
            Toast.makeText(SceneAdSdk.getApplication(), "注意！已过滤指定广告源", Toast.LENGTH_SHORT).show();
        }
        if (isLogEnabled()
                && allLoaders.size() > 0) {
            for (WaterfallItem adLoader : allLoaders) {
                String log = "代码位[" + adLoader.item.getAdId() + "]，"
                        + "ecpm[" + adLoader.loader.getEcpm() + "]，"
                        + "序号：" + adLoader.loader.ecpmIndex + "，"
                        + "构建成功";
                LogUtils.logi(logTag2, logPrefix + "AdLoader " + log);
            }
        }
        // Assigned on the background thread; main-thread readers reach it after the
        // MSG_LAYER_START posted by buildAndDispatch.
        waterfallItems = Collections.unmodifiableList(allLoaders);
        // Reports the built waterfall size for this position to the worker.
        getWorker().setWaterfallSize(adPosId, waterfallItems.size());
        LogUtils.logd(logTag, logPrefix + "构建瀑布流链路 完成");
    }

    @Override
    public void startLoad() {
        LogUtils.logd(logTag, logPrefix + "使用动态裁减瀑布流功能，串行加载广告配置");
        // A restart forgets recorded sessions and all pending messages, including loader timeouts
        // from a previous run.
        requestedSessionIds.clear();
        mHandler.removeCallbacksAndMessages(null);
        // When segments must be fetched first, this run stops here; notifyEcpmResult calls
        // startLoad again once they arrive, and biddingForced is set by then, so the second call
        // does not wait again.
        if (needsEcpmSegmentFetch()) {
            fallbackResult = AdSourceManager.AdSourceState.create(strategyId, 0, 0, "EMPTY");
            return;
        }
        // No usable strategy state: the empty result is reported and prepareLoad is called without
        // building any loaders.
        if (noAdSourcesAvailable()) {
            LogUtils.logw(logTag, "自动化策略功能，获取Ecpm分段失败，所有瀑布流都不触发加载");
            notifyEmptyResult();
            prepareLoad();
            return;
        }
        // Filtering, sorting and loader creation run off the main thread.
        AsyncRunner.execute(() -> buildAndDispatch());
    }

    @Override
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        requestedSessionIds.clear();
        // An empty list makes isEmpty true and lets checkEarlyWin return at once for any late
        // callback.
        waterfallItems = Collections.emptyList();
        super.destroy();
    }

    /**
     * Orders higher ecpm first, using getItemEcpm; the same object compares equal.
     */
    private static final class EcpmDescComparator implements Comparator<WaterfallItem> {
        @Override
        public int compare(WaterfallItem b1, WaterfallItem b2) {
            double b1Ecpm = getItemEcpm(b1.item), b2Ecpm = getItemEcpm(b2.item);
            if (b1 == b2) {
                return 0;
            }
            return b1Ecpm <= b2Ecpm ? 1 : -1;
        }
    }

    /**
     * True when there is no strategy map, it is empty, or every value in it is null.
     */
    private boolean noAdSourcesAvailable() {
        if (strategySegments == null || strategySegments.size() == 0) {
            return true;
        }
        boolean hasValidSource = false;
        for (AdSourceManager.AdSourceState state : strategySegments.values()) {
            if (state == null) {
                continue;
            }
            hasValidSource = true;
            break;
        }
        return !hasValidSource;
    }

    /**
     * Callback of the segment wait: reports source readiness to the worker, seeds the segments
     * with the per-platform map from buildEcpmMap and sets biddingForced so the next startLoad
     * does not wait again.
     */
    private void onEcpmSegmentReady(Boolean result) {
        notifyPlanState(AdSourceManager.checkSourcesReady(strategyId));
        initEcpmSegments(buildEcpmMap(), this);
        biddingForced = true;
    }

    private void notifyEcpmResult(ResultCallback<Boolean> callback, Boolean result) {
        callback.onResult(result);
        // Restarts the layer after the callback, with the segment data now in place.
        startLoad();
    }

    /**
     * Background pipeline; postCheckMessage hands control back to the main thread at runNextLayer.
     */
    private void buildAndDispatch() {
        List<WaterfallItem> preparedItems = preprocessEcpmItems();
        buildLoaders(preparedItems);
        postCheckMessage();
    }

    /**
     * <b>和{@linkplain #onFillResult(String, int)}互斥关系，只有一个子线程生效</b><br/>
     * 加载结果回调<br/>
     * Note: 此方法在<b>子线程</b>中运行
     * @see #onFillResult
     */
    private void checkWaterfallFill(String positionId, int ecpmIndex) {
        try {
            // A winner may have appeared between posting and running; then nothing is requested.
            if (resultDetermined.get()) {
                if (LogUtils.isLogEnable()) {
                    String log = "代码位[" + positionId + "]" + (ecpmIndex > 0 ? "填充成功" : "填充失败");
                    LogUtils.logi(logTag, logPrefix + log + "，瀑布流已产生组内竞胜结果，不需要再上/下探");
                }
                return;
            }
            // 搜索加载范围
            int[] indexRange = computeCheckRange();
            // null means no item is left waiting or loading in the part of the list being probed.
            if (indexRange == null) {
                return;
            }
            // 加载下探范围内的下标代码位
            loadItemsInRange(indexRange[0], indexRange[1]);
            LogUtils.logi(logTag, logPrefix + "代码位[" + positionId + "]触发的检查完成");
        }
        finally {
            // Released in finally so the flag clears on every exit, including an exception;
            // otherwise onFillResult would never start another check.
            checkInProgress.compareAndSet(true, false);
        }
        // 下探过程中有代码位再次上报成功/失败，需再执行一次下探检查
        if (recheckPending.compareAndSet(true, false)) {
            // The early returns inside try never reach this block and leave recheckPending as it
            // is; here no extra round is posted once a winner is known.
            if (resultDetermined.get()) {
                return;
            }
            LogUtils.logi(logTag, logPrefix + "补发一次下探事件，防止事件丢失");
            // NO_INDEX and a null id reach onFillResult as an unlabelled failure, so the next
            // check covers results that arrived during this one.
            mHandler.obtainMessage(MSG_CHANNEL_TIMEOUT, NO_INDEX, 0, null).sendToTarget();
        }
    }

    /**
     * 检查是否有代码位提前竞胜<br/>
     * 竞胜时清除剩余未加载的代码位
     */
    private boolean checkEarlyWin(AdLoader targetLoader) {
        String positionId = targetLoader != null ? targetLoader.getPositionId() : "";
        if (isLogEnabled()) {
            LogUtils.logd(logTag2, logPrefix +  "代码位[" + positionId + "]有结果，开始检查是否提前竞胜");
        }
        // Returns true without scanning when there is nothing to check or a winner already exists.
        if (waterfallItems == null || waterfallItems.size() == 0 || resultDetermined.get()) {
            if (isLogEnabled()) {
                LogUtils.logd(logTag2, logPrefix +  "代码位[" + positionId + "]有结果，但前面代码位已提前竞胜，不需要再检查");
            }
            return true;
        }
        // Walks from the highest tier: failed items are passed over, the first item still loading
        // or waiting fixes the one tier that may still be scanned, and a success found before
        // leaving that tier wins. With A1 failed, B1 loading, C2 succeeded, B1 fixes tier 1 and C2
        // ends the loop with no win; had B1 failed, C2 would win.
        WaterfallItem successItem = null;
        int lastIndex = 0;
        boolean hasPrev = false;
        for (WaterfallItem item : waterfallItems) {
            // 只继续检查同一层下标的代码位
            int ecpmIndex = item.ecpmIndex;
            if (hasPrev) {
                if (isLogEnabled()) {
                    LogUtils.logd(logTag2, logPrefix +  "检查是否有同一层下标["+ lastIndex +"]的其它代码位");
                }
                if (lastIndex != ecpmIndex) {
                    if (isLogEnabled()) {
                        LogUtils.logd(logTag2, logPrefix +  "无下标为[" + lastIndex + "]的其它代码位,检查完成，不能提前竞胜");
                    }
                    break;
                }
            }
            boolean requested = item.requested.get();
            if (requested) {
                // 已请求，但没有结果的广告源
                if (!item.loader.mHasLoadResult) {
                    if (isLogEnabled()) {
                        LogUtils.logd(logTag2, logPrefix +  "代码位[" + item.loader.getPositionId() + "]，下标[" + ecpmIndex + "]，加载中");
                    }
                } else {
                    if (item.loader.loadSucceed) {
                        if (isLogEnabled()) {
                            String stateList = describeLoadState(item.loader);
                            LogUtils.logd(logTag2, logPrefix +  "代码位[" + item.loader.getPositionId() + "]，下标[" + ecpmIndex + "]，" + stateList + "，提前竞胜");
                        }
                        successItem = item;
                        // 上面已成功，不需要统计下面广告源了
                        break;
                    } else {
                        if (isLogEnabled()) {
                            String stateList = describeLoadState(item.loader);
                            LogUtils.logd(logTag2, logPrefix +  "代码位[" + item.loader.getPositionId() + "]，下标[" + ecpmIndex + "]，" + stateList);
                        }
                        // A failure updates lastIndex without setting hasPrev, so on its own it
                        // never limits which later tier can win.
                        lastIndex = ecpmIndex;
                        continue;
                    }
                }
            } else {
                if (isLogEnabled()) {
                    LogUtils.logd(logTag2, logPrefix +  "代码位[" + item.loader.getPositionId() + "]，下标[" + ecpmIndex + "]，等待执行");
                }
            }
            // After a loading or waiting item, any later item at another tier ends the scan.
            hasPrev = true;
            lastIndex = ecpmIndex;
        }
        if (successItem != null) {
            AdLoader loader = successItem.loader;
            String logTip = "代码位[" + loader.getPositionId() + "],下标[" + loader.ecpmIndex + "]"
                    + ", ecpm：" + loader.getEcpm() + ", 清除剩余未加载的代码位";
            // From here on the fill checks and further early-win scans stop at their
            // resultDetermined test.
            resultDetermined.set(true);
            LogUtils.logd(logTag, logPrefix + "自动策略-瀑布流 触发提前竞胜，" + logTip);
            AdLoader current = firstLoader;
            while (current != null) {
                AdLoader next = current.getNextLoader();
                // Only loaders never asked to load are removed; loaders already loading stay in
                // the chain.
                if (!current.hasCallLoad()) {
                    deleteAdLoader2(current, true);
                    if (isLogEnabled()){
                        LogUtils.logd(logTag2, logPrefix + "清除未加载的代码位[" + current.getPositionId() + "],下标["
                                + current.ecpmIndex + "]");
                    }
                }
                current = next;
            }
        }
        return successItem != null;
    }

    protected boolean isLogEnabled() {
        return LogUtils.isLogEnable();
    }

    private String describeLoadState(AdLoader result) {
        // Builds a short label: a timed-out prefix plus filled, failed, loading or waiting; a
        // failed result whose parent has not processed it still reads as loading.
        String stateList = result.isChannelTimeout() ? "通道已超时," : "";
        if (result.mHasLoadResult) {
            stateList += result.loadSucceed ? "已填充成功" : (result.isParentHasProcess() ? "已填充失败" : "加载中");
        }
        else {
            stateList += result.hasCallLoad() ? "加载中" : "等待执行";
        }
        return stateList;
    }

    /**
     * <b>和{@linkplain #checkWaterfallFill(String, int)}互斥关系，只有一个子线程生效</b><br/>
     * 加载结果回调<br/>
     * Note: 此方法在UI线程中运行
     */
    protected void onFillResult(String positionId, int ecpmIndex) {
        // One check at a time: the caller that flips the flag starts the check on a background
        // thread, the others only set recheckPending.
        if (checkInProgress.compareAndSet(false, true)) {
            if (LogUtils.isLogEnable() && !TextUtils.isEmpty(positionId)) {
                String tips = ecpmIndex > 0 ? "下标[" + ecpmIndex + "]填充成功，检查是否有更高Ecpm代码位需要填充" :
                        "填充失败，并触发新一轮[下探]检查";
                LogUtils.logi(logTag, logPrefix + "代码位[" + positionId + "]" + tips);
            }
            AsyncRunner.execute(() -> checkWaterfallFill(positionId, ecpmIndex));
        }
        else {
            if (LogUtils.isLogEnable() && !TextUtils.isEmpty(positionId)) {
                String tips = ecpmIndex > 0 ? "下标[" + ecpmIndex + "]填充成功，但不重复检查下探" : "填充失败或通道超时，但不重复检查下探";
                LogUtils.logi(logTag, logPrefix + "上一轮下探正在检查中，代码位[" + positionId + "]" + tips);
            }
            // The running check reads this after releasing checkInProgress and posts one more
            // round.
            recheckPending.set(true);
        }
    }

    @Override
    protected boolean isEmpty() {
        // Also empty when the waterfall was never built or every item was filtered out, which
        // makes runNextLayer move on with prepareLoad.
        return super.isEmpty() || waterfallItems == null || waterfallItems.size() == 0;
    }

    @Override
    protected boolean allPrecedingFailed(AdLoader loader) {
        // Answers with checkEarlyWin, which is true for an early win and also when the list is
        // empty or a winner already exists.
        return checkEarlyWin(loader);
    }

    @Override
    protected boolean isParentProcessed(AdLoader targetLoader) {
        // A loader past its channel timeout counts as processed even without a result.
        return super.isParentProcessed(targetLoader) || targetLoader.isChannelTimeout();
    }

    @Override
    protected void onLoaderFailed(AdLoader failedLoader) {
        // Cancelling first stops the delayed timeout; if it already ran, the session check in
        // requestLoader drops this second record.
        cancelChannelTimeout(failedLoader);
        checkEarlyWin(failedLoader);
        super.onLoaderFailed(failedLoader);
        requestLoader(failedLoader, false);
    }

    @Override
    protected void onLoaderSucceed(AdLoader loadedLoader) {
        cancelChannelTimeout(loadedLoader);
        checkEarlyWin(loadedLoader);
        super.onLoaderSucceed(loadedLoader);
        // A load is recorded with hasResult true, unlike a failure. The limiter therefore treats
        // it as a loader that did return.
        requestLoader(loadedLoader, true);
    }

    protected boolean isSessionRequested(AdLoader loader) {
        // Keyed by source session id, so a loader under a new session id is tracked apart from its
        // earlier one.
        return requestedSessionIds.contains(loader.getSourceSessionId());
    }

    protected LoadLimiter getChannel(AdLoader loader) {
        return channelProvider.getLimiter(loader);
    }

    /**
     * 瀑布流首层执行前需要等待Ecpm分段配置时返回true
     */
    protected boolean needsEcpmSegmentFetch() {
        // No wait when observers exist, the position type is not 1, or segments were already
        // generated.
        if (hasObservers() || positionType != 1 || biddingForced) {
            return false;
        }
        LogUtils.logd(logTag, logPrefix + "该广告位没有配置Bidding，需要在【瀑布流首层】执行前才生成Ecpm分段");
        ResultCallback<Boolean> listener1 = this::onEcpmSegmentReady;
        EcpmSegmentSet autoConfigItems = ConfigCache.getAutoStrategyConfig();
        // Waits only when no cached config exists and the strategy manager is not ready; otherwise
        // the callback runs at once with whether a cached config was found.
        if (autoConfigItems == null
                && !AutoStrategyManager.getInstance().isStrategyReady()) {
            ResultCallback<Boolean> listener2 = result -> notifyEcpmResult(listener1, result);
            ResultForwarder<Boolean> forwarder = new ResultForwarder<>(listener2);
            // The listener chain ends in notifyEcpmResult, which runs onEcpmSegmentReady and then
            // startLoad again.
            TimeoutResultListener<Boolean> timeoutListener = new TimeoutResultListener<>(forwarder, 60, false);
            // The timeout action removes this listener from the manager.
            timeoutListener.setTimeoutAction(() ->  {
                AutoStrategyManager.getInstance().removeResultListener(timeoutListener);
            });
            AutoStrategyManager.getInstance().addResultListener(timeoutListener);
            return true;
        }
        listener1.onResult(autoConfigItems != null);
        return false;
    }

    protected void notifyEmptyResult() {
        if (getWorker() != null) {
            getWorker().setPlanResult(adPosId, fallbackResult);
        }
    }

    private void notifyPlanState(boolean success) {
        if (getWorker() != null) {
            getWorker().setPlanState(adPosId, success);
        }
    }

    protected void startFirstLayer() {
        logBuffer.append("自动策略瀑布流-第[").append(1).append("]层开始执行; ");
        // A null id and -1 start the first fill check without logging a position; with nothing
        // filled, computeCheckRange begins at the top item.
        onFillResult(null, -1);
    }

    @Override
    protected void triggerFallbackUnit() {
        if (isLogEnabled()){
            LogUtils.logd(logTag2, logPrefix + "开始检查当前Unit状态");
            AdLoader current = firstLoader;
            while (current != null) {
                AdLoader next = current.getNextLoader();
                String statusLog = describeLoadState(current);
                LogUtils.logd(logTag2, logPrefix +  "代码位[" + current.getPositionId()
                        +"],下标[" + current.ecpmIndex +"]，" + statusLog);
                current = next;
            }
            if (successLoader != null) {
                LogUtils.logi(logTag2, logPrefix +  "当前加载成功的最高Ecpm代码位[" + successLoader.getPositionId()
                        + "],下标[" + successLoader.ecpmIndex + "],ecpm[" + successLoader.getEcpm() + "]");
            }
            LogUtils.logd(logTag2, logPrefix + "检查当前Unit状态结束");
        }
        super.triggerFallbackUnit();
    }

    protected AdLoaderFactory.Params createRequestConfig() {
        // Every loader built from these params shares this layer's position, pool, listener and
        // worker; positionConfig must be non-null, since its strategy types are read below.
        AdLoaderFactory.Params params = new AdLoaderFactory.Params();
        params.adPosId = adPosId;
        params.bidding = biddingEnabled;
        params.context = context;
        params.positionConfig = positionConfig;
        params.poolKey = poolKey;
        params.bidType = positionConfig.getBidStrategyType();
        params.segment = positionConfig.getAutoStrategyType();
        params.worker = getWorker();
        params.listener = listener;
        return params;
    }

    @MainThread
    protected void runNextLayer() {
        loaderList.clear();
        if (isEmpty()) {
            LogUtils.logd(logTag, logPrefix + "整一层的代码位全部匹配不上Ecpm区段，直接开始下一层的请求");
            prepareLoad();
            return;
        }
        // Only non-empty layers reach here; the chain's first loader is kept in recallPair after
        // the first check is started.
        startFirstLayer();
        // 记录第一个节点
        recallPair.first = super.firstLoader;
    }

    /**
     * 按Ecpm分段过滤代码位，并按ecpm降序生成瀑布流序号
     *
     * @return 按顺序记录的瀑布流代码位
     */
    @WorkerThread
    protected List<WaterfallItem> preprocessEcpmItems() {
        LogUtils.logd(logTag, logPrefix + "开始预处理瀑布流数据");
        List<WaterfallItem> waterfallItems = new ArrayList<>();
        ArrayList<PositionConfigBean.PositionConfigItem> configItems = positionConfig.getAdConfig();
        if (configItems != null && configItems.size() > 0) {
            for (PositionConfigBean.PositionConfigItem item : configItems) {
                // 获取代码位的真实ecpm
                double ecpm = getItemEcpm(item);
                // Each config item is matched to its platform's strategy state and then to an ecpm
                // segment; an item with neither is dropped after a log line.
                AdSourceManager.AdSourceState adSource = findAdSource(item.getAdPlatform());
                // 直接在这里执行一次Ecpm分段的过滤
                EcpmSegmentSet.EcpmGap ecpmSegment = null;
                if (adSource != null) {
                    ecpmSegment = AdSourceManager.resolveSegment(ecpm, adSource);
                }
                // Even with a matching segment, the bid check applies only when maxBidEcpm is
                // positive: ecpm 8 against maxBidEcpm 10 is dropped, 12 is kept.
                if (ecpmSegment != null) {
                    // 代码位的ecpm不能低于bid最高价ecpm
                    if (adSource.maxBidEcpm > 0
                            && ecpm < adSource.maxBidEcpm) {
                        LogUtils.logw(logTag, logPrefix +  "代码位[" + item.getAdId() + "], bid Ecpm[" + adSource.bidEcpm + "] ,代码位Ecpm[" + ecpm + "]小于bid最高价Ecpm[" + adSource.maxBidEcpm + "]，直接丢弃");
                        continue;
                    }
                    WaterfallItem wfItem = new WaterfallItem();
                    wfItem.adSource = adSource;
                    wfItem.item = item;
                    wfItem.ecpmSegment = ecpmSegment;
                    waterfallItems.add(wfItem);
                    if (isLogEnabled()) {
                        String tips = "代码位[" + item.getAdId() + "],[" + item.getAdPlatform() + "], ecpm["
                                + ecpm + "], bid Ecpm[" + adSource.bidEcpm + "], 匹配到的瀑布流Ecpm分段为："
                                + "[" + ecpmSegment.getEcpmGapLow() + "," + ecpmSegment.getEcpmGapHigh() + ")";
                        LogUtils.logi(logTag2, logPrefix + tips);
                    }
                }
                else {
                    if (adSource == null) {
                        if (isLogEnabled()) {
                            String tips = "代码位[" + item.getAdId() + "],[" + item.getAdPlatform()
                                    + "]，ecpm[" + ecpm + "], AdSource[" + item.getAdPlatform() + "] 没有匹配到有效的【Bid】Ecpm区段，该广告源不加载";
                            LogUtils.logw(logTag2, logPrefix + tips);
                        }
                    }
                    else {
                        if (isLogEnabled()) {
                            String tips = "代码位[" + item.getAdId() + "],[" + item.getAdPlatform() + "]，ecpm["
                                    + ecpm + "], bid Ecpm[" + adSource.bidEcpm + "] 没有匹配到有效的瀑布流Ecpm区段，直接丢弃";
                            LogUtils.logw(logTag2, logPrefix + tips);
                        }
                    }
                }
            }
        }
        // Sorting before numbering puts equal ecpm values together, so one pass can hand out
        // shared tiers.
        Collections.sort(waterfallItems, new EcpmDescComparator());
        int nextIndex = 0;
        double lastEcpm = -999;
        for (WaterfallItem item : waterfallItems) {
            double curEcpm = getItemEcpm(item.item);
            // Tiers are dense: ecpm 50, 30, 30, 10 become tiers 1, 2, 2, 3, since the counter
            // rises only when the ecpm changes.
            if (lastEcpm != curEcpm) {
                // 0,1,1,2 这样的方式，一开始会是1
                nextIndex++;
            }
            lastEcpm = curEcpm;
            item.ecpmIndex = nextIndex;
            if (isLogEnabled()) {
                String tips = "代码位[" + item.item.getAdId() + "]，ecpm[" + curEcpm + "]，生成序号："
                        + nextIndex;
                LogUtils.logd(logTag2, logPrefix + tips);
            }
        }
        LogUtils.logd(logTag2, logPrefix + "预处理瀑布流数据完成，当前可加载列表项：" + waterfallItems.size());
        return waterfallItems;
    }

    /**
     * 加载范围内所有的瀑布流代码位
     */
    protected void loadItemsInRange(int minIndex, int maxIndex) {
        for (WaterfallItem item1 : waterfallItems) {
            // Bounds are inclusive; a range whose lower bound exceeds the upper one loads nothing.
            if (item1.ecpmIndex < minIndex || item1.ecpmIndex > maxIndex) {
                continue;
            }
            if (item1.requested.get()) {
                // 已请求，分为加载中，和已结束两种状态
                if (isLogEnabled()) {
                    String sourceState = describeLoadState(item1.loader);
                    String logTag = "代码位[" + item1.loader.getPositionId() + "]，下标[" + item1.ecpmIndex
                            + "] "+ sourceState + "，忽略";
                    LogUtils.logd(logTag2, logPrefix + logTag);
                }
                continue;
            }
            // Items already requested were skipped above, so each item is asked for at most once
            // per build.
            LoadLimiter channel = getChannel(item1.loader);
            // 检查通道并行限制
            if (channel.tryAcquire(item1.loader)) {
                // Only a granted slot marks the item requested and starts its timeout; a refused
                // item stays unrequested and is tried again by a later check.
                getWorker().markRequesting(adPosId);
                // 已请求
                item1.requested.set(true);
                // 开始通道超时检查
                scheduleChannelTimeout(item1.loader);
                LogUtils.logi(logTag, logPrefix + "代码位[" + item1.loader.getPositionId() + "]"
                        + "，下标[" + item1.ecpmIndex + "]"
                        + "，通道[" + channel.getChannelName() + "] 开始请求广告");
            }
            else {
                LogUtils.logd(logTag, logPrefix + "代码位[" + item1.loader.getPositionId() + "]"
                        + "，下标[" + item1.ecpmIndex + "]"
                        + "，通道[" + channel.getChannelName() + "] 不满足并行策略限制，跳过请求");
            }
        }
    }

    /**
     * 查找当前可加载的瀑布流代码位
     *
     * @return 未请求或加载中的代码位，没有时返回null
     */
    protected WaterfallItem findNextItem(int ignoreIndex) {
        // Scans in descending ecpm and returns the first item not requested, or requested but
        // without a result; finished items are passed over until, with a filled tier given, a
        // finished item beyond that tier ends the scan with null.
        for (WaterfallItem item : waterfallItems) {
            if (!item.requested.get()) {
                return item;
            }
            if (!item.loader.mHasLoadResult) {
                return item;
            }
            else if (ignoreIndex > 0 && item.ecpmIndex > ignoreIndex) {
                LogUtils.logi(logTag, logPrefix + "上/下探，检查结束");
                break;
            }
        }
        return null;
    }

    /**
     * 计算检查下探的范围
     */
    @WorkerThread
    protected int[] computeCheckRange() {
        List<WaterfallItem> items = waterfallItems;
        // Tier of the highest-ecpm item that filled without a channel timeout, or NO_INDEX.
        int highestIndex = findHighestFilledIndex();
        int[] bounds = new int[2];
        // 没有下一项可填充时，不再上/下探
        WaterfallItem nextItem = findNextItem(highestIndex);
        if (nextItem == null) {
            if (LogUtils.isLogEnable() && !items.isEmpty()) {
                // 没有填充数据时，highestIndex为-1
                int max = highestIndex != NO_INDEX ? highestIndex : items.get(items.size() - 1).ecpmIndex;
                String info = highestIndex > 0 ? "瀑布流区间[" + 1 + "," + max + "]" : "瀑布流列表";
                LogUtils.logw(logTag, logPrefix + info + "已全部有结果，不需要再填充");
            }
            return null;
        }
        // With a filled tier, probe upward from the first open item to the filled tier: filled
        // tier 3 with an open item at tier 1 gives [1,3]; an open item at tier 4 gives [4,3],
        // which loads nothing.
        if (highestIndex > 0) {
            bounds[0] = nextItem.ecpmIndex;
            bounds[1] = highestIndex;
            return bounds;
        }
        int startIndex = nextItem.ecpmIndex;
        // 默认下探3层
        GlobalConfigBean cfgInst = ConfigCache.getGlobalConfig();
        // Without a global config a drop of three tiers is used.
        int dropNum = cfgInst != null ? cfgInst.waterfallDropNum : 3;
        // With nothing filled, probe downward from the first open tier, capped at the last tier:
        // start 2, drop 3 and last tier 9 give [2,5]; last tier 4 gives [2,4].
        int endIndex = startIndex + dropNum;
        // 不能超过最大区间
        endIndex = Math.min(items.get(items.size() - 1).ecpmIndex, endIndex);
        if (LogUtils.isLogEnable()) {
            String logTips = "搜索到当前请求中的最高Ecpm代码位["
                    + nextItem.loader.getPositionId() + "], ecpm[" + nextItem.loader.getEcpm() + "]"
                    + ", 下标[" + startIndex + "]"
                    + ", 下探数[" + dropNum + "]，下探区间[" + startIndex + "," + endIndex + "]";
            LogUtils.logd(logTag, logPrefix + logTips);
        }
        bounds[0] = startIndex;
        bounds[1] = endIndex;
        return bounds;
    }

    /**
     * 找到已填充成功且通道未超时的最高Ecpm代码位下标
     *
     * @return -1: 代表没有填充任何数据
     */
    private int findHighestFilledIndex() {
        for (WaterfallItem item : waterfallItems) {
            // A timed-out loader that later filled is ignored, so its tier cannot cap the upward
            // probe.
            if (item.loader.mHasLoadResult && item.loader.loadSucceed && !item.loader.isChannelTimeout()) {
                LogUtils.logd(logTag, logPrefix + "当前已填充的最高Ecpm代码位[" + item.loader.getEcpm() + "]，下标[" + item.ecpmIndex + "]");
                return item.ecpmIndex;
            }
        }
        return NO_INDEX;
    }

    @Override
    protected boolean isHigherWeight(AdLoader loader1, AdLoader loader2) {
        // Within one tier the loader later in waterfallItems counts as higher; positions count
        // from 1, and a loader not in the list keeps 0.
        if (loader1.ecpmIndex == loader2.ecpmIndex) {
            int weight1 = 0, weight2 = 0, index = 0;
            for (WaterfallItem item : waterfallItems) {
                index++;
                if (item.loader == loader1) {
                    weight1 = index;
                }
                else if (item.loader == loader2) {
                    weight2 = index;
                }
                // 都已经找到需要比较的结果，提前结束循环
                if (weight1 > 0 && weight2 > 0) {
                    break;
                }
            }
            return weight1 > weight2;
        }
        // Across tiers the larger tier index, that is the lower ecpm, counts as higher.
        return loader1.ecpmIndex > loader2.ecpmIndex;
    }

    /**
     * 瀑布流预处理后的包装类
     */
    private static final class WaterfallItem {
        /**
         * Strategy state of the item's platform, passed to the loader's statistics in
         * buildLoaders.
         */
        private AdSourceManager.AdSourceState adSource;
        private PositionConfigBean.PositionConfigItem item;
        /**
         * Segment the item's ecpm fell into, also passed to those statistics.
         */
        private EcpmSegmentSet.EcpmGap ecpmSegment;
        /**
         * 瀑布流序号，按代码位ecpm降序排列，
         * 代码位ecpm相同的序号一样，从1开始
         */
        private int ecpmIndex;
        /**
         * 构建成功的AdLoader
         */
        private AdLoader loader;
        /**
         * 是否已发起请求
         */
        private final AtomicBoolean requested = new AtomicBoolean(false);
    }

}
