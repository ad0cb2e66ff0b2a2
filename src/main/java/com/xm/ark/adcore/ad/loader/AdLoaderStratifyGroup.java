/*
 * Abstract base for one layer of ad loaders. It keeps its loaders in a doubly linked chain, from
 * firstLoader to lastLoader, through each AdLoader's next and pre links, and can point to a
 * nextGroup of the same concrete class to form a sequence of layers. Subclasses start loading,
 * choose the loader to show and react to results. Load outcomes arrive through
 * postHandleLoadSucceed and postHandleLoadFail, which hop through AsyncRunner and let only the
 * first outcome per loader reach onLoaderSucceed or onLoaderFailed. Chain edits are traced into
 * logBuffer, which is sent with an error report when a cycle is found; the class also weighs
 * realtime results against the shared and bottom cache pools and maps bid ecpm values to waterfall
 * segments shared by the whole group sequence.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.manager.AdSourceManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;

/**
 * 描述: 广告分层组
 */
public abstract class AdLoaderStratifyGroup {


    protected final int positionType;

    protected String adPosId;
    protected final String sceneId;

    protected final String sourceKey;
    protected final String poolKey;

    @Nullable
    protected IAdListener2 listener;
    protected final AdWorkerParams workerParams;
    protected final Context context;

    protected boolean initialized;
    public String logTag;
    public String logPrefix;
    private final int level;
    /**
     * Stored by setTimeout and returned by getTimeout; no logic in this class reads it.
     */
    protected long timeout;
    /**
     * When true, handleLoadSucceed also records each success with BidRecordManager; nothing in
     * this class sets it.
     */
    protected boolean bidding;
    /**
     * Set when checkFromShareAdPool2 installs a shared-pool loader for an empty realtime result,
     * or a bottom-pool loader; read by isCacheUsed.
     */
    protected boolean fromCache;
    protected boolean finished;

    /**
     * Set by destroy, which cascades the same call to every later group.
     */
    protected boolean destroyed;
    @Nullable
    protected final String strategyId;

    protected final AdWorker worker;
    protected boolean requested;

    //一个组可以包含多个广告Loader
    protected List<AdLoader> loaderList;
    /**
     * Head and tail of the loader chain. The links live on the AdLoader objects themselves
     * (getNextLoader/getPreLoader), so every edit must keep both ends and both link directions
     * consistent.
     */
    protected AdLoader firstLoader;
    protected AdLoader lastLoader;

    /**
     * Next layer; setNextGroup accepts only the same concrete class, and destroy and
     * initEcpmSegments walk this link.
     */
    protected AdLoaderStratifyGroup nextGroup;

    /**
     * preloadEnabled comes from isBidStrategy and waterfall from isAutoStrategy in the
     * constructor.
     */
    protected boolean preloadEnabled;
    protected boolean waterfall;
    /**
     * Starts from AdConfigManager.shouldForceBidding at construction.
     */
    protected boolean ecpmSortEnabled;

    /**
     * Segment state per ecpm-map key, including the "EMPTY" average key; built by initEcpmSegments
     * and shared by reference with every later group.
     */
    protected Map<String, AdSourceManager.AdSourceState> strategySegments;

    protected ParameterAdLoaderStratifyGroup.CommonParams config;

    /**
     * Trace of chain edits and anomalies; a StringBuffer, so individual appends are synchronized.
     */
    protected StringBuffer logBuffer;

    /**
     * 分层组创建时间（SystemClock.uptimeMillis），用于统计从创建到展示的时长
     */
    protected final long createTime = SystemClock.uptimeMillis();

    /**
     * Several fields come from differently named getters: adPosId from getSessionId, positionType
     * from getPriorityS, sceneId from getAdPositionID, sourceKey from getAdProductID and level
     * from getAdPositionType. The worker must be non-null, because poolKey and logTag are read
     * from it here.
     */
    public AdLoaderStratifyGroup(ParameterAdLoaderStratifyGroup parameter) {
        this.worker = parameter.getTargetWorker();
        this.adPosId = parameter.getSessionId();
        this.positionType = parameter.getPriorityS();
        this.sceneId = parameter.getAdPositionID();
        this.sourceKey = parameter.getAdProductID();
        this.poolKey = worker.getCachePoolKey();
        this.listener = parameter.getListener();
        this.workerParams = parameter.getAdWorkerParams();
        this.context = parameter.getContext();
        this.level = parameter.getAdPositionType();
        this.config = parameter.getCommonParams();
        this.initialized = false;
        this.logTag = worker.getLogTag() + "_GROUP";

        loaderList = new ArrayList<>();
        ecpmSortEnabled = AdConfigManager.getInstance().shouldForceBidding();
        logBuffer = new StringBuffer();

        this.waterfall = parameter.isAutoStrategy();
        this.preloadEnabled = parameter.isBidStrategy();
        this.strategyId = parameter.getAutoStrategyId();

    }

    public abstract void startLoad();

    /**
     * Looks up a cached loader for sceneId through CacheSelector, seeded with preLoader;
     * buildLoaderArray is the multi-result form and passes false as its last flag.
     */
    protected AdLoader buildLoader(AdLoader preLoader, boolean isAutoStrategy) {
        return CacheSelector.getCachedAd(sceneId, worker, preLoader, isAutoStrategy);
    }

    protected AdLoader[] buildLoaderArray(AdLoader preLoader, boolean isAutoStrategy) {
        return CacheSelector.getBestCachedAds(sceneId, worker, preLoader, isAutoStrategy, false);
    }


    public abstract AdLoader findLoader(boolean isAutoStrategy);


    /**
     * pickLoader is this call with applyFilter set to false.
     */
    protected AdLoader fetchLoader(boolean isAutoStrategy, boolean applyFilter) {
        return worker.collectCachedLoaders(isAutoStrategy, applyFilter);
    }

    protected AdLoader pickLoader(boolean isAutoStrategy) {
        return fetchLoader(isAutoStrategy,false);
    }

    protected AdLoader findCachedLoader(String cacheKey, int index) {
        return worker.getCachedLoader(cacheKey, adPosId, index);
    }


    //最后一层超时失败时补充触发上报
    protected abstract void triggerFallbackUnit();

    /**
     * Fallback reporting runs only on the last layer (no nextGroup), and only once every loader in
     * the chain is marked processed. allAdLoaderParentHasProcess may also cut a cycle as a side
     * effect.
     */
    protected void checkLastLayerTimeout() {
        if (nextGroup == null && allAdLoaderParentHasProcess()) {
            LogUtils.logd(logTag, logPrefix + "最后一层，广告超时失败，补充触发上报Unit");
            triggerFallbackUnit();
        }
    }

    public AdLoaderStratifyGroup getNextGroup() {
        return this.nextGroup;
    }

    public void setNextGroup(AdLoaderStratifyGroup nextGroup) {
        // Exact class equality, so even a subclass instance is rejected; a null argument throws
        // NullPointerException from getClass before the check.
        if (nextGroup.getClass() != this.getClass()) throw new IllegalArgumentException("传入的nextLoaderGroup必须跟当前类同一类型");
        this.nextGroup = nextGroup;
    }

    public abstract boolean isReady();


    //广告展示
    public abstract void show2(Activity activity, int index);

    public int getPositionType() {
        return positionType;
    }

    /** Below 2 a group loads its sources in parallel; a plain group loads them one by one. */
    public int getRenderType() {
        return 2;
    }

    public String getAdPosId2() {
        return adPosId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public int getLevel() {
        return level;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Same as findLoader(true).
     */
    public AdLoader getLoader() {
        return findLoader(true);
    }


    public AdWorker getWorker() {
        return worker;
    }

    /**
     * False when there is no worker, or when the worker has not marked adPosId as requested.
     */
    protected boolean isWorkerAvailable() {
        return getWorker() != null && getWorker().isUnitRequested(adPosId);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Clearing listener makes later notifyShowFailed calls do nothing. The call then recurses
     * through the nextGroup chain; the loaders themselves are not destroyed here.
     */
    public void destroy() {
        destroyed = true;
        listener = null;
        AdLoaderStratifyGroup nextGroup = this.nextGroup;
        if (nextGroup != null) {
            nextGroup.destroy();
        }
    }

    //成功/失败回调

    protected void addObserver(Observer observer) {

    }

    /**
     * The loader argument is not used; only the worker's fill count for adPosId is incremented.
     */
    protected void clearWorkerScene(AdLoader loader) {
        getWorker().incrementFillCount(adPosId);
    }

    protected abstract void onLoaderFailed(AdLoader loader);

    /**
     * Both post helpers defer their handler through AsyncRunner.post(..., false) instead of
     * calling it directly.
     */
    protected void postHandleLoadFail(AdLoader adLoader) {
        AsyncRunner.post(() -> {
            handleLoadFail(adLoader);
        }, false);
    }

    protected void postHandleLoadSucceed(AdLoader adLoader) {
        AsyncRunner.post(() -> {
            handleLoadSucceed(adLoader);
        }, false);
    }

    /**
     * hasCallBackADLoadORADFailed is shared by success and failure, so whichever outcome is
     * handled first wins and the other is dropped. For example, a failure followed by a late
     * success reaches only onLoaderFailed. The loader is marked processed before the hook runs, so
     * allAdLoaderParentHasProcess already counts it during onLoaderFailed.
     */
    private void handleLoadFail(AdLoader adLoader) {
        if (adLoader.hasCallBackADLoadORADFailed) {
            return;
        }
        adLoader.markParentHasProcess();
        adLoader.hasCallBackADLoadORADFailed = true;
        onLoaderFailed(adLoader);
    }

    /**
     * Same once-only guard as handleLoadFail, shared with it through the same flag.
     */
    private void handleLoadSucceed(AdLoader adLoader) {
        if (adLoader.hasCallBackADLoadORADFailed) {
            return;
        }
        adLoader.markParentHasProcess();
        adLoader.hasCallBackADLoadORADFailed = true;
        onLoaderSucceed(adLoader);//由子类实现
        // Loads are recorded with BidRecordManager only for bidding groups, and only after
        // the subclass hook has run.
        if (bidding) {
            BidRecordManager.getInstance().notifyLoaded(false
                    , adLoader.getStatisticsAdBean().getSessionId()
                    , adLoader.getSourceSessionId()
                    , adLoader.getStatisticsAdBean().getAdPosId()
                    , adLoader.getPositionId()
                    , adLoader.getPositionType()
                    , adLoader.getStatisticsAdBean().getTrueEcpm()
                    , adLoader.getStatisticsAdBean().getSourceId()
                    , false
                    , System.currentTimeMillis());
        }
    }

    protected abstract void onLoaderSucceed(AdLoader loader);

    //添加到链表末尾
    public void addAdLoader2(AdLoader adLoader) {
        // Appends at the tail. Links already on adLoader are kept, so a loader still linked
        // elsewhere brings those links along. The index comes from walking from firstLoader, so it
        // equals the chain position, e.g. 2 for the third append.
        logBuffer.append("-> addAdLoader([").append(adLoader.getPositionId()).append(", ").append(adLoader.getWeightL()).append("]); ");
        if (firstLoader == null) {
            firstLoader = adLoader;
        } else {
            lastLoader.setNextLoader(adLoader);
            adLoader.setPreLoader(lastLoader);
        }
        lastLoader = adLoader;
        adLoader.setParentAdLoaderStratifyGroup(this);
        adLoader.setCurrentIndex(getLoaderIndex(adLoader));
    }

    //从所属组的链表中删除Loader
    public void deleteAdLoader2(AdLoader adLoader, boolean disConnect) {
        logBuffer.append("-> deleteAdLoader([").append(adLoader.getPositionId()).append(", ").append(adLoader.getWeightL()).append("]); ");
        removeLoaderFromChain(adLoader, disConnect);
    }

    /**
     * Within this group, searches from firstLoader and, when the loader is found, fixes the head,
     * the tail or both neighbours, then clears the loader's own links; its parent reference is not
     * reset. If another group owns the loader, the call is forwarded there. With no owner, only an
     * anomaly is logged, and only when the loader still has links.
     */
    private void removeLoaderFromChain(AdLoader targetLoader, boolean isDisconnect) {
        if (targetLoader == null) {
            return;
        }
        AdLoaderStratifyGroup parentAdLoaderStratifyGroup = targetLoader.getParentAdLoaderStratifyGroup();
        if (parentAdLoaderStratifyGroup == this) {
            AdLoader targetLoader2 = firstLoader;
            if (targetLoader != targetLoader2) {
                while (null != targetLoader2) {
                    if (targetLoader2 == targetLoader) {
                        break;
                    }
                    targetLoader2 = targetLoader2.getNextLoader();
                }

                if (targetLoader2 == firstLoader) {
                    targetLoader2 = null;
                }
            }


            if (targetLoader2 != null) {
                if (targetLoader2 == this.firstLoader) {
                    this.firstLoader = this.firstLoader.getNextLoader();
                } else if (targetLoader2 == this.lastLoader) {
                    this.lastLoader = this.lastLoader.getPreLoader();
                    if (targetLoader2.getPreLoader() != null) {
                        targetLoader2.getPreLoader().setNextLoader(null);
                    }
                } else {
                    if (targetLoader2.getPreLoader() != null) {
                        targetLoader2.getPreLoader().setNextLoader(targetLoader2.getNextLoader());
                    }
                    if (targetLoader2.getNextLoader() != null) {
                        targetLoader2.getNextLoader().setPreLoader(targetLoader2.getPreLoader());
                    }
                }

                targetLoader2.setPreLoader(null);
                targetLoader2.setNextLoader(null);
            }
            // disconnect runs whenever this group owns the loader, even if the search did not find
            // it in the chain.
            if (isDisconnect) {
                targetLoader.disconnect();
            }

        } else if (parentAdLoaderStratifyGroup != null) {
            parentAdLoaderStratifyGroup.removeLoaderFromChain(targetLoader, isDisconnect);
        } else {
            if (targetLoader.getPreLoader() != null || targetLoader.getNextLoader() != null) {
                logBuffer.append("==============！！deleteAdLoader【异常】：");
                logBuffer.append("parentAdLoaderStratifyGroup == null =================");
            }
        }

    }

    /**
     * Writes ids from startLoader up to and including endLoader, or to the chain end when
     * endLoader is never reached.
     */
    protected void appendLoaderChain(AdLoader startLoader, AdLoader endLoader) {
        AdLoader p = startLoader;
        while (p != null) {
            logBuffer.append(p.getPositionId());
            logBuffer.append("->");
            if (p == endLoader) {
                p = null;
            } else {
                p = p.getNextLoader();
            }
        }
    }

    /*
    检查链表中所有Loader是否都已被处理；发现闭环时断开并上报
     */
    public boolean allAdLoaderParentHasProcess() {
        // Returns false at the first unprocessed loader; an empty chain returns true. A loader
        // seen twice means a cycle: its predecessor's next link is cut, logBuffer is reported, and
        // the method returns true, since every loader visited so far was processed.
        AdLoader currAdLoader = firstLoader;
        Set<AdLoader> linkInfoSet = new HashSet<>();
        while (currAdLoader != null) {
            if (!isParentProcessed(currAdLoader)) {
                return false;
            }
            if (linkInfoSet.contains(currAdLoader)) {
                logBuffer.append("==============！！allAdLoaderParentHasProcess【异常】：链表出现闭环，关键节点： ");
                appendLoaderChain(firstLoader, currAdLoader);
                logBuffer.append(" =================");
                AdLoader preLoader = currAdLoader.getPreLoader();
                if (preLoader != null) {
                    preLoader.setNextLoader(null);
                }
                AdStatisticsReporter.reportCommonError(1, logBuffer.toString());
                break;
            } else {
                linkInfoSet.add(currAdLoader);
                currAdLoader = currAdLoader.getNextLoader();
            }
        }
        return true;
    }

    protected boolean isParentProcessed(AdLoader adLoader) {
        return adLoader.isParentHasProcess();
    }

    /**
     * Walks from firstLoader toward targetLoader and returns false when an earlier loader has no
     * result yet, or succeeded without timing out. The walk also ends with true when the chain
     * ends or the next loader's weight exceeds the target's. Example: weights 1, 2, 5 with the
     * target at 5 and the first two failed gives true; if the second is still loading, false. A
     * target at the head gives true at once.
     */
    protected boolean allPrecedingFailed(AdLoader targetLoader) {
        AdLoader current = firstLoader;
        while (current != targetLoader) {
            if (!current.mHasLoadResult) { return false;}
            if (current.loadSucceed && !current.isTimeOut) {return false; }
            AdLoader next = current.getNextLoader();
            if (next == null || next.getWeightL() > targetLoader.getWeightL()) {
                break;
            }
            current = next;
        }
        return true;
    }

    public boolean allLoadersFinished() {
        AdLoader current = firstLoader;
        while (current != null) {
            // A loader has finished once it has a load result or an S2S price; an empty chain
            // returns true.
            if (!current.mHasLoadResult && !current.isBiddingStatusS2sGetPriceSuccess()) { return false;}
            current = current.getNextLoader();
        }
        return true;
    }

    /**
     * Only the head loader is destroyed, and only when showed is true; lastLoader is left as it
     * is.
     */
    public void clearLoaders(boolean showed) {
        if (this.firstLoader == null) return;
        if (showed) this.firstLoader.destroy();
        this.firstLoader = null;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isBidding() {
        return this.bidding;
    }

    public boolean isCacheUsed() {
        return this.fromCache;
    }

    /**
     * Compares by identity against findLoader(false).
     */
    public boolean isCurrentLoader(AdLoader adLoader) {
        AdLoader find = findLoader(false);
        return find != null && find == adLoader;
    }

    protected abstract void prepareLoad();

    protected boolean isEmpty() {
        return firstLoader == null;
    }

    /**
     * Reads the field once into a local, so a concurrent destroy cannot null it between the check
     * and the call.
     */
    protected void notifyShowFailed(ErrorInfo errorInfo) {
        IAdListener2 listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onAdShowFailed(errorInfo);
    }


    /**
     * Stores the loader in the worker's cache under the given key; checkFromShareAdPool2 passes
     * poolKey.
     */
    public void addLoaderToWorker(String sceneId, AdLoader addLoader) {
        worker.saveToCache(sceneId, addLoader);
    }

    public void deleteAndDisconnect(AdLoader adLoaderIter) {
        deleteAdLoader2(adLoaderIter, true);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Moves a loader to the head. It is first unlinked, without disconnect, from whichever group
     * owns it, then linked before the current head. If the old head has no successor, it becomes
     * lastLoader; with an empty chain, the loader becomes both ends. A loader that is already the
     * head changes nothing.
     */
    public void insertFirstAdLoader2(AdLoader firstAdLoader) {
        logBuffer.append("-> insertFirstAdLoader([").append(firstAdLoader.getPositionId()).append(", ").append(firstAdLoader.getWeightL()).append("]); ");
        if (firstAdLoader == this.firstLoader) {
           return;
        }
        logBuffer.append("call deleteAdLoader in insertFirstAdLoader(); ");
        deleteAdLoader2(firstAdLoader, false);
        if (this.firstLoader != null) {
            this.firstLoader.setPreLoader(firstAdLoader);
            firstAdLoader.setNextLoader(this.firstLoader);
            if (this.firstLoader.getNextLoader() == null) {
                this.lastLoader = this.firstLoader;
            }
        } else {
            firstAdLoader.setPreLoader(null);
            firstAdLoader.setNextLoader(null);
            this.lastLoader = firstAdLoader;
        }
        this.firstLoader = firstAdLoader;
        firstAdLoader.setParentAdLoaderStratifyGroup(this);
        firstAdLoader.setCurrentIndex(getLoaderIndex(firstAdLoader));
    }

    /**
     * Replaces the chain with this single loader without unlinking the old loaders. A loader with
     * no parent group is passed to deleteAndDisconnect, which for an ownerless loader only logs
     * stray links, and this group then takes ownership. A loader that already has a parent keeps
     * it.
     */
    public void insertFirstAdLoaderForCache2(AdLoader firstAdLoader) {
        logBuffer.append("-> insertFirstAdLoaderForCache; ");
        this.firstLoader = firstAdLoader;
        this.lastLoader = firstAdLoader;
        if (firstAdLoader.getParentAdLoaderStratifyGroup() == null) {
            logBuffer.append("call deleteAdLoader in insertFirstAdLoaderForCache(); ");
            deleteAndDisconnect(firstAdLoader);
            this.firstLoader = firstAdLoader;
            this.lastLoader = firstAdLoader;
            firstAdLoader.setParentAdLoaderStratifyGroup(this);
        }
    }

    /**
     * Acts only when the worker is present and its load flag is set, and returns true when a
     * pooled loader was installed as the head. A plain-pool loader from another worker is used
     * when the realtime load gave nothing, or when its ecpm beats targetLoader's. In that second
     * case targetLoader is unlinked, disconnected, saved to the worker cache under poolKey and its
     * statistics copied. When the plain pool is empty, the bottom pool is tried only for an empty
     * realtime result on a position with the bottom pool enabled.
     */
    protected boolean checkFromShareAdPool2(AdLoader targetLoader) {
        boolean bResult = false;
        if (null != worker) {
            if (worker.isLoadFlagSet()) {
                // The loader from takeLoader decides which branch runs. The installed loader comes
                // from a separate pollLoader call, and a null from that call leaves the chain
                // untouched.
                AdLoader bottomAdLoader = AdCachePool.getPlainPool().takeLoader(worker.getPositionTypeString(), worker.getPhysicalPosId(), worker.getVirtualPosId(), false);
                if (null != bottomAdLoader) { //有共享池广告
                    AdWorker adWorker = bottomAdLoader.getTargetWorker();
                    // A pooled loader belonging to this same worker changes nothing.
                    if (adWorker != worker) { //此时判断是否存在比当前最优广告优质的广告
                        LogUtils.logi(logTag,logPrefix + "加载完毕，检查共享池是否有比当前加载高的广告");
                        if (null == targetLoader) { //实时加载无广告返回
                            AdLoader adLoaderToShow = AdCachePool.getPlainPool().pollLoader(worker.getPositionTypeString(), worker.getPhysicalPosId(), worker.getVirtualPosId());
                            if (null != adLoaderToShow) {
                                LogUtils.logi(logTag,logPrefix + "当前实时加载无广告返回，直接使用共享池广告");

                                logBuffer.append("call insertFirstAdLoaderForCache in checkFromShareAdPool() 1; ");
                                insertFirstAdLoaderForCache2(adLoaderToShow);
                                fromCache = true;
                                bResult = true;
                            }
                        } else {
                            double bottomPrice = bottomAdLoader.getEcpm();
                            double currLoadPrice = targetLoader.getEcpm();
                            // Example: a realtime ecpm of 8.0 against a pooled ecpm of 10.0 swaps
                            // them; equal prices keep the realtime loader.
                            if (currLoadPrice < bottomPrice) { //共享池价格较高
                                LogUtils.logi(logTag,logPrefix + "共享池广告 ecpm 比实时加载返回最高的广告 高");

                                AdLoader adLoaderToShow = AdCachePool.getPlainPool().pollLoader(worker.getPositionTypeString(), worker.getPhysicalPosId(), worker.getVirtualPosId());
                                if (null != adLoaderToShow) {
                                    logBuffer.append("call deleteAdLoader in checkFromShareAdPool(); ");
                                    deleteAndDisconnect(targetLoader);
                                    addLoaderToWorker(poolKey, targetLoader);
                                    AdWorker targetWorker = targetLoader.getTargetWorker();
                                    if (null != targetWorker) {
                                        targetWorker.copyStatistics(targetLoader.getSessionId(), targetLoader);
                                    }

                                    logBuffer.append("call insertFirstAdLoaderForCache in checkFromShareAdPool() 2; ");
                                    insertFirstAdLoaderForCache2(adLoaderToShow);

                                    bResult = true;

                                }
                            }
                        }

                    } else {
                        LogUtils.logi(logTag,  logPrefix + " 那这个共享池里面拿到的这个广告是这次请求放进去的");
                    }

                } else { //共享池无广告，尝试兜底池
                    LogUtils.logi(logTag,logPrefix + " 检查共享池无合适的广告缓存");
                    boolean bottomEnable = BottomAdPoolManager.getInstance().isPoolEnabledFor(worker.getPhysicalPosId(), ConfigCache.getPositionConfig(worker.getPhysicalPosId()));
                    if (null == targetLoader && bottomEnable) { //加载不到
                        LogUtils.logi(logTag,logPrefix + "当前实时加载无广告返回且共享池为空，开始检查兜底池的广告缓存");
                        AdLoader adLoaderToShow = AdCachePool.getBottomPool().pollBottomLoader(worker.getPositionKey(), null, false, false);
                        if (null != adLoaderToShow) {
                            LogUtils.logi(logTag,logPrefix + "有可用的兜底池广告：" + adLoaderToShow.getPositionId() + ", ecpm : " + adLoaderToShow.getEcpmByProperty());

                            logBuffer.append("call insertFirstAdLoaderForCache in checkFromShareAdPool() 3; ");
                            insertFirstAdLoaderForCache2(adLoaderToShow);
                            fromCache = true;
                            bResult = true;

                        }
                    } else {
                        if (!bottomEnable) {
                            LogUtils.logd(logTag, "该广告位[" + worker.getPhysicalPosId() + "]未开始兜底池，不从兜底池查找可用广告");
                        }
                    }
                }
            } else {
                LogUtils.logi(logTag, logPrefix + " !isNormalMode, 不需要检查共享池比价");
            }
        }

        return bResult;
    }

    /**
     * The base implementation has no pair and returns null.
     */
    protected LoaderPair getBidPair() {
        return null;
    }

    /**
     * Zero-based position by identity. Returns -1 for an empty chain and the chain length when the
     * target is absent, e.g. 3 for a missing loader in a three-loader chain.
     */
    protected int getLoaderIndex(AdLoader target) {
        int index = -1;
        if (firstLoader == null) return index;
        AdLoader cursor = firstLoader;
        index = 0;
        while (null != cursor) {
            if (cursor == target) { break; }
            cursor = cursor.getNextLoader();
            ++index;
        }
        return index;
    }

    public int getLoaderCount() {
        AdLoader cursor = firstLoader;
        int count = 0;
        while (cursor != null) {
            cursor = cursor.getNextLoader();
            count++;
        }
        return count;
    }

    /**
     * Orders by ecpm, then getPriorityS, then getWeightL, with the higher-ranking loader greater.
     * A non-null loader beats null, two nulls give 0, and two non-null loaders never give 0: when
     * all three values are equal, it returns -1.
     */
    protected int compareLoaders(AdLoader alpha, AdLoader beta) {
        int result = -1;
        if (alpha == null || beta == null) {
            result = (alpha != null && beta == null) ? 1 : ((alpha == null && beta != null) ? -1 : 0);
        } else if (alpha.getEcpm() == beta.getEcpm()) {
            if (alpha.getPriorityS() == beta.getPriorityS()) {
                result = (alpha.getWeightL() > beta.getWeightL()) ? 1 : -1;
            } else {
                result = (alpha.getPriorityS() > beta.getPriorityS()) ? 1 : -1;
            }
        } else {
            result = (alpha.getEcpm() > beta.getEcpm()) ? 1 : -1;
        }
        return result;
    }

    /**
     * Among loaders that loaded successfully and have not transferred their show, picks the
     * highest ecpm, then priority, then weight. Comparisons are strict, so on a full tie the
     * earlier list entry stays. A null or empty list, or no eligible loader, gives null.
     */
    protected AdLoader pickBestLoader(List<AdLoader> list) {
        AdLoader best = null;
        if (null != list && 0 != list.size()) {
            for (AdLoader loader : list) {
                if (!loader.isHasTransferShow() && loader.loadSucceed) {
                    if (best == null
                            || best.getEcpm() < loader.getEcpm() //先比价格
                            || best.getEcpm() == loader.getEcpm() && //再比优先级
                            (best.getPriorityS() < loader.getPriorityS()
                                    || best.getPriorityS() == loader.getPriorityS() && //最后比权重
                                    best.getWeightL() < loader.getWeightL()))
                    {
                        best = loader;
                    }
                }

            }

        }
        return best;
    }

    /**
     * Mutates the input map by adding the key "EMPTY" with the average of the non-negative ecpm
     * values, then matches every key, including that one, to a waterfall segment via
     * AdSourceManager. Example: {A=2.0, B=-1.0, C=4.0} gives max 4.0 from C and average
     * (2.0+4.0)/2 = 3.0. B is negative, so it is matched with 4.0 and its segment records C as
     * maxEcpmSource.
     */
    protected void initEcpmSegments(Map<String, Double> bidOrTaEcpmMapIn, AdLoaderStratifyGroup targetGroup) {
        AdSourceManager.AdSourceState usedAdSourceState = null;
        Map<String, AdSourceManager.AdSourceState> strategySegmentsTemp = null;
        String key = "EMPTY";
        String sourceValue = key;
        double maxValue = 0.0;
        double avgEcpm = 0.0;
        // An empty map leaves strategySegments null and falls back to a default state with max
        // 0.0, average 0.0 and source "EMPTY".
        if (bidOrTaEcpmMapIn.size() > 0) {
            strategySegmentsTemp = new HashMap<String, AdSourceManager.AdSourceState>();
            int len = 0;
            double ecpmTotal = 0.0;
            for (Map.Entry<String, Double> entry : bidOrTaEcpmMapIn.entrySet()) {
                double ecpm = entry.getValue().doubleValue();
                if (ecpm < 0.0) {
                    continue;
                }
                len++;
                String keyTemp = entry.getKey();
                if (maxValue < ecpm) {
                    maxValue = ecpm;
                    sourceValue = keyTemp;
                }
                ecpmTotal = ecpmTotal + ecpm;
            }
            // The average stays 0.0 when all values are zero or negative, which also avoids
            // dividing by a zero count.
            if (ecpmTotal > 0) {
                avgEcpm = ecpmTotal / (double) len;
            }
            bidOrTaEcpmMapIn.put(key, avgEcpm);
            for (Map.Entry<String, Double> entry : bidOrTaEcpmMapIn.entrySet()) {
                String sourceKey = entry.getKey();
                String logKey = key.equals(sourceKey) ? "avg" : sourceKey;
                AdSourceManager.AdSourceState state = null;
                // Without a targetGroup no matching happens: every key maps to null and the
                // default state is used.
                if (null != targetGroup) {
                    double bidEcpmTarget = entry.getValue().doubleValue();
                    boolean bTemp = false;
                    if (bidEcpmTarget < 0) { //负值时取最大ecpm
                        bTemp = true;
                        bidEcpmTarget = maxValue;
                    }
                    LogUtils.logi(logTag, logPrefix + "开始生成自动策略ID[" + strategyId + "]," +
                            "[" + logKey + "]，bidEcpm：" + bidEcpmTarget + " " + "所属的瀑布流Ecpm分段");
                    state = AdSourceManager.matchEcpmSegment(strategyId, bidEcpmTarget, sourceKey);
                    // Any entry fills usedAdSourceState while it is still null, and the max-ecpm
                    // source's entry overwrites it, even with a null state.
                    if (usedAdSourceState == null || sourceKey.equals(sourceValue)) {
                        usedAdSourceState = state;
                    }

                    if (null == state) {
                        LogUtils.logw(logTag, logPrefix + "自动策略ID[" + strategyId + "],[" + logKey + "], bidEcpm：" + bidEcpmTarget + " 没有匹配到Ecpm分段");
                        // An unmatched value asks AdConfigManager to request the strategy for the
                        // target group's scene.
                        AdConfigManager.getInstance().requestStrategyForCode(targetGroup.getSceneId());
                    } else {
                        //有匹配的分段，填入
                        state.maxEcpm = maxValue;
                        state.avgEcpm = avgEcpm;
                        if (bTemp) { state.maxEcpmSource = sourceValue; }
                        LogUtils.logi(logTag, logPrefix + "自动策略ID[" + strategyId + "]," + "[" + logKey + "]," + " bidEcpm：" + bidEcpmTarget + " 匹配到瀑布流区段：" + state.describe());
                    }
                }

                strategySegmentsTemp.put(sourceKey, state);
            }
        }

        strategySegments = strategySegmentsTemp;

        //没有匹配的分段时用默认数据填充
        if (usedAdSourceState == null) {
            usedAdSourceState = AdSourceManager.AdSourceState.createDefault(strategyId, maxValue, avgEcpm, sourceValue);
        }
        // The chosen state is handed to the worker for adPosId.
        if (null != getWorker()) {
            getWorker().applyBidInfo(adPosId, usedAdSourceState);
        }
        // Every group from targetGroup onward shares the same map reference. fallbackResult is set
        // only on later groups that are AutoStrategyWaterfallLoader instances, because the type
        // check runs after moving to nextGroup.
        AdLoaderStratifyGroup targetTemp = targetGroup;
        while (null != targetTemp) {
            targetTemp.strategySegments = strategySegmentsTemp;
            targetTemp = targetTemp.nextGroup;
            if (targetTemp instanceof AutoStrategyWaterfallLoader) {
                AutoStrategyWaterfallLoader waterfallLoader = (AutoStrategyWaterfallLoader) targetTemp;
                waterfallLoader.fallbackResult = usedAdSourceState;
            }
        }
    }

}
