/*
 * Persists ad configuration and display counters as JSON strings in named SharedStorage stores,
 * reading them back with fastjson. Per-position rules live in their own store, one key per
 * position id. Global settings, show counters, app-source config and the high-ecpm pool config
 * share the global store. Most readers report a parse failure through AdStatisticsReporter
 * together with the raw string. The show-count getters replace missing data with fresh empty
 * objects, while the other readers return null or an empty map. The auto-strategy config is also
 * kept in memoryCache, filled on save or on the first successful read. Saving the global config
 * writes a second, expiry-wrapped copy, and isGlobalConfigExpired reads that copy.
 */
package com.xm.ark.adcore.ad.loader.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.xm.ark.adcore.ad.data.EcpmSegmentSet;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdSourceIDConfig;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.statistics.bean.ErrorReportBean;
import com.xm.ark.adcore.utils.common.SharedStorage;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;
import unnamed.ConfigEncoder;
import unnamed.TaskExecutor;

/**
 * 广告缓存-资源配置
 */
public class ConfigCache {

    /**
     * Used by getGlobalConfigCache, which only logs its parse failures instead of reporting them.
     */
    public static final String LOG_TAG = "xmscenesdk_AD_LOAD" + "_cache";
    /**
     * Store for per-position ad rules; the position id itself is the key, so isCached and
     * getPositionConfig look up the same entry.
     */
    private static final transient String AD_CONFIG_STORE = "AD_CONFIG_CACHE";
    /**
     * Serves both as the global store name and as the prefix of APP_SOURCE_CONFIG_KEY.
     */
    private static final String GLOBAL_CONFIG_KEY = "CONFIG_GLOBAL_CONFIG";
    /**
     * 全局参数配置
     */
    private static final String GLOBAL_CONFIG_NEW_KEY = "CONFIG_GLOBAL_CONFIG_NEW";
    /**
     * Key of the GlobalConfigCache wrapper written by saveGlobalConfigCache and read by
     * isGlobalConfigExpired.
     */
    private static final String GLOBAL_CONFIG_EXPIRED_KEY = "CONFIG_GLOBAL_CONFIG_WITH_EXPIRED";
    /**
     * Used both as the store name and as the key inside that store.
     */
    private static final String PRODUCT_SCENE_MAP_KEY = "AD_PRODUCT_ID_TO_SCENE_AD_IDS_KEY";
    private static final String APP_SOURCE_CONFIG_KEY = GLOBAL_CONFIG_KEY + "_APP_SOURCE_CONFIG";
    // 高价值广告池配置
    private static final String HIGH_ECPM_POOL_KEY = "CONFIG_FILL_HIGH_ECPM_POOL";
    /**
     * 代码位已展示次数
     */
    private static final String POSITION_SHOW_COUNT_KEY = "AD_POSITION_CURRENT_SHOW_COUNT";
    /**
     * 广告类型展示次数（今日和累计）
     */
    private static final String TYPE_SHOW_COUNT_KEY = "AD_TYPE_SHOW_COUNT";
    /**
     * 广告源展示次数（今日展示）
     */
    private static final String SOURCES_SHOW_COUNT_KEY = "AD_SOURCES_SHOW_COUNT";

    private static final String AUTO_STRATEGY_CONFIG_KEY = "CONFIG_AUTO_STRATEGY_CONFIG";
    /**
     * Both the storage key inside the auto-strategy store and the memoryCache key.
     */
    private static final String AUTO_STRATEGY_CONFIG_V3_KEY = AUTO_STRATEGY_CONFIG_KEY + "_V3";

    /**
     * 广告规则缓存KEY
     */
    public static final String AD_RULE_CACHE_KEY = "cache_key_ad_rule";


    /**
     * 内存缓存
     */
    private static final Map<String, Object> memoryCache = new ConcurrentHashMap<>();

    /**
     * Filled by addBlockedKey and only queried through isBlockedKey.
     */
    private static final Set<String> BLOCKED_KEYS = new HashSet<>();

    public static void addBlockedKey(String key) {
        BLOCKED_KEYS.add(key);
    }

    public static boolean isBlockedKey(String key) {
        return BLOCKED_KEYS.contains(key);
    }

    public static void savePositionShowCount(PositionShowCount positionShowCount) {
        // The write runs as a TaskExecutor task, and any exception from serialising or storing is
        // caught inside that task.
        TaskExecutor.execute(() -> {
            try {
                SharedStorage.get(GLOBAL_CONFIG_KEY).encode(POSITION_SHOW_COUNT_KEY,
                        JSON.toJSONString(positionShowCount));
            } catch (Exception e) {
            }
        });
    }

    public static void saveSourcesShowCount(SourcesShowCount sourcesShowCount) {
        TaskExecutor.execute(() -> {
            try {
                SharedStorage.get(GLOBAL_CONFIG_KEY).encode(SOURCES_SHOW_COUNT_KEY,
                        JSON.toJSONString(sourcesShowCount));
            } catch (Exception e) {
            }
        });
    }

    public static void saveTypeShowCount(TypeShowCount typeShowCount) {
        TaskExecutor.execute(() -> {
            try {
                SharedStorage.get(GLOBAL_CONFIG_KEY).encode(TYPE_SHOW_COUNT_KEY, JSON.toJSONString(typeShowCount));
            } catch (Exception e) {
            }
        });
    }

    /**
     * A null or empty string is ignored, so the stored value is kept; otherwise the value is
     * stored in the form ConfigEncoder.encode returns.
     */
    public static void saveAppSourceConfig(String appSourceConfig) {
        if (!TextUtils.isEmpty(appSourceConfig)) {
            try {
                String encode = ConfigEncoder.encode(appSourceConfig);
                SharedStorage.get(GLOBAL_CONFIG_KEY).encode(APP_SOURCE_CONFIG_KEY, encode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Never returns null: missing, empty or unparseable data yields a fresh count stamped with the
     * current time and an empty map, and a parsed object without a map gets an empty one.
     */
    @NonNull
    public static PositionShowCount getPositionShowCount() {
        PositionShowCount positionShowCount = null;
        String decodeString = null;
        try {
            decodeString = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(POSITION_SHOW_COUNT_KEY);
            if (!TextUtils.isEmpty(decodeString)) {
                positionShowCount = JSON.parseObject(decodeString, PositionShowCount.class);
            }
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = decodeString;
            newError.message = "解析缓存代码位展示次数配置";
            AdStatisticsReporter.reportNewError(newError);
        }
        if (positionShowCount == null) {
            positionShowCount = new PositionShowCount();
            positionShowCount.createTime = System.currentTimeMillis();
            positionShowCount.positionShowCountMap = new ConcurrentHashMap<>();
        }
        if (positionShowCount.positionShowCountMap == null) {
            positionShowCount.positionShowCountMap = new ConcurrentHashMap<>();
        }
        return positionShowCount;
    }

    /**
     * 获取代码位信息
     *
     * @param adPositionId 广告代码位ID
     */
    public static PositionConfigBean getPositionConfig(String adPositionId) {
        PositionConfigBean configBean = null;
        String config = null;
        try {
            // A missing key returns null at once, without an error report; only a parse failure is
            // reported, with the position id and the raw string.
            config = SharedStorage.get(AD_CONFIG_STORE).decodeString(adPositionId, null);
            if (config == null) {
                return null;
            }
            configBean = JSON.parseObject(config, PositionConfigBean.class);

        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.positionId = adPositionId;
            newError.data = config;
            newError.message = "根据广告规则获取数据";
            AdStatisticsReporter.reportNewError(newError);
        }

        // Marks beans as loaded from local storage; a failed parse leaves configBean null, so null
        // is returned.
        if (configBean != null) {
            configBean.setConfigFromCache(true);
        }

        return configBean;
    }

    /**
     * Unlike getPositionShowCount, nothing checks for an empty string before parsing; whenever no
     * object results, a fresh count with the current time and an empty map is built.
     */
    public static SourcesShowCount getSourcesShowCount() {
        SourcesShowCount sourcesShowCount = null;
        String decodeString = null;
        try {
            decodeString = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(SOURCES_SHOW_COUNT_KEY);
            sourcesShowCount = JSON.parseObject(decodeString, SourcesShowCount.class);
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = decodeString;
            newError.message = "解析缓存广告源展示次数配置";
            AdStatisticsReporter.reportNewError(newError);
        }

        if (sourcesShowCount == null) {
            sourcesShowCount = new SourcesShowCount();
            sourcesShowCount.createTime = System.currentTimeMillis();
            sourcesShowCount.sourcesShowCountMap = new ConcurrentHashMap<>();
        }
        if (sourcesShowCount.sourcesShowCountMap == null) {
            sourcesShowCount.sourcesShowCountMap = new ConcurrentHashMap<>();
        }
        return sourcesShowCount;
    }

    /**
     * Each of the three maps is filled in independently when missing, so a stored record with only
     * some maps still yields all three non-null.
     */
    public static TypeShowCount getTypeShowCount() {
        TypeShowCount typeShowCount = null;
        String decodeString = null;
        try {
            decodeString = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(TYPE_SHOW_COUNT_KEY);
            typeShowCount = JSON.parseObject(decodeString, TypeShowCount.class);
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = decodeString;
            newError.message = "解析缓存广告类型展示次数配置";
            AdStatisticsReporter.reportNewError(newError);
        }

        if (typeShowCount == null) {
            typeShowCount = new TypeShowCount();
            typeShowCount.createTime = System.currentTimeMillis();
            typeShowCount.todayTypeShowCountMap = new ConcurrentHashMap<>();
            typeShowCount.totalTypeShowCountMap = new ConcurrentHashMap<>();
            typeShowCount.typeShowCountExcludeBingomobi = new ConcurrentHashMap<>();
        }
        if (typeShowCount.todayTypeShowCountMap == null) {
            typeShowCount.todayTypeShowCountMap = new ConcurrentHashMap<>();
        }
        if (typeShowCount.totalTypeShowCountMap == null) {
            typeShowCount.totalTypeShowCountMap = new ConcurrentHashMap<>();
        }
        if (typeShowCount.typeShowCountExcludeBingomobi == null) {
            typeShowCount.typeShowCountExcludeBingomobi = new ConcurrentHashMap<>();
        }
        return typeShowCount;
    }

    /**
     * Entries are keyed by upper-cased platform, for example "abc" becomes "ABC", and ones without
     * a platform are skipped; a later entry with the same platform replaces an earlier one, and a
     * failure returns whatever was built so far without a report.
     */
    public static Map<String, AdSourceIDConfig> getAppSourceConfigMap() {
        Map<String, AdSourceIDConfig> sourceConfigMap = new HashMap<>();
        try {
            String decodeString = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(APP_SOURCE_CONFIG_KEY);
            List<AdSourceIDConfig> parseArray = JSON.parseArray(decodeString, AdSourceIDConfig.class);
            if (null != parseArray) {
                for (AdSourceIDConfig adSourceConfig : parseArray) {
                    String config = adSourceConfig.platform;
                    if (config != null) {
                        sourceConfigMap.put(config.toUpperCase(), adSourceConfig);
                    }
                }
            }
        } catch (Exception e) {
        }
        return sourceConfigMap;
    }

    /**
     * Served from memoryCache once a value is there; a null parse result is not cached, so each
     * later call reads storage again until a value is found.
     */
    public static EcpmSegmentSet getAutoStrategyConfig() {
        Object cached = memoryCache.get(AUTO_STRATEGY_CONFIG_V3_KEY);
        if (cached instanceof EcpmSegmentSet) {
            return (EcpmSegmentSet) cached;
        }
        EcpmSegmentSet ecpmSegmentSet = null;
        String str = null;
        try {
            str = SharedStorage.get(AUTO_STRATEGY_CONFIG_KEY).decodeString(AUTO_STRATEGY_CONFIG_V3_KEY, null);
            ecpmSegmentSet = JSON.parseObject(str, EcpmSegmentSet.class);
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = str;
            newError.message = "获取自动化策略";
            AdStatisticsReporter.reportNewError(newError);
        }

        if (ecpmSegmentSet != null) {
            memoryCache.put(AUTO_STRATEGY_CONFIG_V3_KEY, ecpmSegmentSet);
        }
        return ecpmSegmentSet;
    }

    /**
     * Returns null when nothing is stored or parsing fails; there is no in-memory copy, so each
     * call reads storage.
     */
    public static HighEcpmPositionConfigBean getHighEcpmPositionConfig() {
        String config = null;
        HighEcpmPositionConfigBean stg = null;
        try {
            config = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(HIGH_ECPM_POOL_KEY, null);
            stg = JSON.parseObject(config, HighEcpmPositionConfigBean.class);
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = config;
            newError.message = "解析缓存获取高价值广告池配置";
            AdStatisticsReporter.reportNewError(newError);
        }
        return stg;
    }

    /**
     * Reads the NEW key written by saveGlobalConfig; CachedAdEntry.isTimedOut calls this on each
     * check of a bidding entry under forced bidding.
     */
    public static GlobalConfigBean getGlobalConfig() {
        GlobalConfigBean globalConfigBean = null;
        String str = null;
        try {
            str = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(GLOBAL_CONFIG_NEW_KEY, null);
            globalConfigBean = JSON.parseObject(str, GlobalConfigBean.class);
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = str;
            newError.message = "获取全局参数";
            AdStatisticsReporter.reportNewError(newError);
        }
        return globalConfigBean;
    }

    /**
     * Parse failures are only logged here, and the method returns null.
     */
    public static GlobalConfigCache getGlobalConfigCache() {
        GlobalConfigCache globalConfig = null;
        String str = null;
        try {
            str = SharedStorage.get(GLOBAL_CONFIG_KEY).decodeString(GLOBAL_CONFIG_EXPIRED_KEY);
            globalConfig = JSON.parseObject(str, GlobalConfigCache.class);
        } catch (Exception e) {
            LogUtils.loge(LOG_TAG, e);
        }
        return globalConfig;
    }

    /**
     * 该代码位的广告规则是否已缓存在本地
     */
    public static boolean isCached(String adPositionId) {
        // Any non-empty stored string counts as cached, even one that getPositionConfig would fail
        // to parse.
        if (TextUtils.isEmpty(adPositionId)) {
            return false;
        }
        try {
            return !TextUtils.isEmpty(SharedStorage.get(AD_CONFIG_STORE).decodeString(adPositionId, null));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取代码位的策略ID（未设置限制策略时）
     */
    public static String getStgId(String adPosId) {
        // Returns the strategy id only when the position config exists and its limit strategy is
        // empty; otherwise null.
        PositionConfigBean positionConfig = getPositionConfig(adPosId);
        if (positionConfig != null && TextUtils.isEmpty(positionConfig.getLimitStg())) {
            return positionConfig.getStgId();
        }
        return null;
    }

    public static Map<String, String> getProductIdToSceneAdIds() {
        Map<String, String> stringStringMap = null;
        String str = null;
        try {
            // Parsed into a HashMap of string to string; a failure is reported and null is
            // returned.
            str = SharedStorage.get(PRODUCT_SCENE_MAP_KEY).decodeString(PRODUCT_SCENE_MAP_KEY, null);
            stringStringMap = JSON.parseObject(str, new TypeReference<HashMap<String, String>>() {
            });
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = str;
            newError.message = "缓存产品位-物理位映射关系";
            AdStatisticsReporter.reportNewError(newError);
        }
        return stringStringMap;
    }

    /**
     * Reads storage directly instead of memoryCache, so the answer reflects only what has been
     * written to storage.
     */
    public static boolean hasAutoStrategyConfig() {
        boolean result = false;
        String str = null;
        try {
            str = SharedStorage.get(AUTO_STRATEGY_CONFIG_KEY).decodeString(AUTO_STRATEGY_CONFIG_V3_KEY, null);
            result = !TextUtils.isEmpty(str);
        } catch (Exception e) {
            ErrorReportBean newError = new ErrorReportBean();
            newError.data = str;
            newError.message = "获取自动化策略";
            AdStatisticsReporter.reportNewError(newError);
        }
        return result;
    }

    /**
     * 新广告配置是否已过期
     */
    public static boolean isGlobalConfigExpired() {
        // A missing or unreadable wrapper counts as expired.
        GlobalConfigCache globalConfigCache = getGlobalConfigCache();
        return globalConfigCache == null || globalConfigCache.isExpired();
    }

    /**
     * 保存(根据代码位ID)广告规则
     *
     * @param positionId 广告代码位
     * @param configBean 广告规则
     */
    public static void savePositionConfig(String positionId, PositionConfigBean configBean) {
        // Runs on the caller's thread, unlike savePositionConfigAsync.
        try {
            String json = JSON.toJSONString(configBean);
            SharedStorage.get(AD_CONFIG_STORE).encode(positionId, json);
        } catch (Exception e) {
        }
    }

    public static void savePositionConfigAsync(String positionId, PositionConfigBean configBean, Runnable callback) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = JSON.toJSONString(configBean);
                    SharedStorage.get(AD_CONFIG_STORE).encode(positionId, json);
                } catch (Exception e) {
                } finally {
                    // Posted from finally, so the callback is queued whether or not the write
                    // succeeded.
                    AsyncRunner.post(callback);
                }
            }
        });
    }

    public static void saveAutoStrategyConfig(EcpmSegmentSet autoStrategy) {
        // A null set or an empty strategy list is ignored, so an earlier config stays in place.
        if (autoStrategy == null || autoStrategy.getAutoStrategies() == null || autoStrategy.getAutoStrategies().isEmpty()) {
            return;
        }
        // Updating memory before the background write means getAutoStrategyConfig returns the new
        // value at once.
        memoryCache.put(AUTO_STRATEGY_CONFIG_V3_KEY, autoStrategy);
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedStorage.get(AUTO_STRATEGY_CONFIG_KEY).encode(AUTO_STRATEGY_CONFIG_V3_KEY, JSON.toJSONString(autoStrategy));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logw("xmscenesdk_AD_LOAD", "保存自动策略配置失败：" + e);
                } finally {
                    // Logged from finally, so it also appears after a failed save.
                    LogUtils.logd("xmscenesdk_AD_LOAD", "保存自动策略配置完成");
                }
            }
        });
    }

    public static void saveHighEcpmPositionConfig(HighEcpmPositionConfigBean highEcpmPositionConfigBean) {
        try {
            SharedStorage.get(GLOBAL_CONFIG_KEY).encode(HIGH_ECPM_POOL_KEY,
                    JSON.toJSONString(highEcpmPositionConfigBean));
        } catch (Exception e) {
        }
    }

    public static void saveGlobalConfig(GlobalConfigBean configBean) {
        // Only a bean with a non-empty configs list is stored; the expiry wrapper is written even
        // if the first write throws, because each write has its own try block.
        if (configBean != null && configBean.configs != null && !configBean.configs.isEmpty()) {
            try {
                SharedStorage.get(GLOBAL_CONFIG_KEY).encode(GLOBAL_CONFIG_NEW_KEY, JSON.toJSONString(configBean));
            } catch (Exception e) {
            }
            saveGlobalConfigCache(configBean);
        }
    }

    private static void saveGlobalConfigCache(GlobalConfigBean globalConfig) {
        // Repeats the caller's check so the wrapper is never built from an empty config.
        if (globalConfig == null || globalConfig.configs == null || globalConfig.configs.isEmpty()) {
            return;
        }
        // The wrapper is what isGlobalConfigExpired later reads back through getGlobalConfigCache.
        GlobalConfigCache cacheObject = new GlobalConfigCache(globalConfig);
        try {
            SharedStorage.get(GLOBAL_CONFIG_KEY).encode(GLOBAL_CONFIG_EXPIRED_KEY, JSON.toJSONString(cacheObject));
        } catch (Exception e) {
        }
    }

    public static void saveProductIdToSceneAdIds(Map<String, String> productIdToSceneAdIdsMap) {
        try {
            // The whole map is serialised to one JSON string, which replaces the previous mapping.
            SharedStorage.get(PRODUCT_SCENE_MAP_KEY).encode(PRODUCT_SCENE_MAP_KEY, JSON.toJSONString(productIdToSceneAdIdsMap));
        } catch (Exception e) {
        }
    }

    /**
     * 代码位已展示次数
     */
    public static class PositionShowCount {
        /**
         * 生成时间
         */
        @JSONField(name = "creationTime")
        public long createTime;
        /**
         * 存储记录
         */
        @JSONField(name = "adPositionCurrentShowCountMap")
        public ConcurrentHashMap<String, Integer> positionShowCountMap;
    }

    /**
     * 广告源展示次数（今日展示）
     */
    public static class SourcesShowCount {

        /**
         * Stored under the JSON name creationTime; getSourcesShowCount sets it to the current
         * wall-clock time when it builds a fresh count.
         */
        @JSONField(name = "creationTime")
        public long createTime;

        /**
         * Serialised as todaySourcesShowCountMap, so stored data uses that name rather than the
         * field name.
         */
        @JSONField(name = "todaySourcesShowCountMap")
        public ConcurrentHashMap<String, Integer> sourcesShowCountMap;
    }

    /**
     * 广告类型展示次数
     */
    public static class TypeShowCount {

        /**
         * Serialised as creationTime, the same JSON name that the other two count classes use.
         */
        @JSONField(name = "creationTime")
        public long createTime;//创建配置的时间

        /**
         * 今日广告类型展示次数
         */
        @JSONField(name = "todayTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> todayTypeShowCountMap;
        /**
         * 累计广告类型展示次数
         */
        @JSONField(name = "totalTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> totalTypeShowCountMap;
        /**
         * 今日广告类型展示次数（排除特定广告源）
         */
        @JSONField(name = "todayTypeShowCountMapExcludeBingomobi")
        public ConcurrentHashMap<Integer, Integer> typeShowCountExcludeBingomobi;
    }

}
