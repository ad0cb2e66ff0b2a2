/*
 * Runs one group of bidding ad loaders, kept as a linked chain from firstLoader, and decides which
 * ad is returned by weighing the best bid against the waterfall's chosen loader. startLoad starts
 * every loader and posts the group timer task. Each result comes back through onLoaderSucceed or
 * onLoaderFailed into checkStatus2, or into checkStatusB2 when ecpmSortEnabled is set. These
 * reorder the chain and, once enough results are in, queue compareCompareGroupEcpm or
 * compareCompareGroupEcpmB on the main thread. Waterfall progress arrives as Observer events in
 * update, which record the fallback loader, the waterfall floor price and its completion. A
 * winning S2S bid first needs a fill request with its own timeout, and callbackDelivered, s2sWon,
 * forceCompare and the pending-loader fields are the shared state these steps read to decide
 * whether the listener was already notified.
 */
package com.xm.ark.adcore.ad.loader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;

/**
 * 描述： 分层策略的一个分组的封装【广告位】
 */
public abstract class AdLoaderContext extends AdLoaderStratifyGroup implements Observer {

    protected static final int NO_INDEX = -1;
    /**
     * Upper bound on chain steps in isAllAdLoaderLoadError, isAllAdHasResult and
     * findHighestLoaded. When a walk spends all 25 steps with logging enabled, a stack trace is
     * logged.
     */
    private static final int MAX_LOOP_COUNT = 25;
    /**
     * Amount taken off the step budget for each loader visited.
     */
    protected static final int LOOP_STEP = 1;
    /**
     * Runs the group's timed tasks on the main thread: the bidding timer task from startLoad and
     * the S2S fill deadlines. Several paths clear it with removeCallbacksAndMessages(null), which
     * cancels all of them at once.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Message what=1 carries an S2S loader whose fill was started in checkStatusB2. When it fires,
     * that loader is marked true in resultMap, so isAllAdHasResult counts it as finished and a
     * later success is routed to the pool as late.
     */
    protected final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                AdLoader loader = (AdLoader) msg.obj;
                // true means the fill deadline passed. checkStatusB2 removes the message with
                // removeMessages(1, loader) when the fill answers first, so this only runs for
                // fills that outlast timeout.
                resultMap.put(loader, true);
                LogUtils.logi(logTag,
                        logPrefix + "S2S竞胜" + loader.getSource().getSourceType()
                                + "广告位 " + loader.getPositionId() + "，获取广告源加载失败，失败原因：超时"
                        , requested);
            }
        }
    };
    /**
     * Loader the waterfall settled on, taken from the compare group's getLoader in
     * onBiddingGroupCompared. The compare steps weigh the bidding winner against its ecpm. When
     * the fallback wins, it is detached from its own group and put at the head of this chain.
     */
    protected AdLoader fallbackLoader;

    /**
     * Read to stop waiting for outstanding bids. When set, the compares proceed with whatever
     * results exist, and late successes go to the pool instead of the chain.
     */
    protected boolean biddingTimedOut;

    /**
     * Set when an S2S fill deadline fires. The non-sort compare then proceeds without waiting for
     * every loader, and checkStatus2 parks a late fill in loaderList instead of delivering it.
     */
    protected boolean biddingFailed;

    /**
     * True when the waterfall reported no group, or a group with no loader. In that case
     * fallbackLoader is absent, and a bid group with no success ends in notifyNoFill.
     */
    protected boolean noBiddingGroup;

    /**
     * Set once the waterfall result event arrives. Until then the compares can only finish early,
     * through the bid pair check or the minEcpm floor, or they must wait.
     */
    protected boolean waterfallDone;

    /**
     * Waterfall layer from the last compare event. triggerFallbackUnit and
     * uploadAdUnitRequestEvent check whether it has finished before reporting the unit.
     */
    protected AdLoaderLayer compareGroup;

    /**
     * Supplies the bid pair used for the early compare in compareCompareGroupEcpm, and is
     * destroyed together with this group.
     */
    protected AdLoaderStratifyGroup parentGroup;

    /**
     * 是否已回调
     */
    protected boolean callbackDelivered;
    /**
     * S2S源竞胜，需要拉取填充
     */
    private boolean s2sWon;
    /**
     * S2S拉取填充失败或超时后，强制重新比价
     */
    private boolean forceCompare;
    /**
     * S2S winner whose real fill was started by compareCompareGroupEcpm, or which
     * compareCompareGroupEcpmB recorded. checkStatus2 recognises its fill result by identity.
     */
    private AdLoader s2sPendingLoader;
    /**
     * S2S loser in the high-price pool whose ecpm still reached the limit. Its fill is started
     * anyway and, on success, checkStatus2 adds it to the worker pool rather than to the chain.
     */
    private AdLoader highPricePendingLoader;
    /**
     * Tracks S2S loaders whose fill checkStatusB2 started. The value is false while the fill is
     * pending and true once timeoutHandler reports the deadline passed. The entry is removed when
     * the fill result is handled.
     */
    private final Map<AdLoader, Boolean> resultMap = new HashMap<>();

    /**
     * Group timer, which must be set before startLoad. startLoad returns at once unless it is
     * running, and its task is posted after timeout. prepareLoad resumes it, checkStatusB2 starts
     * it once all loaders finish and stops it when all fail.
     */
    private GroupLifecycle biddingTimer;
    /**
     * Lowest ecpm of the waterfall layer that has already loaded, from COMPARE_GROUP_LOAD_NEXT.
     * The value -1 means none yet, which disables the early win in compareCompareGroupEcpmB.
     */
    private double minEcpm = -1;
    protected boolean loadedFlag = false;
    /**
     * Makes notifyChainedSource do its loss notification and chain trimming only once.
     */
    private boolean chainNotified = false;

    public AdLoaderContext(ParameterAdLoaderStratifyGroup parameters) {
        super(parameters);
    }

    private void applyBidAutoStatistics(AdLoader loader) {
        loader.fixBidAutoStatistics(true);
    }

    /**
     * 通知广告已加载并输出日志信息
     */
    private void notifyLoadedWithStatistics() {
        // The debug lines describe the chain head, which by now is the winner. Runs on the UI
        // thread after a successful S2S fill in checkStatus2.
        if (worker != null) {
            AdLoader loader = getLoader();
            if (loader != null) {
                worker.appendDebugLog("广告源：" + loader.getSource().getSourceType());
                worker.appendDebugLog("策略中的优先级：" + loader.getPriorityS());
                worker.appendDebugLog("优先级中的权重：" + loader.getWeightL());
                worker.appendDebugLog("是否从缓存获取：" + worker.isLoaderAssigned());
                worker.appendDebugLog("广告源ID：" + loader.getPositionId());
            }
        }

        if (listener != null) {
            AdLoader loader = getLoader();
            String posId = loader != null ? loader.getPositionId() : "";
            LogUtils.logi(logTag, logPrefix + "回调有填充[" + posId + "]，触发监听", requested);
            listener.onAdLoaded();
        }
    }

    /**
     * S2S竞胜广告位，获取广告源加载失败
     */
    private void onS2sTimeoutLoad(AdLoader loader) {
        // Deadline handler for the forced high-price fill. It drops that loader from the chain.
        // biddingFailed also lets the next non-sort compare proceed without every loader
        // finishing.
        biddingFailed = true;
        LogUtils.logi(logTag, logPrefix + "S2S竞胜广告位，获取广告源加载失败，失败原因：超时", requested);

        deleteAndDisconnect(loader);
    }

    /**
     * S2S竞胜广告位，获取广告源加载失败
     */
    private void onS2sTimeoutFallback() {
        // Posted for s2sPendingLoader. Setting biddingFailed first means a fill result arriving
        // after this point is parked in loaderList by checkStatus2 instead of being delivered.
        biddingFailed = true;
        LogUtils.logi(logTag, logPrefix + "S2S竞胜广告位，获取广告源加载失败，失败原因：超时", requested);

        // Re-runs the compare without the pending loader. With forceCompare set, the ad comes from
        // the waterfall loader or, if there is none, from notifyNoFill.
        handleS2sFailure(s2sPendingLoader);
    }

    /**
     * 通知广告已加载并输出相关统计与日志信息。
     */
    private void notifyAdLoaded() {
        // Runs on the UI thread after compareCompareGroupEcpm has placed the winner at the head of
        // the chain.
        AdLoader loader = getLoader();
        if (worker != null && loader != null) {
            worker.appendDebugLog("广告源：" + loader.getSource().getSourceType());
            worker.appendDebugLog("策略中的优先级：" + loader.getPriorityS());
            worker.appendDebugLog("优先级中的权重：" + loader.getWeightL());
            worker.appendDebugLog("是否从缓存获取：" + worker.isLoaderAssigned());
            worker.appendDebugLog("广告源ID：" + loader.getPositionId());
        }
        final String posId = loader != null ? loader.getPositionId() : "";
        LogUtils.logi(logTag, logPrefix + "回调有填充[" + posId + "]，触发监听", requested);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * This is the compare step for the non-sort path. compareGroupAsync queues it on the main
     * thread, where the loaders' callbacks change the same state, and it may be entered several
     * times: by status checks, by waterfall events and after an S2S failure. callbackDelivered
     * stops a second callback. After that, the only thing done is pushing a waterfall winner that
     * lost into the worker's pool.
     */
    private void compareCompareGroupEcpm() {
        if (callbackDelivered) {
            if (fallbackLoader != null) {
                AdLoader loader = getLoader();
                // If the delivered ad is the fallback itself, nothing is pooled, because that ad
                // is already in use.
                if (loader != null && loader == fallbackLoader) {
                    return;
                }

                if (fallbackLoader.getParentAdLoaderStratifyGroup() != null) {

                    // The fallback is added through its own group, then saveToPool runs on its
                    // target worker under this group's poolKey.
                    fallbackLoader.getParentAdLoaderStratifyGroup().addLoaderToWorker(poolKey, fallbackLoader);
                    if (fallbackLoader.getTargetWorker() != null) {
                        fallbackLoader.getTargetWorker().saveToPool(poolKey);
                    }
                }
            }
            return;
        }

        // Waits until every loader has finished, unless the timeout or a failed S2S fill forces a
        // decision with partial results.
        if (!biddingTimedOut && !biddingFailed && !allLoadersFinished()) {
            LogUtils.logi(logTag, logPrefix + "竞价广告组所有源还未全部加载", requested);
            return;
        }

        LogUtils.logi(logTag, logPrefix + "开始获取当前分层最高的ecpm代码位");
        // forceCompare, set after a failed S2S fill, ignores all bids and sends control to the
        // fallback branch below.
        AdLoader loader = forceCompare ? null : findHighestEcpmLoader();
        if (loader == null) {
            LogUtils.logi(logTag, logPrefix + "当前分层ecpm最高代码位为 null");
        } else {
            LogUtils.logi(logTag, logPrefix + "当前分层ecpm最高的代码位 "
                    + loader.getPositionId()
                    + "，ecpm "
                    + loader.getEcpmByProperty());
        }

        AdLoader s2sLoader = null;
        boolean needCompare = false;
        // Waterfall not finished: the best bid may still win early against the parent's bid pair.
        // Example: bid 12 vs first 10 compares with first. Bid 8 vs a failed first 10 with second
        // 6 compares with second. Bid 8 vs a succeeded first 10 returns and waits.
        if (!waterfallDone) {
            LogUtils.logi(logTag, logPrefix + "瀑布流还未有所有代码位填充完回调", requested);
            if (loader != null && parentGroup != null) {
                LoaderPair pair = parentGroup.getBidPair();
                AdLoader bidFirstLoader = pair.first;
                AdLoader bidSecondLoader = pair.second;

                // 当前分层最高ecpm广告ecpm
                double currentECPM = loader.getEcpm();

                AdLoader compareLoader = null;

                if (bidFirstLoader != null) {
                    double bidFirstECPM = bidFirstLoader.getEcpm();
                    LogUtils.logi(logTag, logPrefix + "当前瀑布流已完成加载最高源 "
                            + bidFirstLoader.getPositionId()
                            + "，ecpm "
                            + bidFirstECPM);
                    if (currentECPM >= bidFirstECPM) {
                        compareLoader = bidFirstLoader;
                        needCompare = true;
                        LogUtils.logi(logTag, logPrefix + " 竞价组广告源ECPM价值 大于或等于 瀑布流已完成加载最高源ecpm");
                    } else if (!bidFirstLoader.loadSucceed) {
                        if (bidSecondLoader == null) {
                            LogUtils.logi(logTag, logPrefix + " 瀑布流已完成加载最高源ecpm无下个源ecpm");
                            needCompare = true;
                        } else {
                            double bidSecondECPM = bidSecondLoader.getEcpm();
                            LogUtils.logi(logTag, logPrefix + "瀑布流已完成加载最高源ecpm下个源ecpm "
                                    + bidSecondLoader.getPositionId()
                                    + "，ecpm "
                                    + bidSecondECPM);

                            if (currentECPM >= bidSecondECPM) {
                                compareLoader = bidSecondLoader;
                                needCompare = true;
                                LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值 大于或等于 瀑布流已加载最高源ecpm下个源ecpm");
                            }
                        }
                    }
                } else if (null != bidSecondLoader) {
                    double bidSecondECPM = bidSecondLoader.getEcpm();
                    compareLoader = bidSecondLoader;
                    LogUtils.logi(logTag, logPrefix + "瀑布流首个源ecpm "
                            + bidSecondLoader.getPositionId()
                            + "，ecpm "
                            + bidSecondECPM);
                    // When the bid is below the only entry, compareLoader is cleared and
                    // needCompare stays false, so the method returns below.
                    if (currentECPM >= bidSecondECPM) {
                        needCompare = true;
                        LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值 大于或等于 瀑布流首个源ecpm");
                    } else {
                        compareLoader = null;
                    }
                }
                // The chosen pair entry becomes the opponent passed to biddingECPMWin later,
                // unless a higher bid in this group replaces it.
                s2sLoader = compareLoader;
            }
            if (!needCompare) {
                return;
            }
        }


        if (loader != null) {
            LogUtils.logi(logTag, logPrefix + "竞价广告组加载成功", requested);
            // Outside the high-price pool the bid is picked directly. Inside it, the bid must
            // reach getBidLimitEcpm first. Example: limit 20, bid 15: the bidding loaders are told
            // they lost, the chain is cleared and the fallback becomes the head.
            boolean pickLoader = !worker.isHighEcpmPool();
            final boolean bidding = worker.isHighEcpmPool();
            Double limitECPM = worker.getBidLimitEcpm();
            if (bidding) {
                if (limitECPM != null && loader.getEcpmByProperty() < limitECPM) {
                    LogUtils.logi(logTag, logPrefix + "竞价广告组-高价池bidding " + loader.positionId + " ecpm 比阈值 "
                            + worker.getBidLimitEcpm() + " 低，当作失败并丢弃", requested);

                    AdLoader temp = loader;
                    // Starting from the rejected loader itself and following its next links, each
                    // S2S bidder is told it lost, and each C2S bidder is told only if it loaded
                    // successfully.
                    while (temp != null) {
                        if (temp.isBiddingMode()) {
                            if (temp.isBiddingModeS2s()) {
                                // 各级源通知自己在竞价中败给本loader
                                temp.biddingECPMLoss(loader);
                            } else if (temp.mHasLoadResult && temp.loadSucceed) {
                                temp.biddingECPMLoss(loader);
                            }
                        }
                        temp = temp.getNextLoader();
                    }
                    // After clearing, pickLoader stays false, so the pick branch below is skipped
                    // and the fallback, if any, is the chain head.
                    clearLoaders(false);
                    fromCache = true;
                    s2sWon = false;

                    if (fallbackLoader != null) {
                        AdLoaderStratifyGroup fallbackParentGroup = fallbackLoader.getParentAdLoaderStratifyGroup();

                        if (fallbackParentGroup != null) {
                            logBuffer.append("call deleteAdLoader in compareCompareGroupECPM() 1; ");
                            fallbackParentGroup.deleteAdLoader2(fallbackLoader, false);
                        }
                        insertFirstAdLoader2(fallbackLoader);
                    }
                } else {
                    LogUtils.logi(logTag, logPrefix + "竞价广告组-高价池bidding ECPM价值大于阈值："
                            + worker.getBidLimitEcpm(), requested);
                    pickLoader = true;
                }
            }
            if (pickLoader) {
                // With needCompare false this is reached only when the waterfall is done and
                // produced a fallback, because the not-done case returned earlier. So
                // fallbackLoader is the opponent here.
                if (!needCompare && (!waterfallDone || !noBiddingGroup)) {
                    LogUtils.logi(logTag, logPrefix + "开始对比ECPM -> 竞价组广告源ECPM："
                            + loader.getEcpmByProperty()
                            + ",瀑布流广告源ECPM："
                            + fallbackLoader.getEcpmByProperty(), requested);
                    // Ties go to the bid. The winner is charged against the fallback unless
                    // another bid in this group is strictly higher. Example: bid 10 and fallback
                    // 8: another bid of 9 is used; another bid of 7 leaves the fallback.
                    if (loader.getEcpmByProperty() >= fallbackLoader.getEcpmByProperty()) {
                        LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值大于或等于瀑布流广告源", requested);

                        AdLoader highestLoader = findHighestOtherLoader(loader);
                        loader.biddingECPMWin(highestLoader == null
                                || !(highestLoader.getEcpmByProperty() > fallbackLoader.getEcpmByProperty())
                                ? fallbackLoader : highestLoader);
                        // An S2S win only has a price so far; its fill is requested once the chain
                        // is settled below.
                        if (loader.isBiddingMode() && loader.isBiddingModeS2s()) s2sWon = true;
                        insertFirstAdLoader2(loader);
                    } else {
                        LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值小于瀑布流广告源", requested);

                        fromCache = true;
                        // The fallback wins, but a high-price-pool bid at or above the limit is
                        // still kept. An S2S bid gets its own fill under highPricePendingLoader,
                        // while a loaded C2S bid goes straight into the pool.
                        if (worker.isHighEcpmPool() && worker.getBidLimitEcpm() != null && loader.getEcpm() >= worker.getBidLimitEcpm()) {
                            LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值大于阈值："
                                    + worker.getBidLimitEcpm(), requested);

                            logBuffer.append("call deleteAdLoader in compareCompareGroupECPM() 2; ");
                            deleteAdLoader2(loader, false);
                            loader.biddingECPMWin(null);
                            if (loader.isBiddingModeS2s()) {
                                if (!loader.loadSucceed) {
                                    // callbackDelivered is set before the fill starts, so a
                                    // later compare does not deliver a second callback.
                                    callbackDelivered = true;
                                    highPricePendingLoader = loader;
                                    AdLoader finalLoader = loader;
                                    // Deadline for the forced fill: onS2sTimeoutLoad drops the
                                    // loader unless checkStatus2 clears mainHandler after a
                                    // successful fill.
                                    mainHandler.postDelayed(() -> onS2sTimeoutLoad(finalLoader), timeout);
                                    ((S2sBiddingLoader) loader).startS2sFill();
                                }
                            } else if (loader.loadSucceed) {
                                LogUtils.logi(logTag, logPrefix + "C2S竞胜广告位，直接添加到缓存池", requested);
                                addLoaderToWorker(poolKey, loader);
                                clearWorkerScene(loader);
                            }
                        }

                        if (fallbackLoader != null) {
                            AdLoaderStratifyGroup fallbackParentGroup = fallbackLoader.getParentAdLoaderStratifyGroup();

                            if (fallbackParentGroup != null) {
                                logBuffer.append("call deleteAdLoader in compareCompareGroupECPM() 3; ");
                                fallbackParentGroup.deleteAdLoader2(fallbackLoader, false);
                            }
                        }
                        // The fallback is moved out of its own group to the head of this chain.
                        // fromCache lets getSucceedLoader read from it.
                        insertFirstAdLoader2(fallbackLoader);
                    }
                } else {
                    if (needCompare) {
                        LogUtils.logi(logTag, logPrefix + "竞价广告组比价成功", requested);
                    }
                    if (waterfallDone && noBiddingGroup) {
                        LogUtils.logi(logTag, logPrefix + "对比广告组加载失败", requested);
                    }
                    // The opponent is the waterfall pair entry from above, unless it is missing,
                    // has no load result or is not strictly above the best other bid. In those
                    // cases that bid is used. Example: pair entry 9, other bid 11, so 11.
                    AdLoader highestLoader = findHighestOtherLoader(loader);

                    // 没有可对比的瀑布流源，或其价格不高于其他竞价源时，以其他竞价源中最高者作为竞胜对手
                    if (null == s2sLoader ||
                            !s2sLoader.mHasLoadResult ||
                            (highestLoader != null && !(s2sLoader.getEcpmByProperty() > highestLoader.getEcpmByProperty()))) {
                        s2sLoader = highestLoader;
                    }
                    loader.biddingECPMWin(
                            s2sLoader);
                    if (loader.isBiddingMode() && loader.isBiddingModeS2s()) s2sWon = true;
                    insertFirstAdLoader2(loader);
                }
            }
        } else {
            LogUtils.logi(logTag, logPrefix + "竞价组所有广告组加载失败", requested);

            // No bid at all. With no waterfall loader either, notifyNoFill tries the shared pool
            // and otherwise reports failure.
            if (noBiddingGroup) {
                notifyNoFill();
                return;
            }

            LogUtils.logi(logTag, logPrefix + "使用瀑布流源 PositionID:" + sceneId, requested);

            fromCache = true;
            AdLoaderStratifyGroup fallbackParentGroup = fallbackLoader != null ? fallbackLoader.getParentAdLoaderStratifyGroup() : null;

            if (fallbackParentGroup != null) {
                logBuffer.append("call deleteAdLoader in compareCompareGroupECPM() 4; ");
                fallbackParentGroup.deleteAdLoader2(fallbackLoader, false);
            }
            insertFirstAdLoader2(fallbackLoader);
        }

        // Tells the losers the outcome and trims the chain to the winner, once per group.
        notifyChainedSource();
        // An S2S winner only has a price, so its fill starts here and the method returns. The
        // listener call is left to checkStatus2 when the fill answers, or to onS2sTimeoutFallback
        // after timeout. callbackDelivered is set first so a re-entrant compare does not deliver
        // meanwhile.
        if (s2sWon) {
            LogUtils.logi(logTag, logPrefix + "S2S竞胜广告位，开始检查拉填充", requested);

            AdLoader loader2 = getSucceedLoader();

            // With no succeeded loader, no fill is started and the normal delivery path below
            // runs.
            if (loader2 == null) {
                if (!fromCache) {
                    LogUtils.logw(logTag, logPrefix + "S2S竞胜广告位，超时不去请求填充");
                }
            } else {
                if (loader2 instanceof S2sBiddingLoader && loader2.isBiddingMode() && loader2.isBiddingModeS2s()) {
                    if (!loader2.loadSucceed) {
                        LogUtils.logi(logTag, logPrefix + "S2S竞胜广告位，开始真正拉填充", requested);
                        s2sPendingLoader = loader2;
                        callbackDelivered = true;
                        mainHandler.postDelayed(this::onS2sTimeoutFallback, timeout);
                        ((S2sBiddingLoader) s2sPendingLoader).startS2sFill();
                        this.s2sPendingLoader.mStatisticsAdBean.setS2sStartRequestMaterialTime(SystemClock.uptimeMillis());
                        return;
                    }
                }
            }
        }

        // Delivery steps: merge a bidding or multilevel winner with the fallback, report the unit,
        // and let the shared pool swap in a higher-priced cached ad. Then notify on the UI thread
        // and save the pool.
        AdLoader loader2 = getLoader();
        if (loader2 != null && (loader2.isBiddingMode() || loader2.isMultilevelMode())) {
            mergeLoaders(loader2, fallbackLoader);
        }
        triggerFallbackUnit();

        String loaderDesc = loader2 != null ? "广告[" + loader2.getSceneAdId() + ", " + loader2.getPositionId() + ", " + loader2.getEcpmByProperty() + "]" : "";
        LogUtils.logi(logTag, logPrefix + "实时请求竟胜" + loaderDesc, requested);
        LogUtils.logi(logTag, logPrefix + "开始检查缓存池是否有更高价的缓存", requested);
        checkFromShareAdPool2(loader2);

        // Read again because checkFromShareAdPool2 may have replaced the head.
        loader2 = getLoader();
        loaderDesc = loader2 != null ? "广告[" + loader2.getSceneAdId() + ", " + loader2.getPositionId() + ", " + loader2.getEcpmByProperty() + "]" : "";
        LogUtils.logi(logTag, logPrefix + "回调有填充, " + loaderDesc, requested);

        AsyncRunner.runOnUiThread(() -> notifyAdLoaded());

        callbackDelivered = true;
        if (worker != null) {
            // 广告回填完成
            worker.saveToPool(poolKey);
        }
    }

    /**
     * 对比广告位组，广告位组只需要选择广告源组最高的ecpm的广告返回
     */
    private void compareCompareGroupEcpmB() {
        // In sort mode, a repeat entry after delivery only refreshes the worker pool, so late
        // successes that checkStatusB2 added get saved.
        if (callbackDelivered) {
            LogUtils.logi(logTag, logPrefix + "之前已回调出去过了，这里直接返回并刷新临时池");

            if (getWorker() != null) {
                getWorker().saveToPool(poolKey);
            }
            return;
        }

        // Unlike the non-sort path, a failed S2S fill does not skip this wait; only the timeout
        // does.
        if (!biddingTimedOut && !allLoadersFinished()) {
            LogUtils.logi(logTag, logPrefix + "竞价广告组所有源还未全部拿到价格，等待竟价组继续执行", requested);
            return;
        }

        LogUtils.logi(logTag, logPrefix + "开始获取当前分层最高的ecpm代码位");
        // There are two candidates. highestBiddingLoader also counts S2S loaders that only have a
        // price. highestLoader counts only ads that actually loaded.
        AdLoader highestBiddingLoader = findHighestEcpmLoader();
        AdLoader highestLoader = findHighestLoaded();

        if (highestLoader == null) {
            LogUtils.logi(logTag, logPrefix + "当前分层ecpm最高代码位为 null");
        } else {
            LogUtils.logi(logTag, logPrefix + "当前分层ecpm最高的代码位 "
                    + highestLoader.getPositionId()
                    + "，ecpm "
                    + highestLoader.getEcpmByProperty());

        }

        // Bidding组提前竟胜
        boolean isWorking = false;
        // 瀑布流提前竟胜
        boolean preBiddingFailed = false;
        // Before the waterfall finishes, a loaded bid can win only against minEcpm. Example:
        // minEcpm 5 and highest loaded 7 wins now. minEcpm -1 or a highest loaded of 4 waits.
        if (!waterfallDone) {
            LogUtils.logd(logTag, logPrefix + "瀑布流还没有结果，开始检查Bidding组是否可以提前竟胜");
            if (minEcpm >= 0 && null != highestLoader) {
                double loaderEcpm = highestLoader.getEcpmByProperty();
                if (loaderEcpm >= minEcpm) {
                    isWorking = true;
                    LogUtils.logi(logTag, logPrefix + "Bidding广告Ecpm[" + loaderEcpm + "]"
                            + " 大于上一层瀑布流的最低Ecpm[" + minEcpm + "]，Bidding提前竟胜");
                }
            }
            if (!isWorking) {
                LogUtils.logd(logTag, logPrefix + " 瀑布流还没有结果，Bidding组也不能提前竟胜，那么需要继续等待瀑布流出结果");
                return;
            }
        } else {
            // Once the waterfall is done, the fallback wins early when its getEcpm is strictly
            // above the best bid price. Example: fallback 10 and best bid 8, so the fallback wins.
            boolean hasBiddingLoader = highestBiddingLoader != null;
            preBiddingFailed = hasBiddingLoader && !noBiddingGroup
                    && fallbackLoader.getEcpm() > highestBiddingLoader.getEcpmByProperty();
            if (preBiddingFailed) {
                LogUtils.logi(logTag, logPrefix + "瀑布流价格[" + fallbackLoader.getEcpm() + "]大于Bidding整组的价格[" + highestBiddingLoader.getEcpmByProperty() + "]，直接提前竟胜", requested);
            } else if (!hasBiddingLoader) {
                LogUtils.logd(logTag, logPrefix + " Bidding组还没有拿完价格，瀑布流不能提前竟胜，需要继续等待Bidding组出结果");
            }
        }

        if (preBiddingFailed) {
            LogUtils.logi(logTag, logPrefix + "瀑布流价格[" + fallbackLoader.getEcpm() + "]大于Bidding整组的价格[" + highestBiddingLoader.getEcpmByProperty() + "]，直接提前竟胜", requested);

            this.fromCache = true;
            AdLoaderStratifyGroup fallbackParentGroup = fallbackLoader.getParentAdLoaderStratifyGroup();

            if (fallbackParentGroup != null) {
                logBuffer.append("call deleteAdLoader in compareCompareGroupECPM_B() 1; ");
                fallbackParentGroup.deleteAdLoader2(fallbackLoader, false);
            }
            insertFirstAdLoader2(fallbackLoader);
        } else if (isWorking) {
            // Early bid win: the loaded bid goes first. An S2S winner is flagged for the
            // pending-loader bookkeeping after the branches.
            if (highestLoader.isBiddingMode() && highestLoader.isBiddingModeS2s()) {
                s2sWon = true;
            }
            insertFirstAdLoader2(highestLoader);
        } else {
            // The final decision needs every loader to have a result, or an S2S fill that timed
            // out, unless the group timed out.
            if (!isAllAdHasResult() && !biddingTimedOut) {
                LogUtils.logi(logTag, logPrefix + "竞价广告组所有源还未全部拿到价格，等待竟价组继续执行", requested);
                return;
            }
            if (highestLoader != null) {
                LogUtils.logi(logTag, logPrefix + "竞价广告组加载成功", requested);
                // In this branch the waterfall is always done, so only noBiddingGroup decides
                // whether there is a fallback to compare with. Ties go to the bid.
                if (waterfallDone && noBiddingGroup) {
                    LogUtils.logi(logTag, logPrefix + "对比广告组加载失败", requested);

                    if (highestLoader.isBiddingMode() && highestLoader.isBiddingModeS2s()) {
                        s2sWon = true;
                    }

                    insertFirstAdLoader2(highestLoader);
                } else {
                    LogUtils.logi(logTag, logPrefix + "开始对比ECPM -> 竞价组广告源ECPM："
                            + highestLoader.getEcpmByProperty()
                            + ",瀑布流广告源ECPM："
                            + fallbackLoader.getEcpmByProperty(), requested);
                    if (highestLoader.getEcpmByProperty() >= fallbackLoader.getEcpmByProperty()) {
                        LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值大于或等于瀑布流广告源", requested);

                        if (highestLoader.isBiddingMode() && highestLoader.isBiddingModeS2s()) {
                            s2sWon = true;
                        }
                        insertFirstAdLoader2(highestLoader);
                    } else {
                        LogUtils.logi(logTag, logPrefix + "竞价组广告源ECPM价值小于瀑布流广告源", requested);

                        fromCache = true;
                        AdLoaderStratifyGroup fallbackParentGroup = fallbackLoader != null ? fallbackLoader.getParentAdLoaderStratifyGroup() : null;

                        if (fallbackParentGroup != null) {
                            logBuffer.append("call deleteAdLoader in compareCompareGroupECPM_B() 2; ");
                            fallbackParentGroup.deleteAdLoader2(fallbackLoader, false);
                        }
                        insertFirstAdLoader2(fallbackLoader);
                    }
                }
            } else {
                LogUtils.logi(logTag, logPrefix + "竞价组所有广告组加载失败", requested);
                if (noBiddingGroup) {
                    notifyNoFill();
                    return;
                }

                LogUtils.logi(logTag, logPrefix + "使用瀑布流源 PositionID:" + sceneId, requested);

                fromCache = true;
                AdLoaderStratifyGroup fallbackParentGroup = fallbackLoader != null ? fallbackLoader.getParentAdLoaderStratifyGroup() : null;

                if (fallbackParentGroup != null) {
                    logBuffer.append("call deleteAdLoader in compareCompareGroupECPM_B() 3; ");
                    fallbackParentGroup.deleteAdLoader2(fallbackLoader, false);
                }
                insertFirstAdLoader2(fallbackLoader);
            }
        }

        // fromCache is set only when some loaded ad exists. The S2S winner is recorded as pending,
        // but no fill is started here, and finishBidding delivers right away.
        if (s2sWon) {
            fromCache = findHighestLoaded() != null;
            AdLoader loader = getSucceedLoader();
            if (loader instanceof S2sBiddingLoader && loader.isBiddingMode() && loader.isBiddingModeS2s()) {
                s2sPendingLoader = loader;
            }
        }
        finishBidding();
    }

    /**
     * Listener call for the ad that notifyNoFill got from checkFromShareAdPool2.
     */
    private void handleCompareLoadNext(AdLoader loader) {
        LogUtils.logi(logTag, logPrefix + "回调有填充[" + loader.getPositionId() + "]，触发监听", requested);

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Failure callback used by notifyNoFill when no ad was found anywhere.
     */
    private void notifyAllFailed() {
        if (worker != null) {
            worker.appendDebugLog("瀑布流所有广告组加载失败");
        }
        LogUtils.logi(logTag, logPrefix + "回调无填充，触发监听", requested);

        if (listener != null) {
            listener.onAdFailed("瀑布流所有广告组加载失败");
        }
    }

    /**
     * Sort-mode counterpart of notifyAdLoaded, posted from finishBidding.
     */
    private void notifyLoaded2() {
        AdLoader loader = getLoader();
        if (worker != null && loader != null) {
            worker.appendDebugLog("广告源：" + loader.getSource().getSourceType());
            worker.appendDebugLog("策略中的优先级：" + loader.getPriorityS());
            worker.appendDebugLog("优先级中的权重：" + loader.getWeightL());
            worker.appendDebugLog("是否从缓存获取：" + worker.isLoaderAssigned());
            worker.appendDebugLog("广告源ID：" + loader.getPositionId());
        }
        final String posId = loader != null ? loader.getPositionId() : "";
        LogUtils.logi(logTag, logPrefix + "回调有填充[" + posId + "]，触发监听", requested);

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Runs on the UI thread through update, so minEcpm changes and the early win share a thread
     * with the compare steps.
     */
    private void handleBidPriceUpdate(CompareEventConstants event) {
        double ecpm = event.ecpm;
        updateMinEcpm(ecpm);
    }

    /**
     * Copies the waterfall layer's log into this group's buffer between markers. Skipped when the
     * layer or its buffer is null.
     */
    private void appendLayerLog(AdLoaderLayer layer) {
        StringBuffer layerLog = layer != null ? layer.getLogBuffer() : null;

        if (layerLog != null) {
            logBuffer.append("=====合并瀑布流调用栈=======");
            logBuffer.append(layerLog);
            logBuffer.append("=====合并瀑布流调用栈===完成====");
        }
    }

    public AdLoaderStratifyGroup getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(AdLoaderStratifyGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    public void setBiddingTimer(GroupLifecycle biddingTimer) {
        this.biddingTimer = biddingTimer;
    }

    /**
     * Sort-mode early win when a waterfall layer finishes: the best loaded bid wins if it is at or
     * above that layer's lowest ecpm. Example: floor 6 and loaded 6 wins and delivers; floor 6 and
     * loaded 5 keeps waiting. A negative floor never wins here, but minEcpm is stored either way.
     */
    private void updateMinEcpm(double ecpm) {
        this.minEcpm = ecpm;

        if (callbackDelivered) {
            LogUtils.logd(logTag, logPrefix + "瀑布流上一层加载完，最低Ecpm[" + ecpm + "]，之前已回调出去了，不需要再关心竟价");
            return;
        }

        if (biddingTimedOut) {
            LogUtils.logd(logTag, logPrefix + "瀑布流上一层加载完，最低Ecpm[" + ecpm + "]，但Bidding组已超时，继续等待瀑布流出结果");
            return;
        }

        if (!isAllAdHasResult()) {
            LogUtils.logd(logTag, logPrefix + "瀑布流上一层加载完，最低Ecpm[" + ecpm + "]，但Bidding组还没填充完，继续等待Bidding组出结果");
            return;
        }

        AdLoader highestBiddingLoader = findHighestLoaded();
        if (highestBiddingLoader == null) {
            LogUtils.logd(logTag, logPrefix + "瀑布流上一层加载完，最低Ecpm[" + ecpm + "]，Bidding组[无]已填充的广告，Bidding组[无法]提前竟胜，继续等待瀑布流");
            return;
        }

        if (highestBiddingLoader.getEcpmByProperty() >= ecpm && ecpm >= 0) {
            LogUtils.logd(logTag, logPrefix + "瀑布流上一层加载完，最低Ecpm[" + ecpm + "]，"
                    + "Bidding组已填充的最高Ecpm[" + highestBiddingLoader.getEcpmByProperty() + "]，Bidding组提前竟胜");

            insertFirstAdLoader2(highestBiddingLoader);
            finishBidding();
        } else {
            LogUtils.logd(logTag, logPrefix + "瀑布流上一层加载完，最低Ecpm[" + ecpm + "]，"
                    + "Bidding组已填充的最高Ecpm[" + highestBiddingLoader.getEcpmByProperty() + "]，Bidding组[无法]提前竟胜，继续等待瀑布流");
        }
    }

    /**
     * Sort-mode delivery of the chain head that the caller chose. The head is logged before
     * checkFromShareAdPool2 and again after, since the pool may swap it.
     */
    private void finishBidding() {
        AdLoader loader = getLoader();
        if (loader != null && (loader.isBiddingMode() || loader.isMultilevelMode())) {
            mergeLoaders(loader, fallbackLoader);
        }
        String loaderDesc = loader != null ? "广告[" + loader.getSceneAdId() + ", " + loader.getPositionId() + ", " + loader.getEcpmByProperty() + "]" : "";
        LogUtils.logi(logTag, logPrefix + "实时请求竟胜" + loaderDesc, requested);
        LogUtils.logi(logTag, logPrefix + "开始检查缓存池是否有更高价的缓存", requested);
        triggerFallbackUnit();
        checkFromShareAdPool2(loader);

        AdLoader currentLoader = getLoader();
        loaderDesc = currentLoader != null ? "广告[" + currentLoader.getSceneAdId() + ", " + currentLoader.getPositionId() + ", " + currentLoader.getEcpmByProperty() + "]" : "";
        LogUtils.logi(logTag, logPrefix + "回调有填充, " + loaderDesc, requested);

        AsyncRunner.runOnUiThread(() -> notifyLoaded2());

        callbackDelivered = true;
        if (worker != null) {
            worker.saveToPool(poolKey);
        }

        AdLoader lastLoader = getLoader();
        String posId = lastLoader != null ? lastLoader.getPositionId() : "";
        LogUtils.logi(logTag, logPrefix + "回调有填充[" + posId + "]，触发监听", requested);
    }

    /**
     * what=1 together with the loader as obj lets checkStatusB2 cancel exactly this loader's
     * deadline with removeMessages(1, loader).
     */
    private void sendTimeoutMessage(AdLoader loader) {
        Message message = Message.obtain(timeoutHandler, 1, loader);
        timeoutHandler.sendMessageDelayed(message, timeout);
    }

    /**
     * Null unless fromCache is set, so nothing is handed out before a compare marks the chain as
     * settled.
     */
    public AdLoader getSucceedLoader() {
        if (fromCache && this.firstLoader != null) {
            return firstLoader.getSucceedLoaderConsiderS2S();
        }
        return null;
    }

    @Override
    public AdLoader findLoader(boolean s2sLoader) {
        // With a settled chain this returns its succeeded loader. If the chain is empty and an S2S
        // caller asks, one more pickLoader(false) from the cache is tried and inserted at the
        // head.
        if (fromCache) {
            AdLoader loader = firstLoader;
            if (loader != null) {
                return firstLoader.getSucceedLoader();
            } else {
                if (!s2sLoader) {
                    return null;
                }

                // 从缓存里重新获取一次是不是有竞价广告可使用
                AdLoader cacheLoader = pickLoader(false);
                if (cacheLoader != null) {
                    LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + cacheLoader.getPositionId(), requested);

                    insertFirstAdLoader2(cacheLoader);
                    return getLoader();
                }
            }
        }

        return null;
    }

    @Override
    public void startLoad() {
        // loaderList holds late S2S fills parked by checkStatus2; it is reset on every load.
        loaderList.clear();
        // Nothing loads unless the timer is running; prepareLoad arranges that through resume.
        if (!biddingTimer.isRunning()) {
            return;
        }

        AdLoader cursor = firstLoader;
        LogUtils.logi(logTag, logPrefix + "所有竟价组广告，全部拉填充功能 " + (ecpmSortEnabled ? "[开启]" : "[未启用]"));

        while (cursor != null) {
            String mode = cursor.isMultilevelMode() ? "多阶" : cursor.isBiddingModeS2s() ? "S2S" : cursor.isBiddingMode() ? "C2S" : "未知";
            LogUtils.logi(logTag, logPrefix + "子位置[" + cursor.getIndex() + "]，"
                    + cursor.getPositionId()
                    + "，"
                    + cursor.getSource().getSourceType()
                    + "，竟价类型：【" + mode + "】 "
                    + "开始加载", requested);

            // Every loader is started and counted against adPosId before the group timeout is
            // armed.
            cursor.load();
            getWorker().incrementRequestNum(adPosId);
            cursor = cursor.getNextLoader();
        }

        // The timer task runs after timeout on mainHandler. The status checks cancel it by
        // clearing mainHandler once results are complete.
        mainHandler.postDelayed(biddingTimer.createTask(), timeout);
    }

    @Override
    protected void prepareLoad() {

        biddingTimer.resume();
    }

    @Override
    protected void onLoaderFailed(AdLoader loader) {
        LogUtils.logi(logTag, logPrefix + "子位置[" + loader.getIndex() + "]，"
                + loader.getPositionId()
                + " 加载失败", requested);

        logBuffer.append("Bidding.onAdFailed([")
                .append(loader.getPositionId())
                .append(", ")
                .append(loader.getWeightL())
                .append("]); ");
        // Failures use the same dispatch as successes; the status check tells them apart through
        // the loader's flags.
        if (ecpmSortEnabled) {
            checkStatusB2(loader);
        } else {
            checkStatus2(loader);
        }
        triggerFallbackUnit();
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onLoaderSucceed(AdLoader loader) {
        LogUtils.logi(logTag, String.format("%s" // 前缀
                        + "子位置[%d]，" // index
                        + "ecpm：%s，" // ecpm
                        + "id：%s，" // id
                        + "type：%s " // 广告类型
                        + "加载成功", // 固定

                logPrefix,
                loader.getIndex(),
                loader.curADSourceEcpmPrice,
                loader.getPositionId(),
                loader.getSource().getSourceType()), requested);

        logBuffer.append("Bidding.onAdLoaded([")
                .append(loader.getPositionId())
                .append(", ")
                .append(loader.getWeightL())
                .append("]); ");

        if (ecpmSortEnabled) {
            checkStatusB2(loader);
        } else {
            checkStatus2(loader);
        }

        triggerFallbackUnit();
        applyBidAutoStatistics(loader);
    }

    /**
     * Last resort once bids and waterfall give nothing: report the unit, ask the shared pool with
     * no current ad, then deliver that ad or a failure. Both outcomes end with callbackDelivered
     * set and the pool saved.
     */
    protected void notifyNoFill() {
        triggerFallbackUnit();
        checkFromShareAdPool2(null);

        AdLoader loader = getLoader();
        if (loader != null) {
            initialized = true;
            LogUtils.logi(logTag, logPrefix
                    + "实时加载无广告返回，从共享池/兜底池补充了一个", requested);

            AsyncRunner.runOnUiThread(() -> handleCompareLoadNext(loader));
        } else {
            LogUtils.logi(logTag, logPrefix + "瀑布流所有广告组加载失败 PositionID:" + sceneId, requested);
            LogUtils.logi(logTag, logPrefix + "所有分层加载失败，回调无填充", requested);

            AsyncRunner.runOnUiThread(() -> notifyAllFailed());
        }

        // Set even on failure, so later entries into the compare only refresh the pool.
        callbackDelivered = true;
        if (worker != null) {
            // 广告回填完成
            worker.saveToPool(poolKey);
        }
    }

    public void compareGroupAsync() {
        AsyncRunner.runInUiThread(this::compareCompareGroupEcpm, false);
    }

    /**
     * Sort-mode counterpart of compareGroupAsync, running compareCompareGroupEcpmB on the UI
     * thread.
     */
    public void compareGroupBAsync() {
        AsyncRunner.runInUiThread(this::compareCompareGroupEcpmB, false);
    }

    @Override
    protected void triggerFallbackUnit() {
        // In sort mode the readiness check is in uploadAdUnitRequestEvent. Otherwise the unit is
        // reported after the waterfall and its compare group are done, or with no compare group
        // after the waterfall or the timeout. The bids must also be finished or timed out.
        if (ecpmSortEnabled) {
            uploadAdUnitRequestEvent();
            return;
        }

        if (null != compareGroup) {
            if (!waterfallDone) {
                LogUtils.logd(logTag, logPrefix + "对比广告组还未有结果，先不上报Unit");
                return;
            } else if (!compareGroup.allLoadersFinished()) {
                LogUtils.logd(logTag, logPrefix + "对比广告组还未全部加载完，先不上报Unit");
                return;
            }
        } else if (!waterfallDone && !biddingTimedOut) {
            LogUtils.logd(logTag, logPrefix + "对比组为空且还没加载完，不上报Unit");
            return;
        }

        // While an S2S fill is still running, the report waits. It goes out once the ad is
        // delivered, or falls through to the bid check when a failed fill forced a re-compare.
        if (s2sWon) {
            if (this.callbackDelivered && getLoader() != null) {
                LogUtils.logd(logTag, logPrefix + "回调出去后，上报Unit");

                getWorker().reportUnit(adPosId);
                return;
            }

            // 未进入强制比价时，等待填充结果
            if (!forceCompare) {
                LogUtils.logd(logTag, logPrefix + "s2s竞价成功，还在获取填充中，不上报Unit");
                return;
            }
        }

        if (!biddingTimedOut && !allLoadersFinished()) {
            LogUtils.logd(logTag, logPrefix + "Bidding 还有价格正在获取中，不上报Unit");
            return;
        }

        LogUtils.logd(logTag, logPrefix + "保底逻辑，上报Unit");
        getWorker().reportUnit(adPosId);
    }

    /**
     * Both sides must be finished. The bids must be done or timed out. The waterfall must be
     * absent (no parentGroup), done with no compare group, or have a compare group that finished
     * or is bidding.
     */
    private void uploadAdUnitRequestEvent() {
        LogUtils.logd(logTag, logPrefix + "uploadAdUnitRequestEventB");

        boolean biddingResult = biddingTimedOut || isAllAdHasResult();
        boolean waterFallResult = parentGroup == null
                || (waterfallDone && compareGroup == null)
                || (compareGroup != null && (compareGroup.allLoadersFinished() || compareGroup.bidding));

        LogUtils.logd(logTag, logPrefix + "检查是否可以上报Unit，Bidding组是否已完成："
                + biddingResult + ", 瀑布流是否已完成：" + waterFallResult);
        if (biddingResult && waterFallResult) {
            getWorker().reportUnit(adPosId);
            LogUtils.logd(logTag, logPrefix + "上报Unit埋点完成");
        }
    }

    /**
     * True only when every loader has a result and none succeeded. An S2S loader that has a price
     * still awaits its fill, so it blocks. An empty chain counts as all failed.
     */
    private boolean isAllLoadFailed() {
        AdLoader cursor = firstLoader;
        while (cursor != null) {
            if (cursor.isBiddingMode() && cursor.isBiddingModeS2s() && cursor.isBiddingStatusS2sGetPriceSuccess()) {
                // 这种情况不算加载结束，因为还需要继续拉填充
                return false;
            }
            if (!cursor.mHasLoadResult) {
                return false;
            }
            if (cursor.loadSucceed) {
                return false;
            }

            cursor = cursor.getNextLoader();
        }

        return true;
    }

    /**
     * An S2S loader counts as succeeded once its price arrives, until it reports a load or a
     * failure; others need a successful load result. This lets S2S prices enter the ranking before
     * their fill.
     */
    protected boolean isLoaderSucceed(AdLoader mLoader) {
        if (mLoader.isBiddingMode() && mLoader.isBiddingModeS2s() && mLoader.isBiddingStatusS2sGetPriceSuccess() && !mLoader.hasCallBackADLoadORADFailed) {
            return true;
        }
        return mLoader.mHasLoadResult && mLoader.loadSucceed;
    }

    /**
     * Like isAllLoadFailed but without the S2S price case, and capped at MAX_LOOP_COUNT steps.
     * When the cap is reached, the loaders after it are not checked and true is returned.
     */
    private boolean isAllAdLoaderLoadError() {
        int maxCheckCount = MAX_LOOP_COUNT;
        AdLoader cursor = firstLoader;
        // 检查是否全部加载失败
        while (cursor != null && maxCheckCount > 0) {
            if (!cursor.mHasLoadResult) {
                return false;
            }
            if (cursor.loadSucceed) {
                return false;
            }
            cursor = cursor.getNextLoader();
            maxCheckCount -= LOOP_STEP;
        }

        if (maxCheckCount == 0 && LogUtils.isLogEnable()) {
            Log.e(logTag, logPrefix + "allAdLoaderLoadErrorConsiderS2SB 出现死循环：", new Throwable());
        }

        return true;
    }

    /**
     * Entry point for a loader handed back by other code. After the timeout its price is zeroed
     * before it goes through the same status check as a callback.
     */
    protected void processLoader(AdLoader loader) {
        if (biddingTimedOut) {
            loader.setCurADSourceEcpmPrice(0d);
        }

        loader.markParentHasProcess();
        applyBidAutoStatistics(loader);

        if (ecpmSortEnabled) {
            checkStatusB2(loader);
        } else {
            checkStatus2(loader);
        }
    }

    /**
     * Clearing callbackDelivered and fromCache and setting forceCompare reopens the decision. The
     * non-sort compare then ignores bids and takes the fallback or notifyNoFill.
     */
    private void handleS2sFailure(AdLoader loader) {
        if (loader != null) {
            logBuffer.append("call deleteAdLoader in biddingAdLoaderS2SSuccessNoADForceCompare(); ");
            deleteAndDisconnect(loader);
        }
        callbackDelivered = false;
        fromCache = false;
        forceCompare = true;
        if (ecpmSortEnabled) {
            compareGroupBAsync();
        } else {
            compareGroupAsync();
        }
    }

    @Override
    public void destroy() {
        // Tears down the parent group too, then drops every pending timer task and timeout message
        // so none fires on a destroyed group.
        super.destroy();
        if (parentGroup != null) {
            parentGroup.destroy();
        }

        mainHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Non-sort handling of each loader result, tried in order: the pending S2S fill, the
     * high-price fill, the group timeout, then normal ranking.
     */
    protected void checkStatus2(AdLoader tmpLoader) {
        // 非广告加载完成事件，结束
        if (isEmpty()) {
            return;
        } else if (s2sPendingLoader != null && tmpLoader == s2sPendingLoader) {
            // 1、S2S竞胜源拉取填充有结果
            if (biddingFailed) {
                LogUtils.logi(logTag, logPrefix + "分层S2S拉取填充超时，临时保存一下，不放缓存池", requested);

                if (tmpLoader.isBiddingMode() && tmpLoader.isBiddingModeS2s()) {
                    if (tmpLoader.loadSucceed) {
                        loaderList.add(tmpLoader);
                    }
                }
                return;
            }
            // 2、当前源是否填充成功
            if (tmpLoader.isBiddingMode() && tmpLoader.isBiddingModeS2s()) {
                // Cancels onS2sTimeoutFallback together with every other task on mainHandler.
                mainHandler.removeCallbacksAndMessages(null);
                if (tmpLoader.loadSucceed) {

                    clearWorkerScene(tmpLoader);
                    mergeLoaders(tmpLoader, fallbackLoader);
                    AdLoader tempLoader = getLoader();
                    String loaderDesc = tempLoader != null ? "广告[" + tempLoader.getSceneAdId() + ", " + tempLoader.getPositionId() + ", " + tempLoader.getEcpmByProperty() + "]" : "";
                    LogUtils.logi(logTag, logPrefix + "实时请求竟胜" + loaderDesc, requested);
                    LogUtils.logi(logTag, logPrefix + "开始检查缓存池是否有更高价的缓存", requested);

                    checkFromShareAdPool2(tempLoader);
                    tempLoader = getLoader();
                    loaderDesc = tempLoader != null ? "广告[" + tempLoader.getSceneAdId() + ", " + tempLoader.getPositionId() + ", " + tempLoader.getEcpmByProperty() + "]" : "";
                    LogUtils.logi(logTag, logPrefix + "回调有填充 " + loaderDesc, requested);

                    AsyncRunner.runOnUiThread(() -> notifyLoadedWithStatistics());
                    callbackDelivered = true;
                    if (worker != null) {
                        // 广告回填完成
                        worker.saveToPool(poolKey);
                    }
                    return;
                }

                LogUtils.logi(logTag, logPrefix + "S2S竞胜广告位，获取广告源加载失败，positionId："
                        + s2sPendingLoader.getPositionId());
                LogUtils.logi(logTag, logPrefix + "positionId：" + s2sPendingLoader.getPositionId(), requested);

                // The fill failed, so the loader is removed and a re-compare is forced.
                handleS2sFailure(s2sPendingLoader);
                return;
            }
        }

        // Result of the forced high-price fill: pooled on success, and in either case it does not
        // change this group's delivery.
        if (highPricePendingLoader != null && tmpLoader == highPricePendingLoader) {
            if (tmpLoader.loadSucceed) {

                mainHandler.removeCallbacksAndMessages(null);
                addLoaderToWorker(poolKey, tmpLoader);
                highPricePendingLoader = null;

                LogUtils.logi(logTag, logPrefix + "高价池Bidding 竟价失败，但高于阈值，强制拉填充成功", requested);
            } else {
                LogUtils.logi(logTag, logPrefix + "高价池Bidding 竟价失败，但高于阈值，强制拉填充【失败】", requested);
            }

            return;
        }
        // 3、当前分层是否超时
        if (biddingTimedOut) {
            // A price that arrives after the timeout gets its finish times recorded and is
            // reported with code 511, then the last-layer timeout check runs.
            if (tmpLoader.isBiddingModeS2s() && tmpLoader.isBiddingStatusS2sGetPriceSuccess() && !tmpLoader.mHasLoadResult) {
                long finishTime = SystemClock.uptimeMillis();

                tmpLoader.getStatisticsAdBean().setFinishRequestTime(finishTime); // 接口请求结束时间
                if (tmpLoader.isBiddingModeS2s()) {
                    tmpLoader.getStatisticsAdBean().setS2sRequestPriceTime(finishTime); // S2S接口请求价格结束时间
                }
                LogUtils.logi(logTag, logPrefix + "S2S获取价格成功但超时，不处理", requested);
                AdStatisticsReporter.reportSourceRequest(tmpLoader.getStatisticsAdBean(), 511, "S2S获取价格超时");
            } else {
                LogUtils.logi(logTag, logPrefix + "分层超时，不处理", requested);
            }
            checkLastLayerTimeout();
        } else {
            // 4、广告是否加载成功
            if (isLoaderSucceed(tmpLoader)) {
                if (tmpLoader.loadSucceed) {
                    clearWorkerScene(tmpLoader);
                }
                AdLoader resultLoader = findHighestEcpmLoader();
                if (resultLoader != null) {
                    LogUtils.logi(logTag, logPrefix + "当前已加载完的 代码位 中挑选出ecpm最高的 代码位", requested);

                    // 这里拿到最大值，添加到链表头部
                    logBuffer.append("call deleteAdLoader in checkStatus(); ");
                    deleteAdLoader2(resultLoader, false);
                    insertFirstAdLoader2(resultLoader);
                }
                // Compare only after every loader has finished; fromCache marks the chain as
                // settled for getSucceedLoader.
                if (allLoadersFinished()) {
                    mainHandler.removeCallbacksAndMessages(null);
                    if (resultLoader != null) {
                        this.fromCache = true;
                        LogUtils.logi(logTag, logPrefix + resultLoader.getPositionId() + "，"
                                + resultLoader.getSource().getSourceType(), requested);
                    }

                    compareGroupAsync();
                } else {
                    LogUtils.logi(logTag, logPrefix + "分层当中所有价值ecpm广告还未加载成功", requested);
                }
            } else {
                // 判断当前分层所有广告是否都加载完，如果加载完且有成功源：触发比价
                if (allLoadersFinished() && hasSucceedLoader()) {
                    mainHandler.removeCallbacksAndMessages(null);
                    this.fromCache = true;
                    compareGroupAsync();
                } else {
                    // Every loader failed: the chain is cleared and prepareLoad resumes the timer.
                    if (isAllLoadFailed()) {
                        mainHandler.removeCallbacksAndMessages(null);
                        LogUtils.logi(logTag, logPrefix + "全部加载失败", requested);

                        clearLoaders(true);
                        prepareLoad();
                    }
                }
            }
        }
    }

    /**
     * Waterfall result: the assignment inside the condition sets fallbackLoader only when group is
     * non-null; with a null group, fallbackLoader keeps its earlier value. The compare is queued
     * only if bids are all finished, otherwise the later status check triggers it.
     */
    private void onBiddingGroupCompared(AdLoaderLayer group) {
        this.compareGroup = group;
        this.waterfallDone = true;
        this.noBiddingGroup = group == null
                || ((this.fallbackLoader = group.getLoader()) == null);

        if (allLoadersFinished()) {
            if (ecpmSortEnabled) {
                compareGroupBAsync();
            } else {
                compareGroupAsync();
            }
        } else {
            LogUtils.logi(logTag, logPrefix + "竞价广告组所有源还未全部拿到价格", requested);
        }
    }

    /**
     * Needs fromCache, since the winner comes from getSucceedLoader. With no winner it returns
     * without setting chainNotified, so a later call can try again.
     */
    private void notifyChainedSource() {
        if (chainNotified) {
            return;
        }
        LogUtils.logi(logTag, logPrefix + "分层开始通知源执行回调媒体");
        final AdLoader first = firstLoader;
        if (first == null) {
            return;
        }

        AdLoader winLoader = getSucceedLoader();
        if (winLoader == null) return;
        AdLoader cursor = first;

        while (cursor != null) {
            if (cursor != winLoader && cursor.isBiddingMode()) {
                if (cursor.isBiddingModeS2s()) {
                    // 各级源通知自己在竞价中败给本loader
                    cursor.biddingECPMLoss(winLoader);
                } else if (cursor.mHasLoadResult && cursor.loadSucceed) {
                    cursor.biddingECPMLoss(winLoader);
                }
            }
            cursor = cursor.getNextLoader();
        }

        // 除获胜源外，移除其他源
        clearLoaders(false);
        insertFirstAdLoader2(winLoader);

        LogUtils.logi(logTag, logPrefix + "分层通知源执行回调媒体结束");
        chainNotified = true;
    }

    /**
     * Null prices are skipped and ties keep the earlier loader; S2S loaders with only a price
     * count. Example: succeeded prices 5, 8, 8 return the first 8.
     */
    private AdLoader findHighestEcpmLoader() {
        AdLoader cursor = firstLoader;
        AdLoader highestLoader = null;
        if (cursor == null) {
            return null;
        }
        while (cursor != null) {
            if (isLoaderSucceed(cursor)) {
                if (highestLoader == null && cursor.curADSourceEcpmPrice != null) {
                    highestLoader = cursor;
                } else if (cursor.curADSourceEcpmPrice != null && cursor.curADSourceEcpmPrice > highestLoader.curADSourceEcpmPrice) {
                    highestLoader = cursor;
                }
            }
            cursor = cursor.getNextLoader();
        }

        return highestLoader;
    }

    /**
     * 查找除指定源外价格最高的源，S2S源拿到价格时直接返回
     */
    private AdLoader findHighestOtherLoader(AdLoader excludedLoader) {
        AdLoader cursor = firstLoader;
        AdLoader highestLoader = null;
        if (cursor == null) {
            return null;
        }
        while (cursor != null) {
            if (cursor != excludedLoader) {
                // An S2S loader with a price is returned at once if nothing was found yet or it
                // beats the best so far, so later loaders are not examined. Example: [S2S 7, C2S
                // 12] returns S2S 7; [C2S 9, S2S 7, C2S 12] returns 12.
                if (cursor.isBiddingMode() && cursor.isBiddingModeS2s()) {
                    if (highestLoader == null && cursor.curADSourceEcpmPrice != null) {
                        return cursor;
                    }
                    if (cursor.curADSourceEcpmPrice != null && cursor.curADSourceEcpmPrice > highestLoader.curADSourceEcpmPrice) {
                        return cursor;
                    }
                }
                if (cursor.mHasLoadResult && cursor.loadSucceed) {
                    if (highestLoader == null && cursor.curADSourceEcpmPrice != null) {
                        highestLoader = cursor;
                    } else if (cursor.curADSourceEcpmPrice != null && cursor.curADSourceEcpmPrice > highestLoader.curADSourceEcpmPrice) {
                        highestLoader = cursor;
                    }
                }
            }
            cursor = cursor.getNextLoader();
        }

        return highestLoader;
    }

    protected boolean hasSucceedLoader() {
        return findHighestEcpmLoader() != null;
    }

    protected boolean isAllAdHasResult() {
        // 是否加载有结果，或者是S2S竞价成功但拉取填充已经超时
        int maxCheckCount = MAX_LOOP_COUNT;
        AdLoader cursor = firstLoader;
        while (cursor != null && maxCheckCount > 0) {
            // An S2S entry marked true by timeoutHandler counts as a result even without
            // mHasLoadResult. The walk is capped at MAX_LOOP_COUNT and returns true when the cap
            // is spent.
            Boolean artyResult = resultMap.get(cursor);
            boolean biddingSuccessS2SHasTimeout = cursor.isBiddingModeS2s() &&
                    artyResult != null && artyResult;
            if (!cursor.mHasLoadResult && !biddingSuccessS2SHasTimeout) {
                return false;
            }
            maxCheckCount -= LOOP_STEP;
            cursor = cursor.getNextLoader();
        }

        if (maxCheckCount == 0 && LogUtils.isLogEnable()) {
            Log.e(logTag, logPrefix + "isAllAdHasResult 出现死循环：", new Throwable());
        }

        return true;
    }

    protected void checkStatusB2(AdLoader loader) {
        // 非广告加载完成事件，结束
        if (isEmpty()) {
            return;
        }
        // 1、加载成功但已超时的源，直接放入缓存池
        Boolean timeoutResult = resultMap.get(loader);
        // A success that arrives too late leaves the chain and goes to the worker pool. That is an
        // S2S fill past its timeoutHandler deadline, or any bidding or multilevel success after
        // the group timeout. The pool is saved now only if an ad was already delivered.
        if (loader.loadSucceed) {
            boolean succeedTimedOut;
            if (loader.isBiddingModeS2s() && Boolean.TRUE.equals(timeoutResult)) {
                resultMap.remove(loader);
                succeedTimedOut = true;
            } else {
                succeedTimedOut = (loader.isBiddingMode() || loader.isMultilevelMode()) && biddingTimedOut;
            }
            if (succeedTimedOut) {
                LogUtils.logw(logTag, logTag + "，单个广告加载超时：" + loader.getPositionId());

                logBuffer.append("call deleteAdLoader in checkStatusB() 1; ");
                deleteAndDisconnect(loader);
                addLoaderToWorker(poolKey, loader);
                if (callbackDelivered && worker != null) {
                    worker.saveToPool(poolKey);
                }
                return;
            }
        }
        // 2、当前分层是否超时
        if (biddingTimedOut) {
            // Being in resultMap means this S2S loader's fill was already started, so only price
            // arrivals are reported as late.
            if (loader.isBiddingModeS2s() && loader.isBiddingStatusS2sGetPriceSuccess() && !resultMap.containsKey(loader)) {
                long finishTime = SystemClock.uptimeMillis();

                loader.getStatisticsAdBean().setFinishRequestTime(finishTime); // 接口请求结束时间
                if (loader.isBiddingModeS2s()) {
                    loader.getStatisticsAdBean().setS2sRequestPriceTime(finishTime); // S2S接口请求价格结束时间
                }
                LogUtils.logi(logTag, logPrefix + "S2S获取价格成功但超时，不处理", requested);
                AdStatisticsReporter.reportSourceRequest(loader.getStatisticsAdBean(), 511, "S2S获取价格超时");
            } else {
                LogUtils.logi(logTag, logPrefix + "分层超时，不处理", requested);
            }
            checkLastLayerTimeout();
        } else {
            // In the high-price pool, a bid below getBidLimitEcpm is rewritten as a failed load,
            // so ranking and the all-failed check treat it as a failure. Example: limit 20 and bid
            // 15 counts as failed.
            if (this.worker.isHighEcpmPool() && loader.isBiddingMode()) {
                Double limit = this.worker.getBidLimitEcpm();
                if (limit != null && loader.getEcpmByProperty() < limit) {
                    loader.mHasLoadResult = true;
                    loader.loadSucceed = false;
                    loader.hasCallBackADLoadORADFailed = true;
                }
            }

            // Once every loader has finished, the pending bidding timeout task on mainHandler is
            // cancelled and the timer is started (all bids are in: the serial strategies load the
            // waterfall now), so a late timeout cannot fire after the result.
            if (allLoadersFinished()) {
                mainHandler.removeCallbacksAndMessages(null);
                biddingTimer.start();
            }

            // S2S竞价成功但还没有拉取填充
            if (!resultMap.containsKey(loader) && loader instanceof S2sBiddingLoader &&
                    loader.isBiddingMode() && loader.isBiddingModeS2s() && !loader.loadSucceed
                    && !loader.hasCallBackADLoadORADFailed) {
                resultMap.put(loader, false);
                sendTimeoutMessage(loader);
                LogUtils.logd(logTag, logPrefix + " 竟价组广告：" + loader.getSceneAdId() +
                        ", 代码位：" + loader.getPositionId() + "开始拉填充");
                ((S2sBiddingLoader) loader).startS2sFill();
                loader.mStatisticsAdBean.setS2sStartRequestMaterialTime(
                        SystemClock.uptimeMillis());
            } else {
                LogUtils.logd(logTag, logPrefix + " 竟价组广告：" + loader.getSceneAdId() +
                        ", 代码位：" + loader.getPositionId() + " 填充有结果(成功、失败或超时)");

                // Any result cancels this loader's deadline and drops its resultMap entry, so
                // isAllAdHasResult then depends on mHasLoadResult.
                timeoutHandler.removeMessages(1, loader);
                resultMap.remove(loader);

                if (isLoaderSucceed(loader)) {
                    // A loaded ad is added to the worker pool and re-added to the chain, so a
                    // loaded bid is pooled even if it does not win.
                    if (loader.loadSucceed) {
                        clearWorkerScene(loader);

                        logBuffer.append("call deleteAdLoader in checkStatusB() 2; ");
                        deleteAdLoader2(loader, false);
                        addLoaderToWorker(poolKey, loader);
                        logBuffer.append("call addAdLoader in checkStatusB() 1; ");
                        addAdLoader2(loader);
                    }
                    AdLoader resultLoader = findHighestLoaded();

                    if (resultLoader != null) {
                        // The winner is bound to this group again. It moves to the head only
                        // before delivery, so an ad already delivered keeps its place.
                        resultLoader.setParentAdLoaderStratifyGroup(this);
                        LogUtils.logi(logTag, logPrefix + "当前已加载完的 代码位 中挑选出ecpm最高的 代码位 " + resultLoader.getPositionId() + ", ecpm : " + resultLoader.getEcpmByProperty(), requested);

                        // 这里拿到最大值，添加到链表头部, 排除已经回调到媒体的加载
                        if (!callbackDelivered) {
                            logBuffer.append("call deleteAdLoader in checkStatusB() 3; ");
                            deleteAdLoader2(resultLoader, false);
                            insertFirstAdLoader2(resultLoader);
                        }
                    }
                    // Compares once every loader has a result. compareCompareGroupEcpmB itself
                    // only refreshes the pool if the callback already went out.
                    if (isAllAdHasResult()) {
                        mainHandler.removeCallbacksAndMessages(null);
                        if (resultLoader != null) {
                            fromCache = true;
                            LogUtils.logi(logTag, logPrefix + resultLoader.getPositionId() + "，"
                                    + resultLoader.getSource().getSourceType()
                                    + " 竟价组内部胜利，开始比价，parentGroup = " + resultLoader.getParentAdLoaderStratifyGroup(), requested);
                        }
                        compareGroupBAsync();
                    } else {
                        LogUtils.logi(logTag, logPrefix + "分层当中所有价值ecpm广告还未加载成功", requested);
                    }
                } else {
                    // 判断当前分层所有广告是否都加载完，如果加载完且有成功源：触发比价
                    if (isAllAdHasResult() && findHighestLoaded() != null) {
                        mainHandler.removeCallbacksAndMessages(null);
                        fromCache = true;
                        compareGroupBAsync();
                    } else {
                        if (isAllAdLoaderLoadError()) {
                            mainHandler.removeCallbacksAndMessages(null);
                            LogUtils.logi(logTag, logPrefix + "全部加载失败", requested);

                            biddingTimer.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only CompareEventConstants are handled, and the event name picks the action.
        if (!(arg instanceof CompareEventConstants)) {
            return;
        }

        final CompareEventConstants event = (CompareEventConstants) arg;
        String type = event.name;
        // The unit-report event queues a compare, then checks whether the unit can be reported.
        if ("UPLOAD_AD_UNIT_REQUEST_EVENT_TYPE".equals(type)) {
            // 广告位请求事件
            LogUtils.logd(logTag, logPrefix + "收到瀑布流发过来的Unit上报事件");
            if (ecpmSortEnabled) {
                compareGroupBAsync();
            } else {
                compareGroupAsync();
            }
            triggerFallbackUnit();
        } else if ("COMPARE_BIDDING_GROUP_ECPM_TYPE".equals(type)) {
            appendLayerLog(event.group);
            onBiddingGroupCompared(event.group);

        } else if ("COMPARE_GROUP_LOAD_NEXT".equals(type)) {
            LogUtils.logd(logTag, logPrefix + "收到瀑布流开始加载下一层的事件，当前最低Ecpm为：" + event.ecpm);
            AsyncRunner.runOnUiThread(() -> handleBidPriceUpdate(event));
        }
    }

    /**
     * 查找已加载成功且价格最高的广告
     */
    protected AdLoader findHighestLoaded() {
        int maxCheckCount = MAX_LOOP_COUNT;
        AdLoader cursor = firstLoader;

        AdLoader resultLoader = null;
        if (cursor == null) {
            return null;
        }

        while (cursor != null && maxCheckCount > 0) {
            // Requires an actual successful load, so S2S loaders with only a price are excluded.
            // Ties keep the earlier loader, and the walk stops after MAX_LOOP_COUNT loaders.
            if (isLoaderSucceed(cursor) && cursor.mHasLoadResult && cursor.loadSucceed) {
                if (resultLoader == null && cursor.curADSourceEcpmPrice != null) {
                    resultLoader = cursor;
                } else if (cursor.curADSourceEcpmPrice != null && cursor.curADSourceEcpmPrice > resultLoader.curADSourceEcpmPrice) {
                    resultLoader = cursor;
                }
            }

            maxCheckCount -= LOOP_STEP;
            cursor = cursor.getNextLoader();
        }

        if (maxCheckCount == 0 && LogUtils.isLogEnable()) {
            Log.e(logTag, logPrefix + "findHighestEcpmAdLoaderB 出现死循环：", new Throwable());
        }

        return resultLoader;
    }

    /**
     * Subclasses combine the winner with the waterfall loader. They are called with
     * fallbackLoader, which is null while no waterfall loader has been recorded.
     */
    protected abstract void mergeLoaders(AdLoader successLoader, AdLoader anotherLoader);
}
