package com.xm.ark.adcore.ad.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 广告位（物理位）配置，由配置接口下发，也以 JSON 形式缓存在本地（ConfigCache）。
 */
@Data
public class PositionConfigBean {

    /**
     * autoStrategyType 取值：1 算法预测，2 自动策略，4 Bid 算法策略
     */
    public static final int AUTO_STRATEGY_PREDICT = 1;
    /**
     * These values are compared for equality, not combined as bit flags. A type of 3 or 6 matches
     * none of the is-checks.
     */
    public static final int AUTO_STRATEGY_AUTO = 2;
    public static final int BID_ALGORITHM_STRATEGY = 4;

    /**
     * 策略id
     */
    private String stgId;
    private String stgName;
    /**
     * 人群id
     */
    private String crowdId;
    private String moduleId;
    private String moduleName;
    /**
     * 逻辑广告位id
     */
    private String cpAdPosId;
    /**
     * 虚拟位id
     */
    private String vAdPosId;
    private String vadPosName;
    private String adPosName;
    /**
     * 广告位类型
     */
    private int adPositionType;
    private String adPositionTypeName;
    /**
     * ecpmLimit and showLimit are primitives and read 0 when not sent.
     */
    private int ecpmLimit;
    private int showLimit;
    /**
     * 策略类型
     */
    private int autoStrategyType;
    private String autoStrategyId;
    /**
     * 请求模式（本地策略/服务端策略）
     */
    private int bidStrategyType;
    private String predictId;
    private Map<String, Double> predictEcpmMap;
    /**
     * 限制策略
     */
    private String limitStg;
    private List<String> limitPlatform;
    private List<String> limitAdId;
    /**
     * 是否开启缓存
     */
    private boolean enableCache;
    /**
     * 缓存池空时自动填充
     */
    private boolean cacheEmptyAutoPush;
    /**
     * 缓存池不为空时自动发起bidding
     */
    private boolean cacheNotEmptyAutoBidding;
    /**
     * 瀑布流代码位
     */
    private ArrayList<PositionConfigItem> adConfig;
    /**
     * bidding 代码位
     */
    private ArrayList<PositionConfigItem> bidConfigs;
    /**
     * 使用本地策略的原因
     */
    private String useLocalStgReason;
    /**
     * 是否读自本地缓存（不参与序列化）
     */
    @JSONField(serialize = false, deserialize = false)
    private boolean configFromCache;

    /**
     * 本地缓存的配置
     */
    @JSONField(serialize = false)
    public boolean isLocalCacheConfig() {
        // configFromCache is excluded from JSON in both directions. A bean read back from the
        // cache reports false until the field is set explicitly.
        return configFromCache;
    }

    /**
     * The derived flags are marked serialize = false so the cached JSON holds only real fields.
     */
    @JSONField(serialize = false)
    public boolean isAlgStrategy() {
        return autoStrategyType == AUTO_STRATEGY_PREDICT;
    }

    @JSONField(serialize = false)
    public boolean isAutoStrategy() {
        return autoStrategyType == AUTO_STRATEGY_AUTO;
    }

    @JSONField(serialize = false)
    public boolean isBidStrategy() {
        return autoStrategyType == BID_ALGORITHM_STRATEGY;
    }

    /**
     * 瀑布流和bidding都没有代码位
     */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // True only when both lists are null or empty. A single non-empty list is enough to make
        // it false.
        return (adConfig == null || adConfig.isEmpty()) && (bidConfigs == null || bidConfigs.isEmpty());
    }

    /**
     * 代码位配置
     */
    @Data
    public static class PositionConfigItem {
        /**
         * 代码位id
         */
        private String adId;
        /**
         * 广告源
         */
        private String adPlatform;
        private int adType;
        private String adTypeName;
        /**
         * 样式
         */
        private int adStyle;
        /**
         * 产品位id
         */
        private String adProductID;
        private String vAdPosId;
        private String vadPosName;
        private String adPosName;
        private int adPositionType;
        private String adPositionTypeName;
        private String cpAdPosId;
        private String stgId;
        private String stgName;
        private String crowdId;
        private String moduleId;
        private String moduleName;
        private String autoStrategyId;
        private int autoStrategyType;
        /**
         * 最佳等待时长
         */
        private long bestWaiting;
        private int ecpmLimit;
        /**
         * 防误触概率
         */
        private int errorClickRate;
        /**
         * 开屏最大倒计时
         */
        private int screenAdCountDown;
        private int maxShowCount;
        private String recordShowCountKey;
        /**
         * 代码位属性（bidding、多阶等）
         */
        private int property;
        private String ip;
        /**
         * 视频是否静音
         */
        private int muted;
        private int priorityS;
        private int weightL;
        /**
         * thirdEcpm is a Double, so "not sent" stays null. revealEcpm is a primitive and reads 0.
         */
        private Double thirdEcpm;
        private double revealEcpm;
        /**
         * 是否放入共享池
         */
        private boolean openShare;
        /**
         * 是否可摇一摇
         */
        private boolean shakeStatus;
    }
}
