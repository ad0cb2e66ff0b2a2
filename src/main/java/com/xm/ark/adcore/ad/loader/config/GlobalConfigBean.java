/*
 * Models the global ad configuration delivered as JSON and bound by fastjson through the
 * @JSONField names, which often differ from the Java names; faPrice fills lossPrice and uploadRate
 * fills sourceRequestRate. Nested static classes model per-ad-type timing, channel concurrency,
 * frequency control, price thresholds, pool membership and impression limits. listToString formats
 * any list as text. The deprecated PositionTypeLimit parses its two JSON strings on first access
 * and keeps the results.
 */
package com.xm.ark.adcore.ad.loader.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalConfigBean {

    /**
     * isLimitEnabled compares only against STATUS_DISABLE, so any status other than 0 counts as
     * enabled, not just 1.
     */
    public static final int STATUS_ENABLE = 1;

    public static final int STATUS_DISABLE = 0;

    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    @JSONField(name = "appSourceConfig")
    public String appSourceConfig;
    @JSONField(name = "ksMediaId")
    public String ksMediaId;

    /**
     * 漏价
     */
    @JSONField(name = "faPrice")
    public String lossPrice;

    /**
     * 过价
     */
    @JSONField(name = "wiPrice")
    public String winPrice;

    /**
     * 请求频控放大参数
     */
    @JSONField(name = "uploadRate")
    public Integer sourceRequestRate;

    /**
     * 需要请求频控数据上报的广告位列表
     */
    @JSONField(name = "uploadMissPosition")
    public List<String> sourceRequestUploadMissPosition;

    /**
     * 上报打标开关 1打开 0关闭
     */
    @JSONField(name = "uploadMarkStatus")
    public int onlySpecialGroupUploadStatistics;

    /**
     * 设备打标
     */
    @JSONField(name = "isUserMustang")
    public boolean isUserMustang;

    /**
     * 需要过滤上报的事件列表
     */
    @JSONField(name = "filterEventList")
    public List<String> filterUploadEventList;
    /**
     * 瀑布流连环屏
     */
    public int waterfallDropNum;

    /**
     * 需要关闭并发广告的广告位
     */

    @JSONField(name = "closePositionList")
    public List<String> closePositionList;

    @JSONField(name = "projectId")
    public String projectId;

    public ChannelConcurrentConfig channelConcurrentConfig;
    @JSONField(name = "impressionLimits")
    public List<PositionLimit> impressionLimits;
    @JSONField(name = "ip")
    public String ip;
    @JSONField(name = "positionAdTypeConfigs")
    public List<PositionAdTypeConfig> configs;
    @JSONField(name = "adReqFreqConfigDto")
    public AdFrequencyConfig adFrequencyConfig;

    /**
     * These are primitive ints, so a missing key leaves them at 0; bidCacheLimit behaves the same
     * way.
     */
    @JSONField(name = "bidCacheTime")
    public int bidCacheTimeMinute;

    @JSONField(name = "bidCacheLimit")
    public int bidCacheLimit;

    @JSONField(name = "basePoolConfigList")
    public List<PoolConfig> basePoolConfigList;

    @JSONField(name = "highPoolConfigList")
    public List<PoolConfig> highPoolConfigList;

    /**
     * 广告类型配置
     */
    public static class PositionAdTypeConfig {
        @JSONField(name = "adType")
        public int adType;
        @JSONField(name = "expireTime")
        public int expireTime;
        @JSONField(name = "overTime")
        public int overTime;
        /**
         * 分层最佳等待时长（ms），上报统计用
         */
        @JSONField(name = "stratifyBestWaiting")
        public int stratifyBestWaiting;
        /**
         * id
         */
        @JSONField(name = "id")
        @Deprecated
        public int configId;

        /**
         * Only expireTime (30) and overTime (5000) get values here. adType, stratifyBestWaiting
         * and configId stay at 0.
         */
        public static PositionAdTypeConfig createDefault() {
            PositionAdTypeConfig positionAdTypeConfig = new PositionAdTypeConfig();
            positionAdTypeConfig.expireTime = 30;
            positionAdTypeConfig.overTime = 5000;
            return positionAdTypeConfig;
        }
    }

    /**
     * None of these fields has an annotation, so they bind by their own names and default to 0.
     * The four per-channel caps follow the same csj/gdt/ks/bd split as PositionLimitDetail.
     */
    public static class ChannelConcurrentConfig {

        public int totalConcurrency;
        public int csjConcurrency;
        public int gdtConcurrency;
        public int ksConcurrency;
        public int bdConcurrency;
    }

    /**
     * 频控配置
     */
    public static class AdFrequencyConfig {
        /**
         * 填充限制策略
         */
        @JSONField(name = "fillAudience")
        public ArrayList<String> fillAudience;
        @JSONField(name = "fillSkipRate")
        public int fillSkipRate;

        /**
         * 复用池开关
         */
        @JSONField(name = "shareStatus")
        public boolean shareStatus;

        /**
         * 复用池 ecpm
         */
        @JSONField(name = "shareEcpm")
        public Double shareEcpm;

        /**
         * 聚合开关
         */
        @JSONField(name = "mergeStatus")
        public boolean mergeStatus;

        /**
         * 缓存广告池建池回收方式
         */
        @JSONField(name = "firstUnshowRecycleStatus")
        public int firstUnshowRecycleStatus;
        /**
         * 高价判断字段
         */
        @JSONField(name = "highPriceUnshowRecycleStatus")
        public int highPriceUnshowRecycleStatus;
        /**
         * 高价字段
         */
        @JSONField(name = "highPriceUnShowRecycleFields")
        public List<PriceConfig> highPriceUnshowRecycleFields;
        /**
         * 高价广告是否回传
         */
        @JSONField(name = "highPriceBackendNotify")
        public int highPriceBackendNotify;

        /**
         * 高价广告缓存时间
         */
        @JSONField(name = "highPriceCacheTime")
        public int highPriceCacheTime;

        /**
         * 竞价缓存开关
         */
        @JSONField(name = "bidCacheStatus")
        public boolean bidCacheStatus;

        /**
         * 无需检测复用池的推广位id
         */
        @JSONField(name = "unusedSharePoolPositionList")
        public List<String> unusedSharePoolPositionList;

        @JSONField(name = "freqAdIdCeil")
        public int freqAdIdCeil;

        @JSONField(name = "freqTime")
        public int freqTime;

        /**
         * 是否开始策略竞价请求
         */
        @JSONField(name = "clientBid")
        public boolean clientBid;
    }

    /**
     * ecpm is a boxed Double, so a missing value reads as null. Unboxing it to a double in that
     * case throws NullPointerException.
     */
    public static class PriceConfig {

        @JSONField(name = "positionType")
        public int positionType;
        @JSONField(name = "ecpm")
        public Double ecpm;
    }

    public static class PoolConfig {
        /**
         * The JSON key is the singular positionId, but it holds a list of ids.
         */
        @JSONField(name = "positionId")
        public List<String> positionIds;

        @JSONField(name = "adType")
        public int adType;

        /**
         * id
         */
        @JSONField(name = "poolId")
        public String poolId;

        /**
         * 广告位类型（兜底池过滤配置）
         */
        @JSONField(name = "adPositionType")
        public int adPositionType;

        /**
         * 不使用兜底池的广告位
         */
        @JSONField(name = "excludePositionIds")
        public List<String> excludePositionIds;
    }

    public static final class PositionLimit {
        /**
         * Here adPositionType is a String, while PoolConfig.adPositionType is an int.
         */
        @JSONField(name = "adPositionType")
        public String adPositionType;
        @JSONField(name = "platformLimits")
        public List<PlatformLimit> platformLimits;
    }

    public static final class PlatformLimit {
        @JSONField(name = "limitedBidding")
        public boolean limitedBidding;
        @JSONField(name = "limitedPlatform")
        public String limitedPlatform;
        @JSONField(name = "limitedTime")
        public int limitedTime;
    }

    /**
     * A null or empty list gives "[]". A list of a and b gives "[a, b, ]", because every element
     * is followed by ", ".
     */
    public static String listToString(List<?> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (list != null && list.size() > 0) {
            for (Object o : list) {
                sb.append(o.toString()).append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * 频控配置
     */
    @Deprecated
    public static class PositionTypeLimit {
        @JSONField(name = "positionTypeLimit")
        public String positionTypeLimit;
        @JSONField(name = "platformLimit")
        public String platformLimit;
        /**
         * 状态 0=关 1=开
         */
        @JSONField(name = "positionTypeLimitStatus")
        public int positionTypeLimitStatus;

        /**
         * Both caches are filled on the first getter call and never reset. Changing platformLimit
         * or positionTypeLimit after that first read does not change what the getters return.
         */
        private PositionLimitDetail cachedLimitDetail;
        private Map<Integer, Integer> cachedLimitMap;

        /**
         * Returns null when platformLimit is null. Otherwise the string is parsed once into
         * PositionLimitDetail and that parsed object is returned on later calls.
         */
        public PositionLimitDetail getLimitDetail() {
            if (this.platformLimit == null) {
                return null;
            }
            if (this.cachedLimitDetail == null) {
                this.cachedLimitDetail = JSON.parseObject(platformLimit, PositionLimitDetail.class);
            }
            return this.cachedLimitDetail;
        }

        /**
         * The anonymous TypeReference keeps the generic key and value types, so JSON such as
         * {"1":3} becomes a map from Integer 1 to Integer 3 instead of one with String keys.
         */
        public Map<Integer, Integer> getPositionLimitMap() {
            if (this.positionTypeLimit == null) {
                return null;
            }
            if (this.cachedLimitMap == null) {
                this.cachedLimitMap = JSON.parseObject(this.positionTypeLimit,
                        new TypeReference<Map<Integer, Integer>>() {
                        }.getType());
            }
            return cachedLimitMap;
        }

        /**
         * With status 0 this returns false; with 1, 2 or -1 it returns true.
         */
        public boolean isLimitEnabled() {
            return this.positionTypeLimitStatus != STATUS_DISABLE;
        }

        /**
         * Target type of getLimitDetail's parse; any limit missing from the JSON stays at 0.
         */
        public static class PositionLimitDetail {
            /**
             * 穿山甲
             */
            @JSONField(name = "csjLimit")
            public int csjLimit;
            /**
             * 广点通
             */
            @JSONField(name = "gdtLimit")
            public int gdtLimit;
            /**
             * 百度
             */
            @JSONField(name = "bdLimit")
            public int bdLimit;
            /**
             * 快手
             */
            @JSONField(name = "ksLimit")
            public int ksLimit;
            /**
             * 总数
             */
            @JSONField(name = "totalLimit")
            public int totalLimit;
        }
    }
}
