/*
 * Holds one process-wide set of ad settings and keeps it in step with the config server, the
 * on-disk ConfigCache and a bundled asset file. init() loads ad source IDs and the
 * productid-to-position map, then may fetch the remote map after a delay. requestGlobalConfig()
 * and requestAutoStrategy() fill the fields and ConfigCache through their callbacks.
 * shouldUploadSource() re-requests either one once its last fetch is more than 12 hours old.
 * Several static and instance getters read ConfigCache directly instead of these fields, so they
 * reflect the last saved bean. The two productid maps share one read-write lock, while the other
 * fields are plain and unsynchronized.
 */
package com.xm.ark.adcore.ad.loader.config;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ResourceUtils;
import com.xm.ark.adcore.ad.controller.AutoStrategyManager;
import com.xm.ark.adcore.ad.controller.GlobalConfigRequester;
import com.xm.ark.adcore.ad.controller.AdConfigRequester;
import com.xm.ark.adcore.ad.data.EcpmSegmentSet;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.AdShowIntervalInterceptor;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdSourceManager;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.GlobalConfigUpdateEvent;
import unnamed.AdSourceIdConfigManager;
import unnamed.AdStatisticsReporter;
import unnamed.AdFrequencyController;
import unnamed.TaskExecutor;
import unnamed.AsyncRunner;

/**
 * 物理位配置管理：实现全局广告配置
 * productid与物理位id的本地对应关系从xmiles_productid_to_sceneadid配置文件中读取。
 */
public class AdConfigManager {

    /**
     * 缓存过期时间：12小时
     */
    private static final long STRATEGY_EXPIRE_MILLIS = 12 * 60 * 60 * 1000;

    private static final long REFRESH_INTERVAL_MILLIS = 5 * 60 * 1000; // 5分钟

    /**
     * Static set of product codes that have already triggered a strategy refresh through
     * requestStrategyForCode. Entries are only added, so each code can trigger at most one refresh
     * for the life of the process.
     */
    private static final Set<String> requestedCodes = new HashSet<>();

    // region 成员变量
    private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();

    /**
     * 从配置服务器获取的productid与物理位id对应缓存
     */
    private final Map<String, String> remotePosIdMap = new HashMap<>();

    /**
     * 本地缓存的productid与物理位id对应配置文件内容缓存
     */
    private final Map<String, String> localPosIdMap = new HashMap<>();

    /**
     * Keyed by adType. applyGlobalConfig adds or replaces entries and never removes them, so types
     * from an older config stay until the same type arrives again.
     */
    private final Map<Integer, GlobalConfigBean.PositionAdTypeConfig> configMap = new HashMap<>();

    /**
     * Set only when applyGlobalConfig parses the global config value. It stays null until then,
     * and getWinPrice substitutes 1 in that case.
     */
    private BigDecimal winPrice;

    /**
     * Parsed together with winPrice. getLossPrice falls back to 1 while this is null.
     */
    private BigDecimal lossPrice;

    /**
     * 全局配置下发的项目id
     */
    private String projectId;

    /**
     * GDT广告源的bid类型，默认为1
     */
    private Integer bidType;

    /**
     * 上次拉取全局配置的时间，毫秒
     */
    private long lastRemoteFetchTime = -1L;

    /**
     * 上次拉取自动策略的时间
     */
    private long lastStrategyFetchTime = -1L;

    /**
     * 全量上传物源的物理位列表
     */
    public List<String> sourceRequestUploadMissPositions;

    /**
     * 物源上传比例
     */
    public int sourceRequestRate = 100;

    /**
     * bidding最大缓存个数
     */
    public int bidCacheLimit = 3;

    /**
     * 不使用共享池的物理位列表
     */
    private List<String> sharedPoolPositions;
    // endregion

    private boolean sharedPoolEnabled;
    /**
     * 全局配置否是请求成功
     */
    private final AtomicBoolean configLoaded = new AtomicBoolean(false);
    /**
     * True from the moment requestGlobalConfig starts until either of its callbacks runs.
     */
    private final AtomicBoolean configLoading = new AtomicBoolean(false);
    /**
     * Acts as the in-flight guard for requestAutoStrategy. compareAndSet lets only one strategy
     * request run at a time, and each callback clears the flag.
     */
    private final AtomicBoolean strategyLoading = new AtomicBoolean(false);

    /**
     * 是否强制开启Bidding
     */
    private boolean biddingForced;

    /**
     * The holder class is initialized only on the first call, which is when the instance gets
     * created.
     */
    public static AdConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 读取全局配置中的shareStatus
     *
     * @return 无配置时为false
     */
    public static boolean isAdFrequencyControlEnabled() {
        // Reads the cached bean on every call, so the result changes as soon as a new config is
        // saved, even before applyGlobalConfig touches the fields.
        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        boolean result = false;
        if (globalConfigBean != null && globalConfigBean.adFrequencyConfig != null) {
            result = globalConfigBean.adFrequencyConfig.shareStatus;
        }
        return result;
    }

    /**
     * 返回全局配置中的shareEcpm，无配置时为null
     */
    public static Double getFrequencyRatio() {
        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        Double result = null;
        if (globalConfigBean != null && globalConfigBean.adFrequencyConfig != null) {
            result = globalConfigBean.adFrequencyConfig.shareEcpm;
        }
        return result;
    }

    public boolean isSharedPoolEnabled() {
        return sharedPoolEnabled;
    }

    /**
     * Returns the mergeStatus flag from the cached frequency config, and false when there is no
     * cached bean or no frequency config.
     */
    public boolean isAutoStrategyEnabled() {
        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        boolean result = false;
        if (globalConfigBean != null && globalConfigBean.adFrequencyConfig != null) {
            result = globalConfigBean.adFrequencyConfig.mergeStatus;
        }
        return result;
    }

    /**
     * 是否配置接口正请求
     */
    public boolean isConfigLoading() {
        return configLoading.get();
    }

    /**
     * 读取assets目录下关于productid到物理位id的配置文件
     */
    private void loadProductIdsFromAssets() {
        // 从assets目录加载配置文件
        String productIdsStr = ResourceUtils.readAssets2String("xmiles_productid_to_sceneadid");
        // A null read leaves localPosIdMap unchanged. A parse failure does the same, because
        // productIds stays null.
        if (productIdsStr != null) {
            // 将JSON字符串转换为List<AdProdID2PosAdIDBean>
            List<AdProdID2PosAdIDBean> productIds = null;
            try {
                productIds = JSON.parseArray(productIdsStr, AdProdID2PosAdIDBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (productIds != null) {
                try {
                    cacheLock.writeLock().lock();
                    for (int i = 0; i < productIds.size(); i++) {
                        final AdProdID2PosAdIDBean productId = productIds.get(i);
                        // Duplicate productIDs in the file keep the last entry's positionId.
                        this.localPosIdMap.put(productId.productID, productId.positionId);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * 加载配置文件中的productid与物理位id对应关系
     */
    private void initProductIdMap() {
        // A non-empty map saved by an earlier successful remote request takes priority over the
        // asset file, and in that case the file is never read. The assets are parsed on a
        // background task, so lookups made right after init may find an empty map.
        final Map<String, String> cached = ConfigCache.getProductIdToSceneAdIds();
        if ((null != cached) && (!cached.isEmpty())) {
            localPosIdMap.putAll(cached);
            return;
        }
        // 无缓存时异步读取配置文件xmiles_productid_to_sceneadid
        TaskExecutor.execute(this::loadProductIdsFromAssets);
    }

    /**
     * 请求productid与物理位id对应关系
     */
    private void requestProductIdMap() {
        final StatisticsAdBean statisticsAdBean = new StatisticsAdBean();
        statisticsAdBean.setStartRequestTime(SystemClock.uptimeMillis());

        AdConfigRequester.getInstance(SceneAdSdk.getApplication()).requestProductIdMapping(
                new ResultCallback<List<AdProdID2PosAdIDBean>>() {
                    @Override
                    public void onSuccess(List<AdProdID2PosAdIDBean> response) {
                        // An empty response returns before any statistics report, and it leaves
                        // both maps as they were.
                        if (response.isEmpty()) {
                            return;
                        }
                        statisticsAdBean.setFinishRequestTime(SystemClock.uptimeMillis());
                        statisticsAdBean.setConfigResultCode(0);
                        AdStatisticsReporter.reportConfigRequest(statisticsAdBean);

                        try {
                            cacheLock.writeLock().lock();
                            for (int i = 0; i < response.size(); i++) {
                                final AdProdID2PosAdIDBean positionId = response.get(i);
                                // Entries are added without clearing first, so codes from earlier
                                // responses stay in remotePosIdMap.
                                remotePosIdMap.put(positionId.productID, positionId.positionId);
                            }
                            // Once remote data exists, the local map is dropped and the remote map
                            // is saved. On the next start, initProductIdMap loads that saved copy
                            // into localPosIdMap.
                            if (!remotePosIdMap.isEmpty()) {
                                localPosIdMap.clear();
                                ConfigCache.saveProductIdToSceneAdIds(remotePosIdMap);
                            }
                        } finally {
                            cacheLock.writeLock().unlock();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // A failure is reported with result code -1 and leaves both maps
                        // untouched.
                        statisticsAdBean.setConfigResultCode(-1);
                        statisticsAdBean.setFinishRequestTime(SystemClock.uptimeMillis());
                        AdStatisticsReporter.reportConfigRequest(statisticsAdBean);
                    }
                }
        );
    }

    /**
     * 获取GDT广告源的bid类型
     *
     * @return 未配置时为1
     */
    public int getBidType() {
        // bidType is loaded lazily from the GDT source config. If it is still missing after the
        // refresh, the caller gets 1 and the next call tries again.
        if (bidType == null) {
            refreshBidType();
        }
        return bidType == null ? 1 : bidType;
    }

    private static class SingletonHolder {
        private static final AdConfigManager INSTANCE = new AdConfigManager();
    }


    /**
     * 刷新计费方式
     */
    private void refreshBidType() {
        // Leaves bidType unchanged when no GDT config exists. Because of that, a value from an
        // earlier load survives a reload that drops the GDT source.
        final AdSourceIDConfig gdtConfig = AdSourceIdConfigManager.getInstance().getConfig("GDT");
        if (null != gdtConfig) {
            this.bidType = gdtConfig.bidType;
        }
    }

    /**
     * 检查远程拉取最近一次拉取的时间，过期则重新发起请求
     */
    private void checkStrategyExpiry() {
        // The timestamp uses three states. -1 means never requested and skips the check. 0 means
        // the last request failed and retries at once. A positive value is the elapsedRealtime of
        // the last success and expires after 12 hours. For example, a success at 5,000 ms
        // re-requests on the first check after 43,205,000 ms.
        if (this.lastStrategyFetchTime == 0
                || (this.lastStrategyFetchTime > 0
                && (SystemClock.elapsedRealtime() - this.lastStrategyFetchTime) > STRATEGY_EXPIRE_MILLIS)) {
            LogUtils.logi("xmscenesdk_AD_LOAD", "自动化策略缓存过期，重新发起请求");
            this.requestAutoStrategy();
        }
    }

    /**
     * 配置信息加载与转换
     */
    private void applyGlobalConfig(GlobalConfigBean globalConfigBean) {
        if (null != globalConfigBean) {

            // May be set to null when the bean has no list; shouldUploadSource null-checks it.
            this.sourceRequestUploadMissPositions = globalConfigBean.sourceRequestUploadMissPosition;

            // A missing rate means every request is uploaded.
            this.sourceRequestRate = globalConfigBean.sourceRequestRate == null
                    ? 100 : globalConfigBean.sourceRequestRate;

            if (globalConfigBean.adFrequencyConfig != null) {
                this.sharedPoolPositions = globalConfigBean.adFrequencyConfig.unusedSharePoolPositionList;
                // Both shared-pool fields keep their previous values when the bean has no
                // adFrequencyConfig.
                this.sharedPoolEnabled = globalConfigBean.adFrequencyConfig.clientBid;
            }

            try {
                // If either value fails to parse, the catch leaves it unchanged. When winPrice
                // parses but lossPrice does not, only winPrice is updated.
                this.winPrice = new BigDecimal(globalConfigBean.winPrice);
                this.lossPrice = new BigDecimal(globalConfigBean.lossPrice);
            } catch (Exception e) {
            }

            // 保存最新配置到缓存，设置广告源组件数据
            final String appSourceConfig = globalConfigBean.appSourceConfig;
            this.projectId = globalConfigBean.projectId;
            // The ad source config is saved before the reload so that
            // AdSourceIdConfigManager.reload() can pick it up. bidType is refreshed afterwards
            // from the reloaded GDT entry. Any exception from the source refresh is swallowed, and
            // it also skips the bidType refresh.
            if (!TextUtils.isEmpty(appSourceConfig)) {
                ConfigCache.saveAppSourceConfig(appSourceConfig);
                AdSourceIdConfigManager.reload();
                try {
                    AdSourceManager.getInstance().refreshAdSources();
                    refreshBidType();
                } catch (Exception e) {
                }
            }

            // 按广告类型缓存配置
            final List<GlobalConfigBean.PositionAdTypeConfig> configs = globalConfigBean.configs;
            if ((null != configs) && (!configs.isEmpty())) {
                // A later entry with the same adType replaces an earlier one.
                for (GlobalConfigBean.PositionAdTypeConfig positionAdTypeConfig : globalConfigBean.configs) {
                    this.configMap.put(positionAdTypeConfig.adType, positionAdTypeConfig);
                }
            }

            // 初始化广告展示间隔配置
            AdShowIntervalInterceptor.initConfig(globalConfigBean);
            // Taken as-is, including zero or negative values; getBidCacheLimit turns any value
            // below 1 into 3.
            this.bidCacheLimit = globalConfigBean.bidCacheLimit;
        } else {
            // Without any config, every position goes through the random draw, and the rate of 100
            // makes every draw pass.
            this.sourceRequestUploadMissPositions = new ArrayList<>();
            this.sourceRequestRate = 100;
        }
        // Posted in both branches. Subscribers can therefore receive a null bean when neither the
        // server nor the cache had a config.
        org.greenrobot.eventbus.EventBus.getDefault().post(new GlobalConfigUpdateEvent(globalConfigBean));
    }

    /**
     * 根据广告类型获取对应配置
     */
    public GlobalConfigBean.PositionAdTypeConfig getConfigByType(int adType) {
        // An unknown adType gets a freshly built default config on every call, and that default is
        // not stored in configMap.
        if (this.configMap.containsKey(adType)) {
            // 广告类型匹配
            return this.configMap.get(adType);
        }
        // 默认配置
        return GlobalConfigBean.PositionAdTypeConfig.createDefault();
    }

    /**
     * 判断物理位是否不使用共享池
     */
    public boolean isPosNotUsingSharedPool(String ourPosId) {
        if (TextUtils.isEmpty(ourPosId)) {
            return false;
        }

        if (this.sharedPoolPositions != null && this.sharedPoolPositions.size() > 0) {
            boolean notUsingSharedPool = this.sharedPoolPositions.contains(ourPosId);
            LogUtils.logd("xmscenesdk_AD_LOAD", "物理位[" + ourPosId + "]是否不使用共享池 = " + notUsingSharedPool);
            return notUsingSharedPool;
        }

        return false;
    }

    /**
     * 发起自动策略请求
     */
    public void requestAutoStrategy() {
        // Calls made while a request is in flight return without doing anything. That includes
        // calls from checkStrategyExpiry and requestStrategyForCode.
        if (this.strategyLoading.compareAndSet(false, true)) {
            LogUtils.logd("xmscenesdk_AD_LOAD", "开始请求自动策略-Ecpm分段");
            AutoStrategyManager.getInstance().requestAutoStrategyPb(new ResultCallback<EcpmSegmentSet>() {
                @Override
                public void onSuccess(EcpmSegmentSet ecpmSegmentSet) {
                    if (LogUtils.isLogEnable()) {
                        LogUtils.logd("xmscenesdk_AD_LOAD", "请求自动策略-Ecpm分段[成功]：" + ecpmSegmentSet.formatIds());
                    }
                    // The flag is cleared before the result is saved, so another request may start
                    // while the save is still running.
                    strategyLoading.set(false);
                    // 保存到缓存
                    ConfigCache.saveAutoStrategyConfig(ecpmSegmentSet);
                    // Starts the 12-hour expiry window that checkStrategyExpiry measures against.
                    lastStrategyFetchTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onFail(String errorMsg) {
                    LogUtils.logw("xmscenesdk_AD_LOAD", "请求自动策略-Ecpm分段[失败]：" + errorMsg);
                    strategyLoading.set(false);
                    // Setting 0 makes the next checkStrategyExpiry call retry right away.
                    lastStrategyFetchTime = 0;
                }
            });
        }

    }

    /**
     * 发起全局配置接口请求
     */
    public void requestGlobalConfig() {
        // Set without checking whether a request is already running, so overlapping calls each
        // send their own request.
        this.configLoading.set(true);

        GlobalConfigRequester.getInstance(SceneAdSdk.getApplication())
                .requestGlobalConfig(new ResultCallback<GlobalConfigBean>() {
                    @Override
                    public void onSuccess(GlobalConfigBean globalConfigBean) {
                        LogUtils.logd("xmscenesdk_AD_LOAD_cache", "成功获取线上全局配置");
                        // configLoaded stays true for the rest of the process once any request
                        // succeeds; later failures do not reset it.
                        configLoaded.set(true);
                        configLoading.set(false);

                        // Applied before the bean is saved to ConfigCache. The update event posted
                        // inside applyGlobalConfig therefore goes out before the save.
                        applyGlobalConfig(globalConfigBean);
                        // 保存到缓存
                        ConfigCache.saveGlobalConfig(globalConfigBean);
                        // 记录最新请求到的时间
                        lastRemoteFetchTime = SystemClock.elapsedRealtime();

                        // 设置频次控制参数
                        if (globalConfigBean.adFrequencyConfig != null) {
                            GlobalConfigBean.AdFrequencyConfig cfg = globalConfigBean.adFrequencyConfig;
                            // Frequency-control parameters are pushed only on a live success, not
                            // when the fallback path uses the cached bean.
                            AdFrequencyController.updateConfig(cfg.freqTime, cfg.freqAdIdCeil, cfg.fillSkipRate, cfg.fillAudience);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        configLoading.set(false);
                        // 从缓存获取（缓存没有的话为null）
                        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
                        // Falls back to the last saved bean. With no bean, applyGlobalConfig
                        // resets the upload defaults and posts a null event.
                        applyGlobalConfig(globalConfigBean);
                        // With 0, shouldUploadSource re-requests on any call made once
                        // elapsedRealtime passes 12 hours.
                        lastRemoteFetchTime = 0;
                    }
                });
    }

    /**
     * 用于标记 在当前应用中有广告位，正在使用自动策略，需要启用Bidding。
     * 这个只在当前应用运行中有效，下次重启还需要继续命中配置
     */
    public void markBiddingForced() {
        // Only held in memory, so it resets when the process restarts. It is never cleared while
        // the process runs.
        this.biddingForced = true;
    }

    /**
     * 判断物源是否需要进行上传，以及是否全量上传
     */
    public boolean shouldUploadSource(String ourPosId) {
        // 全局配置过期时重新请求
        if ((this.lastRemoteFetchTime >= 0)
                && (SystemClock.elapsedRealtime() - this.lastRemoteFetchTime) > STRATEGY_EXPIRE_MILLIS) {
            //更新配置接口
            this.requestGlobalConfig();
        }
        // 同时记得去检测自动化策略的时间
        this.checkStrategyExpiry();
        // 在列表中的物理位全量上传
        if ((null != this.sourceRequestUploadMissPositions)
                && (this.sourceRequestUploadMissPositions.contains(ourPosId))) {
            // Listed positions skip the random draw. shouldUploadSource has already run both
            // expiry checks, which may have started a global config or strategy request before
            // returning here.
            LogUtils.logd(AdStatisticsReporter.logTag, ourPosId + "：广告配置100%上传");
            return true;
        }

        // nextInt(99) yields 0 to 98. A rate of 30 uploads on draws 0..29, which is 30 of 99
        // outcomes. A rate of 100 always uploads, and a rate of 0 never does.
        final int randomValue = new Random().nextInt(99);
        System.out.println(randomValue);
        LogUtils.logd(AdStatisticsReporter.logTag, ourPosId + "，广告命中上传几率：" + sourceRequestRate);
        // 不在上传列表中的按随机百分比上传
        if (randomValue < sourceRequestRate) {
            LogUtils.logd(AdStatisticsReporter.logTag, ourPosId + "，广告命中上传几率");
            return true;
        }
        LogUtils.logd(AdStatisticsReporter.logTag, ourPosId + "，广告未命中上传几率");
        return false;
    }

    /**
     * 代码位匹配不到自动策略配置时，尝试刷新自动策略
     *
     * @param prodCode 代码位
     */
    public synchronized void requestStrategyForCode(String prodCode) {
        // "EMPTY" marks a code with no productCode, and it never triggers a refresh.
        if ("EMPTY".equals(prodCode)) {
            // 没有productCode的代码位，不请求
            return;
        }

        final Set<String> requestedCodes = AdConfigManager.requestedCodes;
        // A code that already triggered a refresh is skipped, even if that refresh failed.
        if (requestedCodes.contains(prodCode)) {
            return;
        }

        // Returning here leaves the code unrecorded, so it can trigger a refresh on a later call.
        if (strategyLoading.get()) {
            return;
        }

        // Without a network the code is not recorded, so it can trigger a refresh once
        // connectivity returns.
        if (!Machine.isNetworkOK(SceneAdSdk.getApplication())) {
            LogUtils.logd("xmscenesdk_AD_LOAD", "无网络，且代码位[" + prodCode + "]匹配不到自动策略配置,不刷新配置");
            return;
        }

        LogUtils.logw("xmscenesdk_AD_LOAD", "代码位[" + prodCode + "]匹配不到自动策略配置，尝试刷新自动策略接口");
        // The code is recorded before the request starts, which ensures at most one attempt per
        // code.
        requestedCodes.add(prodCode);

        this.requestAutoStrategy();
    }

    /**
     * 获取产品ID对应的广告ID
     *
     * @param prodId 外层传递的productid
     * @return 获取产品ID对应的广告ID，获取不到默认使用prodId
     */
    public String mapProductIdToPosId(String prodId) {
        try {
            cacheLock.readLock().lock();
            Map<String, String> productIdMap;
            productIdMap = this.localPosIdMap;

            // Any non-empty remote map replaces the local map for lookups, even if the local map
            // holds codes the remote one lacks.
            if (this.remotePosIdMap != null && !this.remotePosIdMap.isEmpty()) {
                // 最近请求到的线上productId与物理位id的对应关系
                productIdMap = this.remotePosIdMap;
            }

            if (productIdMap == null) {
                return prodId;
            }

            if (productIdMap.containsKey(prodId)) {
                final String mappedCode = productIdMap.get(prodId);
                // Example: with remote {"p1":"123","p2":""}, "p1" maps to "123", while "p2" and
                // the unknown "p3" both return themselves.
                return TextUtils.isEmpty(mappedCode) ? prodId : mappedCode;
            }

            return prodId;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    public BigDecimal getLossPrice() {
        if (lossPrice == null) {
            // Without a parsed value, 1 is stored and returned from then on, until a later config
            // parses successfully.
            lossPrice = BigDecimal.valueOf(1L);
        }
        return lossPrice;
    }

    public String getProjectId() {
        return projectId;
    }


    /**
     * Uses the same map choice as mapProductIdToPosId. It returns true for a known key even when
     * the mapped value is empty, which mapProductIdToPosId would treat as unmapped.
     */
    public boolean hasProductId(String prodID) {
        try {
            cacheLock.readLock().lock();
            Map<String, String> productIdMap;
            productIdMap = this.localPosIdMap;

            if (this.remotePosIdMap != null && !this.remotePosIdMap.isEmpty()) {
                // 最近请求到的线上productId与物理位id的对应关系
                productIdMap = this.remotePosIdMap;
            }

            if (productIdMap != null) {
                return productIdMap.containsKey(prodID);
            } else {
                return false;
            }
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded.get();
    }

    public BigDecimal getWinPrice() {
        if (winPrice == null) {
            winPrice = BigDecimal.valueOf(1L);
        }
        return winPrice;
    }

    /**
     * The source ID config is loaded before the productid map is set up. The remote map request
     * waits 3 seconds and runs only when the SDK parameters enable product IDs.
     */
    public void init() {
        // 加载广告源ID配置
        AdSourceIdConfigManager.load();
        // 初始化productid与物理位对应关系
        initProductIdMap();
        //延迟启动productid与物理位对应关系的请求
        if (SceneAdSdk.getSceneAdParams().isEnableProductId()) {
            AsyncRunner.runDelayed(this::requestProductIdMap, 3 * 1000L);
        }
    }

    public String getKsMediaId() {
        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        // Returns an empty string when no global config has been saved.
        return globalConfigBean != null ? globalConfigBean.ksMediaId : "";
    }

    public String getIp() {
        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        return globalConfigBean != null ? globalConfigBean.ip : "";
    }

    /**
     * 命中自动策略bidding强制标记，bidding开启
     */

    public boolean shouldForceBidding() {
        // The in-memory flag from markBiddingForced takes precedence over the config and logs on
        // every call.
        if (this.biddingForced) {
            LogUtils.logi(AdStatisticsReporter.logTag, "应用中有广告位在使用自动策略，强制全局开启Bidding填充放缓存");
            return true;
        }
        // Without a forced flag, the cached bidCacheStatus decides. A missing bean or missing
        // frequency config means false.
        final GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        if (globalConfigBean != null && globalConfigBean.adFrequencyConfig != null) {
            //返回bidCacheStatus
            return globalConfigBean.adFrequencyConfig.bidCacheStatus;
        } else {
            //返回false
            return false;
        }

    }

    public int getBidCacheLimit() {
        // Values below 1 fall back to 3. For example, 0 or -2 returns 3, while 5 returns 5.
        return bidCacheLimit < 1 ? 3 : bidCacheLimit;
    }

    private AdConfigManager() {
    }

}
