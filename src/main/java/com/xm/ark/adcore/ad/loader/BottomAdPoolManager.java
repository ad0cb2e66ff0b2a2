/*
 * Keeps a fallback ad cache topped up to a configured minimum number of loaded ads per ad position
 * type. updateConfig or setConfig stores a configuration and rebuilds the set of watched types.
 * start then copies the configured items into a work list and walks it one item at a time,
 * starting at most one load and resuming the walk from that load's success or failure callback.
 * When the list runs out, every watched type is rechecked against the cache; a shortfall schedules
 * a 30-second delayed rerun, up to a retry limit, and that rerun refreshes expired configuration
 * before starting again. The filling and delayPending flags keep start from overlapping a running
 * walk or a pending delay, and a read-write lock guards the per-type in-flight load counts.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.BottomAdPoolConfig;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.BottomPoolOperate;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.core.bean.FillResult;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.AsyncRunner;

public class BottomAdPoolManager {

    /**
     * 各广告类型正在加载的个数
     */
    private final Map<String, Integer> loadCounts = new HashMap<>();
    /**
     * Limit on consecutive delayed retries, checked by scheduleRetry. updateConfig can only raise
     * it, to the largest minimum cache count plus 2 among watched types; for example, minimums of
     * 1 and 3 give 5.
     */
    private int maxRetry = DEFAULT_MIN_RETRY; // 默认最大重试2次


    // ==================== 常量定义 ====================
    private static final String LOG_TAG = "xmscenesdk_AD_LOAD_BOTTOM_AD_POOL";
    /**
     * Starting value of maxRetry.
     */
    private static final int DEFAULT_MIN_RETRY = 2;
    public static final int DEFAULT_RETRY_COUNT = 2;

    // ==================== 重试延时 ====================
    private static final int RETRY_DELAY_MS = 30000; // 30秒延迟重试

    // ==================== 单例实例 ====================
    private static final BottomAdPoolManager INSTANCE = new BottomAdPoolManager();
    /**
     *   广告位类型集合
     */
    private final Set<Integer> positionTypes = new HashSet<>();
    /**
     * 是否正在延时
     */
    private boolean delayPending = false;
    /**
     * 重试计数
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * 读写锁
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * 是否正在请求中
     */
    private final AtomicBoolean filling = new AtomicBoolean(false);
    /**
     * Null until updateConfig or setConfig receives a non-null value. While it is null, start
     * refuses to run and getMinCacheCount returns 0 for every type.
     */
    private BottomAdPoolConfig config;

    /**
     * Private, so the eagerly created INSTANCE is the only one and every caller shares its counts
     * and flags.
     */
    private BottomAdPoolManager() { }

    public static BottomAdPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds one in-flight load for the type key, creating the entry at 1 when it is absent. The
     * write lock is used because isCountSatisfied reads the same map under the read lock, and load
     * callbacks also update it.
     */
    private void incrementCount (String positionType){
        lock.writeLock().lock();
        try {
            Integer count = loadCounts.get(positionType);
            int newCount = count != null ? count + 1 : 1;
            loadCounts.put(positionType, newCount);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 获取配置的广告位列表
     *
     * @param config 配置
     * @return 聚合广告配置项
     */
    private List<BottomAdPoolConfig.BottomAdPoolConfigItem>  collectConfigItems(BottomAdPoolConfig config) {

        // A fresh list is built on each call, so fillFirstItem can remove items without touching
        // the configuration's own lists. Success items come first, then error items.
        List<BottomAdPoolConfig.BottomAdPoolConfigItem> result = new LinkedList<>();
        // 添加成功配置结果
        List<BottomAdPoolConfig.SuccessPositionConfigItem> success = config.successItems;
        if (success != null && !success.isEmpty()) {
            result.addAll(success);
        }
        // 添加异常配置结果
        List<BottomAdPoolConfig.ErrorPositionConfigItem> error = config.errorItems;
        // Error items are walked too, but one whose type matches no success item gets a minimum of
        // 0, so needsFill is false and it is skipped.
        if (error != null && !error.isEmpty()) {
            result.addAll(error);
        }
        return result;
    }

    /**
     * 获取广告池缓存的广告数量
     *
     * @param adPositionType 广告位类型
     * @return 该类型广告池的缓存数量
     */
    private int getCachedAdCount(int adPositionType) {
        // 从兜底缓存池中获取该类型的广告数量
        BottomPoolOperate pool = AdCachePool.getBottomPool();
        // The key is the decimal string of the type, the same key used for loadCounts.
        return pool.countLoaders(String.valueOf(adPositionType), false);
    }

    /**
     * 获取配置的最小兜底缓存个数
     *
     * @param adPositionType 广告位类型
     * @return 该类型配置的最小缓存个数，未配置或配置异常时为0
     */
    private int getMinCacheCount(int adPositionType) {
        // 1. 先遍历成功配置项，找到最小缓存个数
        if (config != null && config.successItems != null) {
            // Success items are searched before error items, so a type listed in both uses the
            // success item's minCacheAdCount; the first matching item wins.
            List<BottomAdPoolConfig.SuccessPositionConfigItem> list = config.successItems;
            for (BottomAdPoolConfig.SuccessPositionConfigItem item : list) {
                if (adPositionType == item.getAdPositionType()) {
                    int cacheCount = item.minCacheAdCount;
                    LogUtils.logd(LOG_TAG, "广告类型[" + adPositionType + "]配置的最小兜底缓存个数为：" + cacheCount);
                    return cacheCount;
                }
            }
        }
        if (config != null && config.errorItems != null) {
            List<BottomAdPoolConfig.ErrorPositionConfigItem> itemList = config.errorItems;
            for (BottomAdPoolConfig.ErrorPositionConfigItem item : itemList) {
                if (adPositionType == item.getAdPositionType()) {
                    LogUtils.logw(LOG_TAG, "兜底池[" + item.getAdPoolId() + "]配置异常: " + item.errorMsg + ", 返回个数0，不触发该兜底广告位");
                    return 0;
                }
            }
        }
        LogUtils.logd(LOG_TAG, "广告类型[" + adPositionType + "]没有配置最小兜底缓存个数, 返回个数0，不触发该兜底广告位");
        return 0;
    }

    /**
     * 判断是否正在等待延时重试
     *
     * @return 是否正在等待延时重试
     */
    private boolean isDelayPending() {
        // Set by scheduleDelayedFill and cleared only when the delayed task runs, so start stays
        // blocked for the whole delay.
        return delayPending;
    }

    /**
     * 判断是否正在填充
     *
     * @return 是否正在填充
     */
    private boolean isFilling() {
        return filling.get();
    }

    /**
     * 判断是否需要刷新配置
     *
     * @return 是否需要刷新配置
     */
    private boolean isConfigExpired() {
        HighEcpmPositionConfigBean h = ConfigCache.getHighEcpmPositionConfig();
        // The expiry decision is delegated to HighEcpmPoolFiller for the cached position config;
        // refreshConfigAndStart uses it to choose between a forced refresh and an immediate start.
        return HighEcpmPoolFiller.getInstance().needsConfigRefresh(h);
    }

    /**
     * 检查该广告类型正在加载的个数是否已达到最小缓存个数,不需要继续填充
     *
     * @param adType 广告类型标识
     * @param type   广告类型
     * @return 是否已达到限制
     */
    private boolean isCountSatisfied(String adType, int type) {
        // Compares in-flight loads with the minimum, not cached ads. For example, a minimum of 2
        // with 2 loads running allows no third load, even if the cache still holds 0.
        try {
            lock.readLock().lock();
            Integer count = loadCounts.get(adType);
            int currentCount = count != null ? count : 0;
            return currentCount >= getMinCacheCount(type);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 延时任务
     */
    private void onDelayElapsed() {
        // Cleared first so that start, reached through refreshConfigAndStart, is not rejected by
        // its own pending-delay check.
        delayPending = false;
        LogUtils.logd(LOG_TAG, "延时任务开始工作，开始扫描兜底池");
        refreshConfigAndStart();
    }

    /**
     * 检查指定广告位类型是否需要填充
     *
     * @param adPositionType 广告位类型
     * @return 是否需要填充
     */
    private boolean needsFill(int adPositionType) {
        // A type needs filling only when the cache holds strictly fewer ads than the minimum. With
        // a minimum of 2, a count of 1 returns true and a count of 2 returns false.
        int count = getCachedAdCount(adPositionType);
        int cacheCount = getMinCacheCount(adPositionType);
        boolean needsFill = count < cacheCount;
        LogUtils.logd(LOG_TAG, "兜底池缓存，类型【" + adPositionType + "】的缓存个数：" + count + "，配置的最小缓存个数为：" + cacheCount + "，是否需要填充：" + needsFill);
        return needsFill;
    }


    /**
     * 检查所有广告位类型是否满足缓存要求
     */
    private void checkAllPositions() {
        LogUtils.logd(LOG_TAG, "开始检查兜底池缓存个数是否达标");
        boolean update = false;
        // Every type is checked rather than stopping at the first shortfall, so each one is
        // logged; any single shortfall triggers a retry.
        for (int adPositionType : positionTypes) {
            boolean needsFill = needsFill(adPositionType);
            if(needsFill){
                update = true;
            }
        }
        if (update) {
            scheduleRetry();
        }else{
            // 所有广告位都满足缓存要求，停止重试
            LogUtils.logi(LOG_TAG, "兜底池广告填充完成, 并重置计数");
            // 重置重试计数
            retryCount.set(0);
        }
    }


    /**
     * 解析下发成功的广告
     *
     * @param config 广告配置
     */
    private void parseSuccessPositions(BottomAdPoolConfig config) {
        // Types come only from success items, so an error-only type is never rechecked by
        // checkAllPositions and never raises maxRetry. Clearing first drops types that are absent
        // from the new configuration.
        List<BottomAdPoolConfig.SuccessPositionConfigItem> successConfig = config.successItems;
        // 初始化，清除旧配置
        positionTypes.clear();
        if (successConfig != null) {
            for (PositionConfigBean temp : successConfig) {
                final int adPositionType = temp.getAdPositionType();
                positionTypes.add(adPositionType);
                LogUtils.logd(LOG_TAG, "解析得下发兜底池，广告类型为：" +adPositionType);
            }
        }
    }

    /**
     * 递减指定广告位的加载计数
     *
     * @param adType 广告位类型标识
     */
    private void decrementCount(String adType) {
        lock.writeLock().lock();
        try {
            // The entry exists here because fillFirstItem called incrementCount with the same key
            // before starting the load. Math.max keeps the count from going below 0.
            int count = loadCounts.get(adType);
            int newCount = Math.max(0, count - 1);
            loadCounts.put(adType, newCount);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 安排延时填充广告池的任务
     */
    private void scheduleDelayedFill(long delayMillis) {
        // The flag is set before the task is queued, so a start call arriving in the meantime sees
        // the pending delay.
        delayPending = true;
        AsyncRunner.runDelayed(this::onDelayElapsed, delayMillis);
        LogUtils.logd(LOG_TAG, "延时填充兜底池任务已添加，延时：" + delayMillis / 1000L + "秒");
    }

    /**
     * 处理列表中的第一个配置项，需要时发起加载
     *
     * @param list 广告配置项列表
     */
    private void fillFirstItem(List<BottomAdPoolConfig.BottomAdPoolConfigItem> list) {
        BottomAdPoolConfig.BottomAdPoolConfigItem first = list.get(0);
        final int adPositionType = first.getAdPositionType();
        String id = first.getAdPoolId();
        LogUtils.logd(LOG_TAG, "检查是否开始兜底池广告：" + id + ", 类型：" + adPositionType);
        final String adType = String.valueOf(adPositionType);

        // This local shadows the filling field and holds only the needsFill result for this item.
        boolean filling = needsFill(adPositionType);
        // Skips the item when the cache already meets the minimum or enough loads of this type are
        // in flight. For example, a minimum of 2 with 1 cached and 2 running is skipped.
        if (!filling || isCountSatisfied(adType, adPositionType)) {
            // 不需要填充 || 正在加载的个数已达到限制
            String message = "当前广告组在兜底" + (filling ? "正在填充" : "缓存池已满足个数") + "，不需要继续填充，物理广告位：" + id + "，广告类型：" + adPositionType;
            LogUtils.logi(LOG_TAG, message);
            // 移除当前项，继续处理剩余配置
            list.remove(first);
            // A skipped item moves straight to the next one on the same call stack, so a run of
            // skips is handled without waiting for any callback.
            fillFromPool(list);
            return;
        }

        // 增加该广告类型的加载计数
        incrementCount(adType);

        // 开启广告请求
        SceneAdRequest adDisplayRequest = new SceneAdRequest(id);
        // The listener captures the same work list. Each outcome releases the in-flight count and
        // resumes the walk, so the next item is examined only after this load reports back.
        AdWorker adWorker = new AdWorker(SceneAdSdk.getApplication(), adDisplayRequest, new AdWorkerParams(), new EmptyAdListener() {
            /**
             * 加载失败时减去该广告类型的加载计数
             * @param message message
             */
            @Override
            public void onAdFailed(String message) {
                super.onAdFailed(message);
                decrementCount(adType);
                LogUtils.logi(LOG_TAG, "兜底广告加载失败，物理广告位：" + id + "，广告类型：" + adPositionType);
                // 失败时也要继续处理其他广告
                fillFromPool(list);
            }

            /**
             * 当广告加载成功时，调用此方法。
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                decrementCount(adType);
                LogUtils.logi(LOG_TAG, "兜底广告加载成功，物理广告位：" + id + "，广告类型：" + adPositionType);
                // 递归调用：处理剩余广告，完成后再进入重试逻辑
                fillFromPool(list);
            }
        });
        // 用当前配置项构造加载参数并开始加载
        FillResult nextFillResult = new FillResult(first);
        adWorker.loadWithFillResult(nextFillResult);
        // The item is removed after its load starts, leaving the rest of the list for the callback
        // to continue with.
        list.remove(first);
        LogUtils.logi(LOG_TAG, "开始填充兜底广告，物理广告位：" + id + "，广告类型：" + adPositionType);
    }

    /**
     * 从广告池中填充当前组内广告
     *
     * @param list 广告配置项列表
     */
    private void fillFromPool(List<BottomAdPoolConfig.BottomAdPoolConfigItem> list) {
        // A null or empty list ends the walk: filling is cleared and all watched types are
        // rechecked, which may schedule a retry.
        if (list == null || list.isEmpty()) {
            // 所有配置项已处理完
            filling.set(false);
            LogUtils.logd(LOG_TAG, "兜底池加载完成");
            checkAllPositions();
            return;
        }
        // 还有待处理的配置项
        filling.set(true);
        fillFirstItem(list);
    }


    /**
     * 安排重试任务
     */
    private void scheduleRetry() {
        // The count rises on each consecutive shortfall. With maxRetry 2, the first shortfall
        // schedules a retry (1 < 2) and the second stops and resets (2 >= 2), so at most maxRetry
        // minus 1 delayed retries run in a row.
        int currentRetry = retryCount.incrementAndGet();
        if(currentRetry >= maxRetry) {
            // 已达到最大重试次数，暂停发起并重置
            LogUtils.logw(LOG_TAG, "连续延时填充兜底池次数达到上限：" + maxRetry + "，暂停延时填充，并重置计数");
            // Resetting lets a later start call begin a fresh retry sequence.
            retryCount.set(0);
        } else {
            //  添加延时任务（30秒后重试）
            scheduleDelayedFill(RETRY_DELAY_MS);
            LogUtils.logd(LOG_TAG, "兜底池广告缓存数据不满足配置，延时30S再次重试，当前重试次数为：" + currentRetry + ", 最大重试次数为：" + maxRetry);
        }
    }


    public void start() {
        // Checks run in this order: missing configuration, a walk in progress, then a pending
        // delay. Any of them ends the call without loading.
        if (config == null) {
            LogUtils.logw(LOG_TAG, "兜底池广告配置获取失败，无法启动");
            return;
        }
        if (isFilling()) {
            LogUtils.logw(LOG_TAG, "兜底池广告正在请求中，不需要重复启动");
            return;
        }
        if (isDelayPending()) {
            LogUtils.logw(LOG_TAG, "兜底池广告正在延时重试等待中，不需要重复启动");
            return;
        }
        // 获取广告位列表
        List<BottomAdPoolConfig.BottomAdPoolConfigItem> list = collectConfigItems(config);
        if (!list.isEmpty()) {
            // 从广告池中填充当前组内广告
            fillFromPool(list);
        }else{
            LogUtils.logw(LOG_TAG, "未启用兜底池功能，配置兜底池列表为空");
        }
    }

    /**
     * 判断当前广告位是否启用兜底池
     *
     * @param adPoolId 广告位ID
     * @param config   广告位配置
     * @return true=启用兜底池；false=该广告位被过滤，不启用
     */
    public boolean isPoolEnabledFor(String adPoolId, PositionConfigBean config) {

        GlobalConfigBean globalConfig = ConfigCache.getGlobalConfig();
        // With no position config, no global config or no filter entries, the pool is enabled by
        // default.
        if (config == null || globalConfig == null ||  globalConfig.basePoolConfigList == null || globalConfig.basePoolConfigList.size() == 0) {
            LogUtils.logw(LOG_TAG, "全局配置没有兜底池过滤配置，默认开启兜底池");
            return true;
        }

        // In debug mode, every filter entry is logged with its type and excluded IDs before
        // matching.
        if(SceneAdSdk.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("当前全局兜底池过滤配置为：");
            for (GlobalConfigBean.PoolConfig poolConfig : globalConfig.basePoolConfigList) {
                sb.append("类型【").append(poolConfig.adPositionType).append("】:");
                if (poolConfig.excludePositionIds != null) {
                    for (String positionId : poolConfig.excludePositionIds) {
                        sb.append(positionId).append(", ");
                    }
                }
                sb.append("=======");
            }
            LogUtils.logd(LOG_TAG, sb.toString());
        }

        int adPositionType = config.getAdPositionType();

        // Only the first filter entry with a matching type is used. For example, an entry for type
        // 3 that excludes "a" disables "a" of type 3 but enables "b", and a type with no entry
        // stays enabled.
        for (GlobalConfigBean.PoolConfig poolConfig : globalConfig.basePoolConfigList) {
            // 查找匹配的广告位类型配置
            if (adPositionType == poolConfig.adPositionType) {
                // 检查是否包含当前广告位
                if (poolConfig.excludePositionIds == null || poolConfig.excludePositionIds.isEmpty()) {
                    LogUtils.logd(LOG_TAG, "当前广告类型：" + adPositionType + ", 没有配置广告位过滤规则，视为支持兜底池");
                    return true;
                }
                // 不包含当前广告位ID才启用
                boolean enable = !poolConfig.excludePositionIds.contains(adPoolId);
                LogUtils.logd(LOG_TAG, "检查当前广告位：" + adPoolId + ", 类型：" + adPositionType + ", 是否启用兜底池: " + enable);
                return enable;
            }
        }

        LogUtils.logd(LOG_TAG, "当前广告类型：" + adPositionType + ", 没有配置广告位过滤规则，视为支持兜底池");
        // 如果没找到对应配置，默认视为支持兜底池
        return true;
    }



    /**
     * 更新广告池配置并初始化状态
     *
     * @param config 广告池配置封装类，为null时忽略
     */
    public void updateConfig(HighEcpmPositionConfigBean config) {
        if (config == null ) {
            return;
        }
        // Replaces any previous configuration with one built from the bean's success and error
        // lists.
        this.config = new BottomAdPoolConfig(config.bottomPoolSuccessItems, config.bottomPoolErrorItems);
        LogUtils.logd(LOG_TAG, "请求/刷新 兜底池配置成功");
        // 从配置中解析成功广告数据
        parseSuccessPositions(this.config);
        // 计算最大重试次数
        for(int temp : positionTypes) {
            // Adds 2 to each watched type's minimum and keeps the largest value, including the
            // current maxRetry, so the limit can grow with new configs but never shrink.
            int type = getMinCacheCount(temp) + 2;
            maxRetry = Math.max(this.maxRetry, type);
        }
    }

    /**
     * 更新广告池配置并初始化状态
     *
     * @param config 广告池配置封装类，为null时忽略
     */
    public void setConfig(BottomAdPoolConfig config) {
        if (config == null) {
            return;
        }
        // Unlike updateConfig, this path leaves maxRetry unchanged.
        this.config = config;
        LogUtils.logd(LOG_TAG, "请求兜底池配置成功");
        // 从配置中解析成功广告数据
        parseSuccessPositions(config);
    }


    /**
     * 配置过期时先刷新配置，再启动填充兜底池
     */
    public void refreshConfigAndStart() {
        // 检查配置是否过期
        if (isConfigExpired()) {
            // start runs after both success and failure of the refresh, so a failed refresh still
            // begins a fill with whatever configuration is stored.
            LogUtils.logw(LOG_TAG, "兜底池配置已过期，重新请求服务器配置");
            // 强制刷新配置，结束后开始兜底逻辑
            HighEcpmPoolFiller.getInstance().forceRefreshConfig(new ResultCallback<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>>() {
                @Override
                public void onSuccess(List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> result) {
                    start();
                }
                @Override
                public void onFail(String errorMsg) {
                    start();
                }
            });
        } else {
            // 配置未过期，直接开始兜底逻辑
            start();
        }
    }
}
