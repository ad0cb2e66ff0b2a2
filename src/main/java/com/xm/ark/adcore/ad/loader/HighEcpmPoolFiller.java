/*
 * Keeps the high-eCPM ad cache pool filled. It takes the pool config from ConfigCache, or from
 * AdConfigRequester when the cache is missing or no network fetch has succeeded in twelve hours,
 * falling back to the cache if that request fails. Success and error items are joined into a
 * pending list, which startAutoFill works through by starting up to poolCount items, with each
 * finished load starting the next pending one. An empty list hands control to
 * AdPreLoader.fillBottomPool. Each finished load schedules a per-type delayed refill, guarded by
 * the lock-protected preloadingTypes set and the delayedTypes set; isHighPoolEnabled separately
 * applies a per-type position blacklist from the global config.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.controller.AdConfigRequester;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean.ErrorPositionConfigItem;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean.HighEcpmPositionConfigItem;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean.SuccessPositionConfigItem;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean.PositionConfigItem;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.statistics.bean.ErrorStatisticsBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;

public final class HighEcpmPoolFiller {
    /**
     * Also used as the prefix of each loader's log tag, which becomes TAG plus "_" plus the pool
     * id.
     */
    private static final String TAG = "xmscenesdk_AD_HIGH_ECPM";
    /**
     * Set at the start of every config fetch, cached or forced. It is passed, with
     * lastCompleteTime, to every loadHighEcpm call.
     */
    private long fetchStartTime;
    /**
     * Updated whenever a fetch ends, whether from the network, from the cache after a failed
     * request, or from a cache hit.
     */
    private long lastCompleteTime;
    /**
     * Set only after a successful network fetch. It starts at 0, so the first needsConfigRefresh
     * call always reports the config as expired.
     */
    private long lastSuccessTime;
    /**
     * Queue of config items not yet started. startAutoFill replaces it as a whole; items are read
     * from index 0 and removed once they are started, skipped, or found already pooled.
     */
    private List<HighEcpmPositionConfigItem> pendingItems = new ArrayList<>();
    /**
     * 根据重试次数计算延迟重试时间（毫秒），使用对数曲线拟合
     */
    public static int calcRetryDelay(int retryCount) {
        // Shifts the count by 34 and scales it, then applies a log curve and converts seconds to
        // milliseconds. For count 0 the argument is about 19.09, ln is about 2.949, and the result
        // is about 30.73 s, or 30730 ms; count 1 gives about 32.8 s. The delay grows slowly with
        // each retry, and the int cast truncates the fraction.
        double now = (retryCount + 34) * 0.5615468709932208;
        return (int) ((71.45003445257866 * Math.log(now) - 179.9974132387273) * 1000.0);
    }
    /** 预加载中的广告类型（用于去重防重加载）  */
    private final Set<String> preloadingTypes = new HashSet<>();
    /**
     * 广告重试次数统计（Key=广告类型，Value=重试次数）
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    /** 处于延时重试状态中的广告类型（避免重复调度重试）  */
    private final Set<String> delayedTypes = Collections.synchronizedSet(new HashSet<>());
    /** 预加载类型的读写锁（保障preloadingTypes集合的线程安全）  */
    private final ReadWriteLock preloadLock = new ReentrantReadWriteLock();
    /** 静态内部类持有单例实例  */
    public static class SingletonHolder {
        /**
         * The holder idiom builds the instance the first time getInstance touches SingletonHolder,
         * and the JVM's class initialisation makes that creation happen once even across threads.
         */
        private static final HighEcpmPoolFiller instance = new HighEcpmPoolFiller();
    }

    /**
     * 获取广告池填充器单例实例
     * @return HighEcpmPoolFiller 全局唯一实例
     */
    public static HighEcpmPoolFiller getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 从配置中拉取广告池配置
     *
     * @param callback 结果回调接口，成功时返回广告池配置项列表，失败时返回错误信息
     */
    private void fetchPoolConfig(final ResultCallback<List<HighEcpmPositionConfigItem>> callback) {
        // 记录获取配置开始时间，用于后续耗时计算
        fetchStartTime = System.currentTimeMillis();

        // 从本地缓存中尝试获取广告位配置信息
        final HighEcpmPositionConfigBean cacheConfig = ConfigCache.getHighEcpmPositionConfig();

        // 判断是否需要重新拉取配置
        // 条件：超过12小时未刷新或缓存为空
        if (needsConfigRefresh(cacheConfig)) {
            // 获取 AdConfigRequester 单例实例
            final AdConfigRequester requester = AdConfigRequester.getInstance(SceneAdSdk.getApplication());
            // 获取广告配置请求结果
            requester.requestHighEcpmPositionConfig(new ResultCallback<HighEcpmPositionConfigBean>() {
                // 拉取成功
                @Override
                public void onSuccess(HighEcpmPositionConfigBean config) {
                    // 记录最后一次成功拉取配置的时间
                    lastSuccessTime = System.currentTimeMillis();
                    // 记录最后一次配置拉取完成的时间
                    lastCompleteTime = System.currentTimeMillis();

                    // The bottom pool manager gets the fresh config before the callback starts
                    // preloading, and the config is saved to the cache only after the callback
                    // returns.
                    BottomAdPoolManager manager = BottomAdPoolManager.getInstance();
                    manager.updateConfig(config);

                    // 收集所有广告配置，并通过回调返回结果
                    callback.onSuccess(collectPoolItems(config));
                    // 缓存广告配置
                    ConfigCache.saveHighEcpmPositionConfig(config);
                }

                // 拉取失败
                @Override
                public void onFail(String errorMessage) {
                    // 记录最后一次配置拉取完成的时间
                    lastCompleteTime = System.currentTimeMillis();
                    // 创建错误统计对象
                    ErrorStatisticsBean error = new ErrorStatisticsBean();
                    // 设置引发错误的行为类型
                    error.action = "获取高价值广告池配置";
                    // 设置错误的描述信息
                    error.message = errorMessage;
                    // 上报错误信息
                    AdStatisticsReporter.reportNewError(error);

                    // 判断缓存中是否存在广告配置
                    if (cacheConfig != null) {
                        // When the request fails but a cache exists, callers see a normal success
                        // built from the stale cache. lastSuccessTime is left unchanged, so the
                        // next fetch tries the network again.
                        BottomAdPoolManager manager = BottomAdPoolManager.getInstance();
                        manager.updateConfig(cacheConfig);
                        // 使用缓存中的广告配置
                        callback.onSuccess(collectPoolItems(cacheConfig));
                    } else {
                        // Callers see a failure only when the request failed and no cached config
                        // exists.
                        callback.onFail(errorMessage);
                    }
                }
            });
        } else {
            // 记录最后一次配置拉取完成的时间
            lastCompleteTime = System.currentTimeMillis();

            // Cache-hit path: no request is made and lastSuccessTime stays as it was, so the
            // twelve-hour window keeps counting from the last real fetch.
            BottomAdPoolManager manager = BottomAdPoolManager.getInstance();
            manager.updateConfig(cacheConfig);
            // 使用缓存中的广告配置
            callback.onSuccess(collectPoolItems(cacheConfig));
        }
    }

    /**
     * 根据配置填充广告池
     *
     * @param poolCount 需要填充的广告池大小
     */
    private void fillPoolFromConfig(int poolCount) {
        // With nothing pending, the bottom pool is filled at once instead.
        if (pendingItems == null || pendingItems.isEmpty()) {
            LogUtils.logi(TAG, "自动填充高价值广告池为空");
            AdPreLoader.getInstance().fillBottomPool();
            return;
        }

        // 剔除已填充的广告配置
        List<HighEcpmPositionConfigItem> removeList = new ArrayList<>();
        // Types that already hold a loader in the high-eCPM pool are collected first and removed
        // after the loop. Removing them inside the for-each would throw
        // ConcurrentModificationException.
        for (HighEcpmPositionConfigItem configItem : pendingItems) {
            String adPositionType = String.valueOf(configItem.getAdPositionType());
            if (AdCachePool.getHighEcpmPool().hasHighEcpmLoader(adPositionType)) {
                removeList.add(configItem);
            }
        }

        // 移除已填充的类型
        pendingItems.removeAll(removeList);
        // 没有需要填充的配置了，直接填充底部缓存池的内容
        if (pendingItems.isEmpty()) {
            LogUtils.logi(TAG, "高价值广告池为空");
            AdPreLoader.getInstance().fillBottomPool();
            return;
        }

        // 最大填充个数（不能超过待填充配置的个数）
        if (pendingItems.size() < poolCount) {
            // Clamps the start count. For example, 5 pending items with poolCount 8 starts only 5.
            poolCount = pendingItems.size();
        }

        // Each pass reads index 0 because preloadPoolItem removes the item it handles. Items
        // started here load side by side, and each completion pulls a further item through
        // fillNextItem.
        for (int i = 0; i < poolCount; i++) {
            // A skipped item makes preloadPoolItem remove it and recurse through fillNextItem,
            // which can drain several items in one pass. This check stops the loop before
            // poolCount when the list runs out.
            if (pendingItems.isEmpty()) {
                break;
            }
            // 这里拿到第一个数据
            HighEcpmPositionConfigItem adPoolItem = pendingItems.get(0);
            preloadPoolItem(adPoolItem);
        }
    }

    /**
     * 延迟重试广告填充
     *
     * @param adType 广告类型标识（用于获取重试次数和去重控制）
     */
    private void scheduleDelayedFill(final String adType) {
        // 重试之前再判断一次池子里还有没有广告
        if (AdCachePool.getHighEcpmPool().hasHighEcpmLoader(adType)) {
            // If the type already has a pooled loader, no refill is scheduled.
            return;
        }

        // 防止重复触发延时重试
        if (delayedTypes.contains(adType)) {
            // At most one pending delayed refill per type; delayedTypes is synchronized because
            // the delayed runnable removes from it.
            LogUtils.logw(TAG, "填充高价值广告池 "+ adType +", 已在延时重试中，本次不需要触发重试");
            return;
        }

        // Makes sure the type has a count, storing 0 when the key is absent or maps to null.
        if (retryCounts.containsKey(adType)) {
            Integer orDefault = retryCounts.get(adType);
            if (orDefault == null) {
                retryCounts.put(adType, 0);
            }
        } else {
            retryCounts.put(adType, 0);
        }
        Integer retryCount = getRetryCount(adType);
        // The delay comes from the current count, so the first refill for a type waits about 30.7
        // s.
        int delayTime = calcRetryDelay(retryCount);

        LogUtils.logi(TAG, "开始准备延迟自动填充高价值广告池，高价值类型：" + adType + "，延迟时间：" + delayTime);

        // 启动延迟重试
        AsyncRunner.runDelayed(() -> {
            // The marker is cleared before the pool check so a later load of this type can
            // schedule its own refill.
            delayedTypes.remove(adType);
            // 重试之前再判断一次池子里还有没有广告
            if (AdCachePool.getHighEcpmPool().hasHighEcpmLoader(adType)) {
                return;
            }

            // 执行重试，并更新重试次数
            setRetryCount(adType, retryCount + 1);
            // The count is raised before the refill so the next scheduling waits longer. In this
            // class the count only ever increases; fillPoolByType can still refuse to run, and
            // then no further load or retry follows.
            fillPoolByType(adType);
        }, delayTime);
        // Marked after runDelayed returns; the runnable itself clears the marker when it fires.
        delayedTypes.add(adType);
    }

    /**
     * 获取当前广告类型的重试次数
     * @param adType 广告类型标识（作为重试次数的Key）
     * @return int 重试次数（默认0）
     */
    private int getRetryCount(String adType) {
        // Stores 0 first when the key is absent or maps to null, so unboxing the returned value
        // cannot meet null.
        if (retryCounts.containsKey(adType)) {
            Integer orDefault = retryCounts.get(adType);
            if (orDefault == null) {
                retryCounts.put(adType, 0);
            }
        } else {
            retryCounts.put(adType, 0);
        }
        return retryCounts.get(adType);
    }

    /**
     * 更新广告类型的重试次数
     * @param adType 广告类型标识
     * @param count 新的重试次数
     */
    private void setRetryCount(String adType, int count) {
        retryCounts.put(adType, count);
    }

    /**
     * Keeps the load chain going. It is called after every load outcome and every skipped item,
     * and starts the head of the list, or fills the bottom pool once the list is empty.
     */
    private void fillNextItem() {
        if (!pendingItems.isEmpty()) {
            HighEcpmPositionConfigItem adPoolItem1 = pendingItems.get(0);
            preloadPoolItem(adPoolItem1);
        } else {
            LogUtils.logd(TAG, "填充高价值缓存池完成");
            AdPreLoader.getInstance().fillBottomPool();
        }
    }

    /**
     * 加载指定高价值广告类型的所有广告位
     *
     * @param item 高价值广告池类型
     */
    private void preloadPoolItem(HighEcpmPositionConfigItem item) {
        // This string form of the position type is the key for preloadingTypes, delayedTypes,
        // retryCounts and the pool's hasHighEcpmLoader check.
        String positionTypeId = String.valueOf(item.getAdPositionType());
        String poolId = item.getAdPoolId();

        // 检查当前类型是否正在预加载（防止重复调用）
        if (isPreloading(positionTypeId)) {
            LogUtils.logi(TAG, "当前高价值类型正在预加载缓存中，忽略重复调用，高价值类型："
                    + positionTypeId + "，ID：" + poolId);
            // A type already loading is dropped from the queue rather than waited on, and the
            // chain moves straight to the next item.
            pendingItems.remove(item);
            // 更新填充下一个数据
            fillNextItem();
            return;
        }

        final SceneAdRequest adRequest = new SceneAdRequest(poolId);
        final AdWorkerParams adWorkerParams = new AdWorkerParams();
        // Both outcomes advance the chain before releasing this type's preloading marker, then may
        // schedule a delayed refill.
        AdWorker loader = new AdWorker(SceneAdSdk.getApplication(), adRequest, adWorkerParams, new EmptyAdListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.logi(TAG, "预加载结束，高价值类型：" + positionTypeId + "，ID：" + poolId);
                // 更新填充下一个数据
                fillNextItem();
                // 移除去重标识（当前类型预加载结束）
                removePreloading(positionTypeId);

                // 成功填充广告后，延时后再重新填充
                scheduleDelayedFill(positionTypeId);
            }

            @Override
            public void onAdFailed(String errorInfo) {
                LogUtils.logw(TAG, "预加载结束，高价值类型：" + positionTypeId + "，ID：" + poolId);
                // 更新填充下一个数据
                fillNextItem();
                // 移除去重标识（当前广告加载失败，也需要释放）
                removePreloading(positionTypeId);

                // 检查失败的这个类型，有没有配置过广告，如果配置了，那么就进行一次延时重试
                ArrayList<PositionConfigItem> adConfigList = item.getAdConfig();
                ArrayList<PositionConfigItem> bidConfigList = item.getBidConfigs();
                // After a failure a delayed retry is scheduled only if the item carries normal or
                // bidding ad configs. An item with both lists null or empty gets no retry.
                boolean hasConfigData = (adConfigList != null && !adConfigList.isEmpty()) ||
                        (bidConfigList != null && !bidConfigList.isEmpty());
                if (hasConfigData) {
                    // 根据当前类型记录的重试次数，获取指定的重试参数，开始延时重试
                    scheduleDelayedFill(positionTypeId);
                }
            }
        });
        LogUtils.logi(TAG, "开始预加载，高价值类型：" + positionTypeId + "，ID：" + poolId);
        loader.setLogTag(TAG + "_" + poolId);
        // The load starts before the item is removed and the type is marked as preloading.
        loader.loadHighEcpm(item, fetchStartTime, lastCompleteTime);
        // 从待填充列表中移除
        pendingItems.remove(item);
        // 标记当前类型开始预加载
        markPreloading(positionTypeId);
    }

    /**
     * 单独加载一个高价值广告池中的广告
     *
     * @param item 高价值广告池单个数据
     */
    private void preloadSingleItem(HighEcpmPositionConfigItem item) {
        // Loads one type outside the queue, for fillPoolByType and refreshAndFill. It does not
        // read or change pendingItems and does not chain to the next item.
        String positionTypeId = String.valueOf(item.getAdPositionType());
        String poolId = item.getAdPoolId();
        final SceneAdRequest adRequest = new SceneAdRequest(poolId);

        // 检查当前类型是否正在预加载（防止重复调用）
        if (isPreloading(positionTypeId)) {
            LogUtils.logi(TAG, "当前高价值类型正在预加载缓存中，忽略重复调用，高价值类型："
                    + positionTypeId + "，ID：" + poolId);
            // Unlike preloadPoolItem, a type that is already loading is skipped here with nothing
            // removed or advanced.
            return;
        }

        // No AdWorkerParams object is given here, unlike the queued path.
        AdWorker loader = new AdWorker(SceneAdSdk.getApplication(), adRequest, null, new EmptyAdListener() {

            @Override
            public void onAdLoaded() {
                LogUtils.logi(TAG, "预加载结束，高价值广告池：" + poolId);
                // 移除去重标识
                removePreloading(positionTypeId);

                // 成功填充广告后，延时后再重新填充
                scheduleDelayedFill(positionTypeId);
            }

            // A failed load here always schedules a delayed refill, whatever ad configs the item
            // has.
            @Override
            public void onAdFailed(String errorInfo) {
                LogUtils.logi(TAG, "预加载结束，高价值广告池：" + poolId);
                // 移除去重标识
                removePreloading(positionTypeId);

                // 加载失败也延后重新填充
                scheduleDelayedFill(positionTypeId);
            }

        });
        LogUtils.logi(TAG, "开始预加载，高价值广告池：" + poolId);
        loader.loadHighEcpm(item, fetchStartTime, lastCompleteTime);
        // 标记当前类型开始预加载
        markPreloading(positionTypeId);
    }

    // ====================== 预加载方法（线程安全操作） ======================
    /**
     * 移除预加载类型（线程安全）
     * @param positionTypeId 要移除的广告类型
     */
    private void removePreloading(String positionTypeId) {
        // preloadingTypes is a plain HashSet reached from load callbacks, so every change takes
        // the write lock.
        preloadLock.writeLock().lock();
        try {
            preloadingTypes.remove(positionTypeId);
        } finally {
            preloadLock.writeLock().unlock();
        }
    }

    /**
     * 标记类型开始预加载（线程安全）
     * @param positionTypeId 要标记的广告类型
     */
    private void markPreloading(String positionTypeId) {
        preloadLock.writeLock().lock();
        try {
            preloadingTypes.add(positionTypeId);
        } finally {
            preloadLock.writeLock().unlock();
        }
    }

    /**
     * 启动自动填充广告池（入口方法）
     *
     * @param poolCount 需要填充的广告池大小
     */
    public void startAutoFill(final int poolCount) {
        LogUtils.logi(TAG, "开始自动填充高价值广告池");
        fetchPoolConfig(new ResultCallback<List<HighEcpmPositionConfigItem>>() {
            @Override
            public void onSuccess(List<HighEcpmPositionConfigItem> configItemList) {
                // Replaces the queue. A chain still running from an earlier call keeps reading the
                // field and so continues on the new list.
                pendingItems = configItemList;
                fillPoolFromConfig(poolCount);
            }

            @Override
            public void onFail(String error) {
                // A config failure is only logged; the bottom pool is not filled on this path.
                LogUtils.logi(TAG, "开始自动填充高价值广告池：" + error);
            }
        });
    }

    /**
     * 根据广告类型填充对应广告池
     *
     * @param adType 广告类型标识
     */
    public void fillPoolByType(String adType) {
        // 检查下高价值是否开始了广告池的填充
        AdPreLoader instance = AdPreLoader.getInstance();
        // Refuses to load until AdPreLoader reports that high-priority pool filling has started.
        // Delayed retries also come through here, so they stop while this returns false.
        if (!instance.isHighPriorityPoolFilling()) {
            LogUtils.logw(TAG, "高价池还未开始填充，暂不单独填充该类型：" + adType + ", 请检查是否使用了高价池填充时机分离的功能");
            return;
        }

        LogUtils.logi(TAG, "开始自动填充高价值广告池，高价值类型：" + adType);
        fetchPoolConfig(new ResultCallback<List<HighEcpmPositionConfigItem>>() {
            @Override
            public void onSuccess(List<HighEcpmPositionConfigItem> configItemList) {
                if (configItemList == null || configItemList.isEmpty()) {
                    LogUtils.logi(TAG, "开始自动填充高价值广告池，高价值类型："
                            + adType + " 下发数据为空");
                    return;
                }
                // 遍历配置列表找到目标类型
                for (HighEcpmPositionConfigItem item : configItemList) {
                    // Compares adType with the decimal string of each item's int type; the first
                    // match is loaded and the rest are ignored.
                    if (adType.equals(String.valueOf(item.getAdPositionType()))) {
                        preloadSingleItem(item);
                        return;
                    }
                }
                // Reached when no item in the config has the requested type.
                LogUtils.logi(TAG, "开始自动填充高价值广告池，高价值类型："
                        + adType + " 下发数据为空");
            }

            @Override
            public void onFail(String error) {
                LogUtils.logi(TAG, "自动填充高价值广告池，发生异常：" + error);
            }
        });
    }

    // ====================== 配置刷新与过滤核心逻辑 ======================
    /**
     * 判断是否需要刷新高价值广告配置
     * @param config 缓存的配置对象
     * @return boolean true表示需要刷新，false表示使用缓存
     */
    public boolean needsConfigRefresh(HighEcpmPositionConfigBean config) {
        // 刷新条件：1.超过12小时未刷新 2.缓存为空
        boolean expired = System.currentTimeMillis() - lastSuccessTime > 12 * 60 * 60 * 1000L;
        // 12*60*60*1000 is 43,200,000 ms. With lastSuccessTime still 0, or with a null config,
        // this is always true.
        return expired || config == null;
    }

    /** 判断指定广告位是否启用高价值缓存池（核心过滤方法）  */
    public boolean isHighPoolEnabled(String positionId, PositionConfigBean positionBean) {
        // 实现过滤逻辑：
        // 1.获取全局配置，判断是否有高价值过滤配置
        // 2.遍历全局配置中的黑名单，判断当前广告位id是否存在于黑名单中，存在，表示不使用高价值池，否则使用高价值池
        // 该逻辑用于实现特定广告位禁用高价值池的功能
        // 获取本地缓存的全局配置信息
        GlobalConfigBean globalConfig = ConfigCache.getGlobalConfig();
        // A null position bean or a missing global config falls through to the final return true.
        if (positionBean != null && globalConfig != null) {
            List<GlobalConfigBean.PoolConfig> highPoolConfigList = globalConfig.highPoolConfigList;
            // 当当前广告位过滤配置列表为空时，使用当前广告位的高价值池
            if (highPoolConfigList == null || highPoolConfigList.size() == 0) {
                LogUtils.logw(TAG, "全局配置没有高价池过滤配置，默认开启高价池");
                return true;
            }
            // Debug模式下，打印全局缓存中的黑名单
            if (SceneAdSdk.isDebug()) {
                // 当前高价值池过滤配置为：
                // 类型【10】:baseId1, baseId2, ...
                // 类型【20】:baseId3, baseId4, ...
                StringBuilder repeatIds = new StringBuilder();
                // The debug log lists each type followed by its blacklisted position ids, with
                // sections separated by "=======".
                repeatIds.append("当前高价池过滤配置为：");
                for (GlobalConfigBean.PoolConfig poolConfig : globalConfig.highPoolConfigList) {
                    repeatIds.append("类型【");
                    repeatIds.append(poolConfig.adType);
                    repeatIds.append("】:");

                    List<String> positionIds = poolConfig.positionIds;
                    if (positionIds != null) {
                        for (String pid : positionIds) {
                            repeatIds.append(pid);
                            repeatIds.append(", ");
                        }
                    }
                    repeatIds.append("=======");
                }
                LogUtils.logd(TAG, repeatIds.toString());
            }

            // 获取当前广告位的类型
            int adPositionType = positionBean.getAdPositionType();
            // The first PoolConfig whose adType matches decides the result; later entries with the
            // same type are never read.
            for (GlobalConfigBean.PoolConfig poolConfig : globalConfig.highPoolConfigList) {
                // 获取当前广告类型的配置
                if (adPositionType == poolConfig.adType) {
                    // 如果当前这个类型没有配置广告位，则默认启用高价值池
                    if (poolConfig.positionIds == null || poolConfig.positionIds.isEmpty()) {
                        LogUtils.logd(TAG, "当前广告类型：" + adPositionType + ", 没有配置广告位过滤规则，视为使用高价池");
                        return true;
                    } else {
                        // 黑名单模式，当前广告位没有配置在黑名单中，表示使用高价池
                        boolean enabled = !poolConfig.positionIds.contains(positionId);

                        LogUtils.logd(TAG, "检查当前广告位：" + positionId
                                + ", 类型：" + adPositionType
                                + ", 是否启用高价池: " + enabled);
                        return enabled;
                    }
                }
            }
            // 走到这里，表示当前广告类型没有配置在任何一个类型配置中，默认启用高价池
            LogUtils.logd(TAG, "当前广告类型：" + adPositionType + ", 没有配置广告位过滤规则，视为使用高价池");
            // A type with no matching PoolConfig is allowed by default.
            return true;
        }
        LogUtils.logw(TAG, "全局配置没有高价池过滤配置，默认开启高价池");
        return true;
    }

    // ====================== 配置拉取核心逻辑 ======================
    /**
     * 刷新并自动填充指定类型广告池
     * @param positionType 要刷新的广告位类型
     */
    public void refreshAndFill(final String positionType) {
        // Matches a single type as fillPoolByType does, but always requests config from the
        // network and skips the isHighPriorityPoolFilling check.
        LogUtils.logi(TAG, "开始 《刷新》 并自动填充高价值广告池，高价值类型：" + positionType);
        // 强制刷新配置并填充池子
        forceRefreshConfig(new ResultCallback<List<HighEcpmPositionConfigItem>>() {
            @Override
            public void onSuccess(List<HighEcpmPositionConfigItem> configItemList) {
                if (configItemList == null || configItemList.isEmpty()) {
                    LogUtils.logi(TAG, "开始自动填充高价值广告池，高价值类型："
                            + positionType + " 下发数据为空");
                    return;
                }
                // 遍历配置列表找到目标类型
                for (HighEcpmPositionConfigItem item : configItemList) {
                    if (positionType.equals(String.valueOf(item.getAdPositionType()))) {
                        preloadSingleItem(item);
                        return;
                    }
                }
                LogUtils.logi(TAG, "开始自动填充高价值广告池，高价值类型："
                        + positionType + " 下发数据为空");
            }

            @Override
            public void onFail(String error) {
                LogUtils.logi(TAG, "自动填充高价值广告池，发生异常：" + error);
            }
        });
    }

    /**
     * 强制刷新高价值广告池配置（忽略缓存有效期）
     * @param callback 结果回调接口
     */
    public void forceRefreshConfig(final ResultCallback<List<HighEcpmPositionConfigItem>> callback) {
        // 记录获取配置开始时间，用于后续耗时计算
        fetchStartTime = System.currentTimeMillis();

        // 从本地缓存中尝试获取广告位配置信息
        final HighEcpmPositionConfigBean cacheConfig = ConfigCache.getHighEcpmPositionConfig();

        // 获取 AdConfigRequester 单例实例
        final AdConfigRequester requester = AdConfigRequester.getInstance(SceneAdSdk.getApplication());
        // 获取广告配置请求结果
        requester.requestHighEcpmPositionConfig(new ResultCallback<HighEcpmPositionConfigBean>() {
            // 拉取成功
            @Override
            public void onSuccess(HighEcpmPositionConfigBean config) {
                // 记录最后一次成功拉取配置的时间
                lastSuccessTime = System.currentTimeMillis();
                // 记录最后一次配置拉取完成的时间
                lastCompleteTime = System.currentTimeMillis();

                // Same order as the cached path: update the bottom pool, hand items to the
                // callback, then save the config.
                BottomAdPoolManager manager = BottomAdPoolManager.getInstance();
                manager.updateConfig(config);

                // 收集所有广告配置，并通过回调返回结果
                callback.onSuccess(collectPoolItems(config));
                // 缓存广告配置
                ConfigCache.saveHighEcpmPositionConfig(config);
            }

            // 拉取失败
            @Override
            public void onFail(String errorMessage) {
                // 记录最后一次配置拉取完成的时间
                lastCompleteTime = System.currentTimeMillis();
                // 创建错误统计对象
                ErrorStatisticsBean error = new ErrorStatisticsBean();
                // 设置引发错误的行为类型
                error.action = "获取高价值广告池配置";
                // 设置错误的描述信息
                error.message = errorMessage;
                // 上报错误信息
                AdStatisticsReporter.reportNewError(error);

                // 判断缓存中是否存在广告配置
                if (cacheConfig != null) {
                    // As in the cached path, a failed request with a cache still reports success
                    // using the old config, and lastSuccessTime stays unchanged.
                    LogUtils.logi(TAG, " 《强制刷新》 高价值广告池，失败，使用上一次的缓存，回调成功");
                    BottomAdPoolManager manager = BottomAdPoolManager.getInstance();
                    manager.updateConfig(cacheConfig);
                    // 使用缓存中的广告配置
                    callback.onSuccess(collectPoolItems(cacheConfig));
                } else {
                    LogUtils.logi(TAG, " 《强制刷新》 高价值广告池，失败，也没有可供使用的缓存，回调失败！");
                    callback.onFail(errorMessage);
                }
            }
        });
    }

    /**
     * 集合所有广告位配置后返回
     *
     * @param config 配置的广告列表信息
     */
    private List<HighEcpmPositionConfigItem> collectPoolItems(HighEcpmPositionConfigBean config) {
        // Success items come before error items, so queued preloading starts the success types
        // first. A config with both lists null or empty gives an empty list, which leads straight
        // to bottom-pool filling.
        List<HighEcpmPositionConfigItem> result = new ArrayList<>();
        List<SuccessPositionConfigItem> successItems = config.successConfigs;
        if (successItems != null && !successItems.isEmpty()) {
            result.addAll(successItems);
        }
        List<ErrorPositionConfigItem> errorItems = config.errorConfigs;
        if (errorItems != null && !errorItems.isEmpty()) {
            result.addAll(errorItems);
        }
        return result;
    }

    /**
     * 检查指定类型是否正在预加载（线程安全）
     * @param positionTypeId 广告类型
     * @return boolean true表示正在预加载，false表示未预加载
     */
    private boolean isPreloading(String positionTypeId) {
        // The read lock lets checks run side by side while the add and remove calls hold the write
        // lock.
        preloadLock.readLock().lock();
        try {
            return preloadingTypes.contains(positionTypeId);
        } finally {
            preloadLock.readLock().unlock();
        }
    }
}
