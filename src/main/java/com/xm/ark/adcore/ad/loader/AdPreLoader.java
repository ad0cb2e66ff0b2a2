/*
 * Preloads ads for the positions in a config fetched from the server, and refills cache pools on
 * request. requestPreLoadConfig fetches the config once. handlePreLoadConfig starts up to
 * adLoadQueueSize position loads, and each load's finish callback starts the next pending entry,
 * so no more than that many initial loads run at once. A set of keys guarded by a read/write lock
 * stops the same key from loading twice. The key is the virtual position id when one is set, else
 * the physical id, or a group's pool key. preLoadingConfigs tracks in-flight configs; when it
 * empties and autoFillCache is true, the high-ECPM pool filler starts, and separate one-shot
 * atomic flags guard that filler and the bottom-pool filler.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Application;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.controller.AdConfigRequester;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.PreLoadBean;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.core.bean.AdCacheBidParams;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 广告预加载操作入口
 */
public class AdPreLoader {
    private static final String LOG_TAG = "xmscenesdk_AD_LOAD_PRE_LOAD";
    /**
     * Keys of loads now in progress, shared by position preloads and group refills. It is a plain
     * HashSet, so every read and write goes through rwLock.
     */
    private final Set<String> preLoadingPositions = new HashSet<>();
    /**
     * Configs whose load has started but not yet reported back. Its emptiness decides when the
     * high-value pool fill may begin. Being copy-on-write, the callbacks can remove entries while
     * the logging lines call size() and toString().
     */
    private final List<PreLoadBean.AdConfigBean> preLoadingConfigs = new CopyOnWriteArrayList<>();
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Set once by fillHighPriorityPool and never cleared here, so the high-value filler is started
     * at most once per instance.
     */
    private final AtomicBoolean highPriorityFillStarted = new AtomicBoolean(false);
    /**
     * Cleared again only when the config fetch fails, which lets requestPreLoadConfig be retried
     * after a failure.
     */
    private final AtomicBoolean preLoadStarted = new AtomicBoolean(false);
    private final AtomicBoolean bottomFillStarted = new AtomicBoolean(false);

    /**
     * Defaults to 3 until handlePreLoadConfig overwrites it with the server's adLoadQueueSize. The
     * same value is also passed on as the high-ECPM filler's concurrency.
     */
    private int maxConcurrentRequests = 3;

    public static AdPreLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean isPreLoading(String positionId) {
        try {
            rwLock.readLock().lock();
            return preLoadingPositions.contains(positionId);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private void addLoadingPosition(String positionId) {
        rwLock.writeLock().lock();
        try {
            preLoadingPositions.add(positionId);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    private void removeLoadingPosition(String positionId) {
        rwLock.writeLock().lock();
        try {
            preLoadingPositions.remove(positionId);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 预加载列表中的第一个广告位
     */
    private void preLoadFirstConfig(final List<PreLoadBean.AdConfigBean> preLoadList, boolean autoFillCache) {
        if (!preLoadList.isEmpty()) {
            // Always takes the head, because preLoadPosition removes the entry it handles;
            // repeated calls therefore walk the pending list in order.
            PreLoadBean.AdConfigBean adConfigBean = preLoadList.get(0);
            preLoadPosition(preLoadList, adConfigBean, autoFillCache);
        }
    }

    private void preLoadPosition(final List<PreLoadBean.AdConfigBean> preLoadList,
            final PreLoadBean.AdConfigBean adConfigBean, final boolean autoFillCache) {
        final String physicalPositionId = adConfigBean.adPosId;
        final String virtualPositionId = adConfigBean.vAdPosId;
        final String adPositionId;
        // The virtual id, when present, is the key for dedup and cache lookups. For example,
        // adPosId "A" with an empty vAdPosId gives the key "A", while vAdPosId "V" gives "V". The
        // request itself is always built from the physical id.
        if (TextUtils.isEmpty(virtualPositionId)) {
            adPositionId = physicalPositionId;
        } else {
            adPositionId = virtualPositionId;
        }

        // A key already in the cache pool is dropped and the next entry is tried at once, so the
        // concurrency slot is not lost. Each run of consecutive skips adds one level of recursion.
        if (AdCachePool.getDefaultPool().hasMainLoaders(adPositionId)) {
            LogUtils.logi(LOG_TAG, "当前广告组在缓存池已有，忽略重复调用，物理广告位：" + physicalPositionId
                    + "，虚拟广告位：" + virtualPositionId);
            preLoadList.remove(adConfigBean);
            preLoadFirstConfig(preLoadList, autoFillCache);
            return;
        }

        if (isPreLoading(adPositionId)) {
            LogUtils.logi(LOG_TAG, "当前广告组正在预加载缓存中，忽略重复调用，物理广告位：" + physicalPositionId
                    + "，虚拟广告位：" + virtualPositionId);
            preLoadList.remove(adConfigBean);
            preLoadFirstConfig(preLoadList, autoFillCache);
            return;
        }

        // The key is marked before the load starts, so any further call for the same key during
        // the load is skipped by the check above.
        addLoadingPosition(adPositionId);
        SceneAdRequest adRequest = new SceneAdRequest(physicalPositionId);
        Application application = SceneAdSdk.getApplication();
        AdWorkerParams params = new AdWorkerParams();
        // Both outcomes run the same cleanup: free the key, drop the config from the in-flight
        // list, start the next pending entry from the same shared preLoadList, and re-check
        // whether the high-value fill can begin.
        EmptyAdListener listener = new EmptyAdListener() {
            @Override
            public void onAdFailed(String errorMsg) {
                super.onAdFailed(errorMsg);
                removeLoadingPosition(adPositionId);
                preLoadingConfigs.remove(adConfigBean);
                LogUtils.logi(LOG_TAG, "预加载结束，物理广告位：" + physicalPositionId
                        + "，虚拟广告位：" + virtualPositionId);
                LogUtils.logi(LOG_TAG, "正在加载的广告位，数量：" + preLoadingConfigs.size() + "，列表" + preLoadingConfigs.toString());
                // 失败时也继续预加载下一个广告位
                preLoadFirstConfig(preLoadList, autoFillCache);
                checkHighPriorityFill(autoFillCache);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                removeLoadingPosition(adPositionId);
                preLoadingConfigs.remove(adConfigBean);
                LogUtils.logi(LOG_TAG, "预加载结束，物理广告位：" + physicalPositionId
                        + "，虚拟广告位：" + virtualPositionId);
                LogUtils.logi(LOG_TAG, "正在加载的广告位，数量：" + preLoadingConfigs.size() + "，列表" + preLoadingConfigs.toString());
                preLoadFirstConfig(preLoadList, autoFillCache);
                checkHighPriorityFill(autoFillCache);
            }
        };

        AdWorker adWorker = new AdWorker(application, adRequest, params, listener);
        // Virtual positions load through loadWithPushCache; physical-only positions load through
        // loadPushCachePreload.
        if (!TextUtils.isEmpty(virtualPositionId)) {
            adWorker.loadWithPushCache();
        } else {
            adWorker.loadPushCachePreload();
        }

        // Moves the entry from the pending list to the in-flight list; the listener above removes
        // it from preLoadingConfigs once the load reports back.
        preLoadList.remove(adConfigBean);
        preLoadingConfigs.add(adConfigBean);

        LogUtils.logi(LOG_TAG, "开始预加载，物理广告位：" + physicalPositionId
                + "，虚拟广告位：" + virtualPositionId);
        LogUtils.logi(LOG_TAG, "正在加载的广告位，数量：" + preLoadingConfigs.size() + "，列表" + preLoadingConfigs.toString());
    }

    private void handlePreLoadConfig(PreLoadBean preLoadBean, boolean autoFillCache) {
        // Returns without clearing preLoadStarted, so later requestPreLoadConfig calls are still
        // refused after this early exit.
        if (!SceneAdSdk.isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 " + AdPreLoader.class.getCanonicalName() + ".preLoadAd");
            return;
        }
        maxConcurrentRequests = preLoadBean.adLoadQueueSize;
        LogUtils.logi(LOG_TAG, "下发的预加载广告允许同时请求数量，" + maxConcurrentRequests);
        List<PreLoadBean.AdConfigBean> preLoadList = preLoadBean.positionList;
        LogUtils.logi(LOG_TAG, "预加载下发的物理广告位 " + preLoadList.toString());
        if (preLoadList.isEmpty()) {
            LogUtils.logi(LOG_TAG, "预加载下发的物理广告位为空");
            // 预加载服务端下发广告为空时，此时也要执行后续填充逻辑
            checkHighPriorityFill(autoFillCache);
            return;
        }
        final int count;
        // Sets count to the smaller of the list size and the limit. For example, 5 positions with
        // a limit of 3 give 3 starts here, and the other 2 are started from the load callbacks.
        if (preLoadList.size() < maxConcurrentRequests) {
            count = preLoadList.size();
        } else {
            count = maxConcurrentRequests;
        }

        for (int i = 0; i < count; i++) {
            // One iteration can consume several entries when preLoadPosition skips cached or
            // already-loading keys, so the list may empty before count is reached.
            if (preLoadList.isEmpty()) {
                return;
            }
            PreLoadBean.AdConfigBean adConfigBean = preLoadList.get(0);
            preLoadPosition(preLoadList, adConfigBean, autoFillCache);
        }
    }

    private void fillHighPriorityPool() {
        // compareAndSet lets only the first caller start the filler, including a race between a
        // load callback and fillHighPriorityPoolNow.
        if (highPriorityFillStarted.compareAndSet(false, true)) {
            LogUtils.logi(LOG_TAG, "开始填充高价值广告池");
            HighEcpmPoolFiller.getInstance().startAutoFill(maxConcurrentRequests);
        }
    }

    private void checkHighPriorityFill(boolean autoFillCache) {
        // Covers three cases: auto mode with nothing in flight starts the fill; manual mode only
        // logs, leaving fillHighPriorityPoolNow to the caller; auto mode with loads still in
        // flight waits for a later callback.
        if (autoFillCache && preLoadingConfigs.isEmpty()) {
            // 下发的广告位全部预加载完毕后，才开始填充高价值广告池
            fillHighPriorityPool();
        } else if (!autoFillCache) {
            LogUtils.logd(LOG_TAG, "分离预加载广告和高价池广告的调用时机，请之后手动调用高价池广告预加载");
        } else {
            LogUtils.logd(LOG_TAG, "等待预加载广告还没处理完，再开始高价池广告");
        }
    }

    public boolean isHighPriorityPoolFilling() {
        return highPriorityFillStarted.get();
    }

    /**
     * 完成相关初始化操作之后，调用预加载
     */
    public void startPreLoad() {
        requestPreLoadConfig(true);
    }

    /**
     * 预加载广告接口
     *
     * @param autoFillCache true 为下发广告预加载完后自动填充高价值广告池
     *                      false 为仅仅预加载服务端下发广告，高价值广告池需手动填充
     */
    public void requestPreLoadConfig(final boolean autoFillCache) {
        // Only the first call fetches; onFail clears the flag so a later call can fetch again,
        // while success leaves it set.
        if (preLoadStarted.compareAndSet(false, true)) {
            AdConfigRequester.getInstance(SceneAdSdk.getApplication())
                    .fetchPreLoadConfig(new ResultCallback<PreLoadBean>() {
                        @Override
                        public void onSuccess(PreLoadBean response) {
                            handlePreLoadConfig(response, autoFillCache);
                        }

                        @Override
                        public void onFail(String msg) {
                            preLoadStarted.set(false);
                        }
                    });
        } else {
            LogUtils.logw(LOG_TAG, "已启动过预加载，请不要重复调用");
        }
    }

    /**
     * 手动开始填充高价值广告池
     */
    public void fillHighPriorityPoolNow() {
        fillHighPriorityPool();
    }

    /**
     * 自动填充兜底广告池
     */
    void fillBottomPool() {
        // Starts the bottom-pool manager at most once per instance.
        if (bottomFillStarted.compareAndSet(false, true)) {
            LogUtils.logi(LOG_TAG, "开始自动填充兜底广告池");
            BottomAdPoolManager.getInstance().start();
        }
    }

    void preLoadGroup(AdLoaderStratifyGroup adLoaderStratifyGroup) {
        // Group preloads always use the conditional strategy path of fillCacheWithGroup.
        fillCacheWithGroup(adLoaderStratifyGroup, true);
    }

    /**
     * When strategyFill is true, the group's scene config must allow auto-push on an empty cache
     * and every loader in the group must have been processed; with no config at all, the fill goes
     * ahead. When strategyFill is false, those checks are skipped.
     */
    void fillCacheWithGroup(AdLoaderStratifyGroup adLoaderStratifyGroup, final boolean strategyFill) {
        if (adLoaderStratifyGroup == null) {
            LogUtils.logw(LOG_TAG, "adLoaderStratifyGroup 参数为空，后续重新预加载逻辑自动跳过");
            return;
        }
        String sceneId = adLoaderStratifyGroup.getSceneId();
        final String poolKey = adLoaderStratifyGroup.poolKey;
        PositionConfigBean positionConfigBean;
        if (strategyFill) {
            String logTagWithPosId = LOG_TAG + "_" + poolKey;
            LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "非强制自动填充缓存池");
            positionConfigBean = ConfigCache.getPositionConfig(sceneId);
            if (positionConfigBean != null) {
                if (positionConfigBean.isCacheEmptyAutoPush()) {
                    LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "缓存池已空，设置缓存池空自动填充缓存池");
                    // 当前底层封装的加载器全部调用过了，才能执行自动填充缓存池请求逻辑
                    if (!adLoaderStratifyGroup.allAdLoaderParentHasProcess()) {
                        LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix
                                + "不执行自动填充缓存池，此AdLoaderStratifyGroup可能还有正在加载的广告没有放进去缓存池");
                        return;
                    }
                } else {
                    LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "缓存池已空，设置缓存池空禁止自动填充缓存池");
                    return;
                }
            } else {
                LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "广告位缓存规则无缓存");
            }
        } else {
            String logTagWithPosId = LOG_TAG + "_" + poolKey;
            LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "强制自动填充缓存池");
        }
        // Pool keys share the in-progress set with position keys, so a group refill and a position
        // preload with the same key cannot run together.
        if (isPreLoading(poolKey)) {
            String logTagWithPosId = LOG_TAG + "_" + poolKey;
            LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "当前广告组正在缓存中，忽略重复调用");
            return;
        }
        addLoadingPosition(poolKey);
        String logTagWithPosId = LOG_TAG + "_" + poolKey;
        LogUtils.logi(logTagWithPosId, adLoaderStratifyGroup.logPrefix + "开始自动填充缓存池");
        AdWorker adWorker = adLoaderStratifyGroup.getWorker();
        // A clone does the loading so that the wrapped listener, which frees poolKey on either
        // outcome, is attached to the clone and not to the group's own worker.
        AdWorker adWorkerClone = AdWorker.cloneFrom(adWorker);
        adWorkerClone.wrapListener(new EmptyAdListener() {

            @Override
            public void onAdFailed(String error) {
                super.onAdFailed(error);
                removeLoadingPosition(poolKey);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                removeLoadingPosition(poolKey);
            }
        });
        boolean sharedLoaderFlagSet = adWorker.isSharedLoaderFlagSet();
        // The worker's shared-loader flag and strategyFill together choose one of four load calls:
        // overflow or fill for shared loaders, and overflow-preload or plain preload otherwise.
        if (sharedLoaderFlagSet) {
            if (strategyFill) {
                adWorkerClone.loadWithOverflow();
            } else {
                adWorkerClone.loadWithFill();
            }
        } else {
            if (strategyFill) {
                adWorkerClone.loadOverflowPreload();
            } else {
                adWorkerClone.loadPreload();
            }
        }
    }

    /**
     * Runs only when the position config enables auto-bidding against a non-empty cache. The first
     * cached loader found becomes the reference, and a cloned worker then loads with that loader's
     * details.
     */
    void compareCacheEcpm(AdWorker preLoadAd) {
        if (preLoadAd == null) {
            return;
        }
        String positionId = preLoadAd.getPhysicalPosId();
        PositionConfigBean positionConfigBean = ConfigCache.getPositionConfig(positionId);
        if (positionConfigBean == null) {
            return;
        }
        if (!positionConfigBean.isCacheNotEmptyAutoBidding()) {
            return;
        }
        AdLoader firstLoader = null;
        // The plain pool is checked first, and a hit there is taken from it. Only on a miss is the
        // main loader of the default pool looked up, via peekMainLoader on the effective position
        // id.
        AdLoader sharedLoad = AdCachePool.getPlainPool().takeLoader(
                preLoadAd.getPositionTypeString(),
                preLoadAd.getPhysicalPosId(),
                preLoadAd.getVirtualPosId(),
                false);
        if (sharedLoad != null) {
            LogUtils.logd(LOG_TAG, "当前共享池有缓存代码位");
            firstLoader = sharedLoad;
        } else {
            LogUtils.logd(LOG_TAG, "当前共享池无缓存代码位");
            sharedLoad = AdCachePool.getDefaultPool().peekMainLoader(preLoadAd.getEffectivePosId());
            if (sharedLoad == null) {
                LogUtils.logd(LOG_TAG, "当前普通缓存池无缓存代码位");
            } else {
                LogUtils.logd(LOG_TAG, "当前普通缓存池有缓存代码位");
                firstLoader = sharedLoad;
            }
        }
        if (firstLoader == null) {
            return;
        }
        String logTagWithPosId = LOG_TAG + "_" + positionId;
        LogUtils.logi(logTagWithPosId,
                "当前缓存池序号第一广告源，adSource=" + firstLoader.getSource().getSourceType() + "，positionId="
                        + firstLoader.getPositionId() + "，ecpm=" + firstLoader.getEcpm());

        String logTag = LOG_TAG;
        AdWorker workerClone = AdWorker.cloneFrom(preLoadAd);

        // Carries the reference loader's placement id, source type, ECPM, priority and cache time;
        // the log below calls that ECPM the minimum to fill.
        AdCacheBidParams params = new AdCacheBidParams();
        params.setCachePlacementId(firstLoader.getPositionId());
        params.setCacheSourceId(firstLoader.getSource().getSourceType());
        params.setCachePlacementEcpm(firstLoader.getEcpm());
        params.setCachePlacementPriority(firstLoader.getStatisticsAdBean().getPriority());
        params.setCacheTime(firstLoader.getCacheTime());

        LogUtils.logd(logTag, "开始执行缓存比价，填充的最低Ecpm为：" + firstLoader.getEcpm());
        workerClone.loadWithCacheInfo(params);
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation makes that single creation thread-safe without locking.
         */
        private static final AdPreLoader INSTANCE = new AdPreLoader();
    }
}
