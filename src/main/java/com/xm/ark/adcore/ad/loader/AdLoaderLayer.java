/*
 * Runs one priority layer of an ad waterfall. startLoad starts every loader in the layer's chain
 * at once and arms a main-thread timeout. Each result comes back through onLoaderSucceed or
 * onLoaderFailed into checkLoaderStatus, which delivers a success, parks extra successes in the
 * worker's pool, or hands off to nextGroup through prepareLoad. The bidding flag is set only by
 * the timeout and sends later results to onLoaderTimeout, which fills loaderList; the last layer
 * scans those lists when its own timeout fires. When observers are attached, outcomes go out as
 * CompareEventConstants events instead of listener callbacks, and resultDelivered plus cancelling
 * the handler keep a round from being reported twice.
 */
package com.xm.ark.adcore.ad.loader;

import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Observer;

import unnamed.AsyncRunner;

/**
 * 广告加载器——单层
 */
public abstract class AdLoaderLayer extends AdLoaderStratifyGroup {
    /**
     * Succeeded loader held for delivery. When several succeed first, checkLoaderStatus replaces
     * it whenever isHigherWeight(successLoader, loader) holds: with weights 5 then 3, the weight-3
     * loader ends up kept, while equal weights keep the earlier one.
     */
    protected AdLoader successLoader;

    /**
     * Pair handed to bidding recall through getBidPair. updateRecallPair fills first from loaders
     * that already have a result, and fills second from the success, the next loader, or the next
     * layer's head.
     */
    protected final LoaderPair recallPair = new LoaderPair();
    /**
     * Set once a success has been reported or the last layer has given up. It stops
     * checkLoaderStatus and checkFallbackResult from reporting again.
     */
    protected boolean resultDelivered;
    //主线程Handler，用于处理分层超时
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by addObserver. While it holds observers, results go out as events instead of
     * listener callbacks and pool saves (see hasObservers).
     */
    protected ObserverRegistry loaderObservable;
    /**
     * eCPM of the chain's tail loader, captured in startLoad. It stays -1 for a layer that never
     * started loaders, which keeps prepareLoad from sending COMPARE_GROUP_LOAD_NEXT.
     */
    protected double lastEcpm = -1;
    protected volatile boolean canceled = false;

    public AdLoaderLayer(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
    }

    @Override
    public void startLoad() {
        // Empties the late-result list, so the timeout scan only sees loaders that finished late
        // in this round.
        loaderList.clear();
        // A layer with no loaders goes straight to the next layer or to the final failure.
        if (isEmpty()) {
            prepareLoad();
        } else {
            AdLoader cur = firstLoader;
            while (cur != null) {
                LogUtils.logi(logTag, logPrefix + "子位置[" + cur.getIndex() + "]，"
                        + cur.getPositionId() + "，"
                        + cur.getSource().getSourceType() + " 开始加载", requested);
                logBuffer.append("第[").append(getPositionType()).append("]层开始执行; ");
                // Loaders are only started here and are not awaited. Their results arrive
                // asynchronously through onLoaderSucceed and onLoaderFailed.
                cur.load();
                getWorker().incrementRequestNum(adPosId);
                // Only the tail's eCPM is kept: a chain with eCPMs 30, 20, 10 leaves lastEcpm at
                // 10.
                if (cur.getNextLoader() == null) {
                    lastEcpm = cur.getEcpm();
                }
                cur = cur.getNextLoader();
            }
            // The timeout is armed after every loader has started. It is cancelled on delivery, on
            // layer completion and in destroy.
            scheduleTimeout();
            // Seeds the recall comparison with the chain head until updateRecallPair has results
            // to work from.
            recallPair.second = firstLoader;
        }
    }

    protected void scheduleTimeout() {
        // The delay is timeout milliseconds on the main looper. When it fires, onLoadTimeout
        // switches the layer into bidding mode.
        mainHandler.postDelayed(() -> onLoadTimeout(), timeout);
    }

    /**
     * Hook that checkFallbackResult runs when the layer ends with no success, before its loaders
     * are cleared. It is empty here.
     */
    protected void onLayerComplete() {
    }

    @Override
    protected void prepareLoad() {

        // Tells observers the waterfall is moving past this layer and passes the tail eCPM. It is
        // skipped while lastEcpm is still -1.
        if (hasObservers() && lastEcpm >= 0) {
            CompareEventConstants event = new CompareEventConstants("COMPARE_GROUP_LOAD_NEXT");
            event.ecpm = lastEcpm;
            loaderObservable.notifyObservers(event);
        }

        // 没有下一层则结束
        if (nextGroup != null) {
            LogUtils.logi(logTag, logPrefix + "开始下一分层加载", requested);
            // Emptied so the buffer only collects the next layer's entries.
            logBuffer.setLength(0);
            nextGroup.startLoad();
        } else {
            LogUtils.logi(logTag, logPrefix + "当前分层为最后分层，无下一分层", requested);
            // Last layer with nothing left: it falls back to the pools or reports failure, then
            // marks the round as delivered so no later result reports again.
            onAllLoadersFailed();
            resultDelivered = true;
        }
    }

    @Override
    protected void onLoaderFailed(AdLoader loader) {
        LogUtils.logi(logTag, logPrefix + "子位置[" + loader.getIndex() + "]，"
                + loader.getPositionId() + " 加载失败", requested);
        // handle fail status
        logBuffer.append("第[")
                .append(loader.getPriorityS())
                .append("]层.").append("onAdFailed([")
                .append(loader.getPositionId())
                .append(", ")
                .append(loader.getWeightL())
                .append("]); ");

        // Failure and success both run the status check first and the unit report after it, so the
        // report sees the flags that checkLoaderStatus just changed.
        checkLoaderStatus(loader);
        triggerFallbackUnit();
    }

    /**
     * Logs a successful load; both paths share checkLoaderStatus.
     */
    @Override
    protected void onLoaderSucceed(AdLoader loader) {
        LogUtils.logi(logTag, logPrefix + "子位置[" + loader.getIndex() + "]，"
                + loader.getPositionId() + " 加载成功，ecpm：" + loader.getEcpm(), requested);

        // handle succeed status
        logBuffer.append("第[")
                .append(loader.getPriorityS())
                .append("]层.").append("onAdLoaded([")
                .append(loader.getPositionId())
                .append(", ")
                .append(loader.getWeightL())
                .append("]); ");

        checkLoaderStatus(loader);
        triggerFallbackUnit();
    }

    /**
     * @return current 的权重是否大于 more 的权重
     */
    protected boolean isHigherWeight(AdLoader current, AdLoader more) {
        // Strictly greater, so equal weights return false and checkLoaderStatus keeps its current
        // successLoader.
        return current.getWeightL() > more.getWeightL();
    }

    @Override
    protected void addObserver(Observer observer) {
        if (loaderObservable == null) {
            loaderObservable = new ObserverRegistry();
        }
        loaderObservable.addObserver(observer);
    }

    protected void updateRecallPair() {
        AdLoader current = firstLoader;
        // Walks the chain only while loaders have a result and stops at the first one still
        // pending, so finished loaders behind a pending one are not looked at.
        while (current != null && current.mHasLoadResult) {
            if (recallPair.first == null) {
                recallPair.first = current;
            } else {
                // A failed first is replaced by a later finished loader that did not hit a channel
                // timeout; once first has succeeded it stays. first is never reset here, so it
                // carries over between calls.
                if (!recallPair.first.loadSucceed && !current.isChannelTimeout()) {
                    recallPair.first = current;
                }
            }
            current = current.getNextLoader();
        }
        if (recallPair.first != null) {
            // second prefers the succeeded loader. Failing that, it takes the loader after first,
            // or the next layer's head when first is the tail.
            if (successLoader != null) {
                recallPair.second = successLoader;
            } else {
                AdLoader nextTry = recallPair.first.getNextLoader();
                if (nextTry != null) {
                    recallPair.second = nextTry;
                } else {
                    if (nextGroup != null && nextGroup.firstLoader != null) {
                        recallPair.second = nextGroup.firstLoader;
                    }
                }
            }
        }
    }

    protected LoaderPair resolveRecallPair() {
        // Returns the deepest AdLoaderLayer pair whose first is set and falls back to this layer's
        // own pair. A next group that is not an AdLoaderLayer stops the descent.
        if (nextGroup != null) {
            if (nextGroup instanceof AdLoaderLayer) {
                LoaderPair pair = ((AdLoaderLayer) nextGroup).resolveRecallPair();
                if (pair.first != null) {
                    return pair;
                }
            }
        }
        return recallPair;
    }

    @Override
    protected LoaderPair getBidPair() {
        return resolveRecallPair();
    }

    protected void reportBestLoader(AdLoader succeedLoader) {
        // With observers, only the group is sent for eCPM comparison. Without observers, the
        // shared pool is checked, the listener is notified on the UI thread, and the pool is
        // saved.
        if (hasObservers()) {
            CompareEventConstants event = new CompareEventConstants("COMPARE_BIDDING_GROUP_ECPM_TYPE");
            event.group = this;
            loaderObservable.notifyObservers(event);
        } else {
            checkFromShareAdPool2(getLoader());

            LogUtils.logi(logTag, logPrefix + "回调有填充 CB_NoBid", requested);

            // The listener callback is posted to the UI thread whichever thread delivered the
            // result.
            AsyncRunner.runInUIThread(() -> callbackLoaded());

            if (worker != null) {
                worker.saveToPool(poolKey);
            }
        }
        // Runs on both paths.
        onLoadRoundEnd();
    }

    private void callbackLoaded() {
        if (worker != null) {
            AdLoader loader = getLoader();
            if (loader != null) {
                worker.appendDebugLog("广告源：" + loader.getSource().getSourceType());
                worker.appendDebugLog("策略中的优先级：" + positionType);
                worker.appendDebugLog("优先级中的权重：" + loader.getWeightL());
                worker.appendDebugLog("是否从缓存获取：" + worker.isLoaderAssigned());
                worker.appendDebugLog("广告源ID：" + loader.getPositionId());
            }
        }
        AdLoader loader = getLoader();
        // When no loader is present an empty id is logged, and the listener still fires.
        final String posId = loader != null ? loader.getPositionId() : "";

        LogUtils.logi(logTag, logPrefix + "回调有填充[" + posId + "]，触发监听", requested);
        // The field is read once into a local, so the null check and the call see the same
        // listener.
        IAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    protected void onLoadRoundEnd() {
    }

    @Override
    public AdLoader findLoader(boolean isODA) {
        // Searches this layer first and then each following layer in order. Returns null when no
        // layer has a cached success.
        AdLoader loader = getCachedSucceedLoader(isODA);
        if (loader == null) {
            if (nextGroup != null) {
                return nextGroup.findLoader(isODA);
            }
        } else {
            return loader;
        }
        return null;
    }

    protected boolean hasObservers() {
        return loaderObservable != null && loaderObservable.countObservers() > 0;
    }

    protected void onAllLoadersFailed() {
        if (hasObservers()) {
            // Sent without a group attached, unlike the success event in reportBestLoader.
            CompareEventConstants event = new CompareEventConstants("COMPARE_BIDDING_GROUP_ECPM_TYPE");
            loaderObservable.notifyObservers(event);
        } else {
            // Tries the shared or fallback pool; a hit marks the result as coming from cache.
            boolean fromPool = checkFromShareAdPool2(null);
            if (fromPool) {
                fromCache = true;
            }

            // Any loader now available, whether from the pool or left over, is delivered as a fill
            // instead of a failure.
            AdLoader loader = getLoader();
            if (loader != null) {
                initialized = true;
                fromCache = true;
                LogUtils.logi(logTag, logPrefix + "实时加载无广告返回，从共享池/兜底池补充了一个", requested);

                AsyncRunner.runInUIThread(() -> callbackPoolLoaded(loader));
            } else {
                LogUtils.logi(logTag, logPrefix + "所有分层加载失败，回调无填充", requested);
                AsyncRunner.runInUIThread(() -> callbackAllFailed());
            }
            // The pool is saved on both the fill path and the failure path.
            if (worker != null) {
                worker.saveToPool(poolKey);
            }
        }
        onLoadRoundEnd();
    }

    private void callbackPoolLoaded(AdLoader loader) {
        LogUtils.logi(logTag, logPrefix + "回调有填充[" + loader.getPositionId() + "]，触发监听", requested);
        IAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void callbackAllFailed() {
        AdWorker worker = this.worker;
        if (worker != null) {
            worker.appendDebugLog("所有广告源加载失败");
        }
        LogUtils.logi(logTag, logPrefix + "回调无填充，触发监听", requested);
        IAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdFailed("所有广告源加载失败");
        }
    }

    private void onLoadTimeout() {
        // Marks the layer as timed out. From now on successes go to onLoaderTimeout, failures are
        // ignored, and checkFallbackResult no longer starts the next layer.
        bidding = true;
        fromCache = false;

        //1、从缓存已加载成功的广告中获取；
        AdLoader cachedSucceedLoader = findCachedLoader(poolKey, 0);
        if (cachedSucceedLoader != null) {
            LogUtils.logi(logTag, logPrefix + "从缓存获取成功，" + cachedSucceedLoader.getPositionId(), requested);
            insertFirstAdLoader2(cachedSucceedLoader);
            fromCache = true;
            reportBestLoader(cachedSucceedLoader);
            LogUtils.logd(logTag, logPrefix + "瀑布流超时，保底调用一次Unit上报");
            triggerFallbackUnit();
        } else {
            LogUtils.logi(logTag, logPrefix + "加载失败，失败原因：超时 & 从缓存获取失败", requested);
            //2、最后一层时，从各分层的超时列表中获取；
            boolean foundInTimeoutList = false;
            // Only the last layer scans, starting from the worker's first group. It takes
            // pickBestLoader's choice from the first group whose late-result list yields one;
            // earlier layers simply move on.
            if (nextGroup == null) {
                AdLoaderStratifyGroup group = getWorker().getLoaderChain();
                while (group != null) {
                    if (group.loaderList.size() > 0) {
                        AdLoader bestLoader = pickBestLoader(group.loaderList);
                        if (bestLoader != null) {
                            LogUtils.logi(logTag, logPrefix + "从超时列表获取成功，" + bestLoader.getPositionId(), requested);
                            insertFirstAdLoader2(bestLoader);
                            fromCache = true;
                            loaderList.clear();
                            reportBestLoader(bestLoader);
                            foundInTimeoutList = true;
                            break;
                        }
                    }
                    group = group.getNextGroup();
                }
                LogUtils.logd(logTag, logPrefix + "最后一层瀑布流超时，保底调用一次Unit上报");
                // On the last layer the unit report runs whether or not the scan found anything.
                triggerFallbackUnit();
            }
            // Skipped once the scan found a loader, so the result is reported only once.
            if (!foundInTimeoutList) {
                // On the last layer this ends in onAllLoadersFailed. On an earlier layer it starts
                // the next layer, while this one keeps receiving late results.
                prepareLoad();
            }
        }
    }

    /**
     * 处理单个子位置的加载结果
     *
     * @param loader
     */
    protected void checkLoaderStatus(AdLoader loader) {
        // Once the chain is empty, a late non-cache success is only moved to the worker pool and
        // saved, and no callback fires.
        if (isEmpty()) {
            LogUtils.logi(logTag, logPrefix + "adLoadersIsEmpty", requested);
            if (loader.loadSucceed && !loader.isCache()) {
                deleteAndDisconnect(loader);
                addLoaderToWorker(poolKey, loader);
                if (isWorkerAvailable()) {
                    worker.saveToPool(poolKey);
                }
            }
            return;
        }

        // The recall pair is refreshed on every result, success or failure, before the decision
        // below.
        updateRecallPair();

        StringBuffer sb = logBuffer;
        sb.append("on checkStatus: [");
        sb.append(loader.getPositionId());
        sb.append(", ");
        sb.append(loader.getWeightL());
        sb.append("]; ");

        if (loader.loadSucceed) {
            clearWorkerScene(loader);

            // After the layer timeout, a success is never delivered from here. It is parked for
            // the last layer's timeout scan.
            if (bidding) {
                onLoaderTimeout(loader);
            } else {
                // The ad is reported now only when allPrecedingFailed holds for the loaders ahead
                // of this one and nothing has been delivered yet.
                boolean allPreFailedOrSuccess = allPrecedingFailed(loader);

                // 自然填充
                if (!resultDelivered && allPreFailedOrSuccess) {
                    // Removes the pending onLoadTimeout, along with anything else posted to this
                    // handler.
                    mainHandler.removeCallbacksAndMessages(null);
                    fromCache = true;
                    sb.append("call deleteAdLoader in checkStatus() 1; ");
                    deleteAndDisconnect(loader);
                    // The loader leaves the layer's chain and joins the worker's pool under
                    // poolKey, then goes through insertFirstAdLoader2.
                    addLoaderToWorker(poolKey, loader);

                    insertFirstAdLoader2(loader);

                    LogUtils.logi(logTag, logPrefix + "子位置["
                            + loader.getIndex() + "]，"
                            + loader.getPositionId()
                            + " 回调加载成功，id是： "
                            + loader.getPositionId(), requested);

                    successLoader = loader;
                    reportBestLoader(loader);
                    resultDelivered = true;
                } else {
                    // Not deliverable yet, so it is kept as the candidate that checkFallbackResult
                    // may deliver once the loaders ahead of it finish. Meanwhile it is parked in
                    // the pool.
                    if (successLoader == null || isHigherWeight(successLoader, loader)) {
                        successLoader = loader;
                    }

                    LogUtils.logi(logTag, logPrefix + "子位置["
                            + loader.getIndex() + "]，"
                            + loader.getPositionId()
                            + " 放缓存池，id是： "
                            + loader.getPositionId(), requested);

                    sb.append("call deleteAdLoader in checkStatus() 2; ");
                    deleteAndDisconnect(loader);
                    addLoaderToWorker(poolKey, loader);
                }
            }
        } else {
            LogUtils.logi(logTag, logPrefix + "子位置["
                    + loader.getIndex() + "]，"
                    + loader.getPositionId() + " 广告加载失败，id是： "
                    + loader.getPositionId(), requested);
            // A failure after the timeout changes nothing, because onLoadTimeout has already
            // handled the outcome.
            if (bidding) {
                LogUtils.logi(logTag, logPrefix + "分层超时，不处理", requested);
            } else {
                // A failure may unblock a waiting successLoader or finish the layer.
                checkFallbackResult();
            }
        }
    }

    protected void onLoaderTimeout(AdLoader loader) {
        if (loader != null) {
            LogUtils.logi(logTag, logPrefix + "子位置["
                    + loader.getIndex() + "]，"
                    + loader.getPositionId() + " 分层已超时，放缓存池，id是： "
                    + loader.getPositionId(), requested);
            logBuffer.append("call deleteAdLoader in checkIsLoadTimeout(); ");
            deleteAndDisconnect(loader);
            addLoaderToWorker(poolKey, loader);
            logBuffer.append("call addAdLoader in checkIsLoadTimeout(); ");

            // Besides the pool, the loader is recorded in loaderList, which onLoadTimeout on the
            // last layer scans for the best late result.
            addAdLoader2(loader);
            finished = true;
            loaderList.add(loader);
            if (isWorkerAvailable()) {
                worker.saveToPool(poolKey);
            }

        } else {
            LogUtils.logi(logTag, logPrefix + "分层超时，不处理", requested);
        }

        checkLastLayerTimeout();
    }

    /**
     * 有成功的加载器且其前面的都已结束时回调成功；
     * 本层全部结束且没有成功的加载器时加载下一分层
     */
    protected void checkFallbackResult() {
        // Delivers a held success once the loaders ahead of it allow it. For example, loader 2
        // succeeded earlier and loader 1 has now failed.
        if (successLoader != null && !resultDelivered && allPrecedingFailed(successLoader)) {
            mainHandler.removeCallbacksAndMessages(null);
            fromCache = true;
            LogUtils.logi(logTag, logPrefix + "子位置["
                    + successLoader.getIndex() + "]，"
                    + successLoader.getPositionId()
                    + " 回调加载成功，id是： "
                    + successLoader.getPositionId(), requested);
            insertFirstAdLoader2(successLoader);

            reportBestLoader(successLoader);
            resultDelivered = true;
            // Returns before checkLastLayerTimeout, which runs only on the other paths.
            return;
        } else if (allLoadersFinished() && successLoader == null) {
            mainHandler.removeCallbacksAndMessages(null);
            fromCache = false;

            onLayerComplete();

            clearLoaders(true);

            // After a timeout, onLoadTimeout has already either reported a loader or called
            // prepareLoad, so the next layer is not started twice.
            if (!bidding) {
                LogUtils.logi(logTag, logPrefix + "当前分层已完成加载，准备加载下一分层广告", requested);
                prepareLoad();
            }
        }
        checkLastLayerTimeout();
    }

    @Override
    protected void triggerFallbackUnit() {
        // With observers, only an event is sent. Otherwise: once all loaders finished, or all
        // parents were processed without cache, only the last layer reports. After a timeout, a
        // layer reports if it has a loader or is the last one.
        if (hasObservers()) {
            CompareEventConstants event = new CompareEventConstants("UPLOAD_AD_UNIT_REQUEST_EVENT_TYPE");
            loaderObservable.notifyObservers(event);
        } else if (allLoadersFinished()) {
            if (nextGroup == null) {
                getWorker().reportUnit(adPosId);
            }
        } else if (allAdLoaderParentHasProcess() && !fromCache) {
            if (nextGroup == null) {
                getWorker().reportUnit(adPosId);
            }
        } else {
            if (bidding) {
                if (getLoader() != null) {
                    getWorker().reportUnit(adPosId);
                    return;
                } else if (nextGroup == null) {
                    getWorker().reportUnit(adPosId);
                    return;
                }
            }
            // Reaching this point with all parents processed means fromCache is true, so the
            // report is made even from a layer that is not the last.
            if (allAdLoaderParentHasProcess()) {
                getWorker().reportUnit(adPosId);
            }
        }
    }

    public AdLoader getCachedSucceedLoader(boolean isODA) {
        // Returns nothing unless the outcome was marked as from cache. On the isODA path it pulls
        // a loader with pickLoader(false), inserts it, and repeats the lookup.
        if (fromCache) {
            if (firstLoader != null) {
                return firstLoader.getSucceedLoader();
            } else if (isODA) {
                AdLoader loader = pickLoader(false);
                if (loader != null) {
                    LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + loader.getPositionId(), requested);
                    fromCache = true;
                    insertFirstAdLoader2(loader);
                    return getCachedSucceedLoader(isODA);
                }
            }
        }
        return null;
    }

    StringBuffer getLogBuffer() {
        return logBuffer;
    }

    @Override
    public void destroy() {
        // Stops the pending timeout so it cannot fire after destroy, and drops observers before
        // the parent releases the rest.
        mainHandler.removeCallbacksAndMessages(null);
        if (loaderObservable != null) {
            loaderObservable.deleteObservers();
        }
        super.destroy();
    }
}
