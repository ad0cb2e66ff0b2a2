package com.xm.ark.adcore.ad.controller;

import com.xm.ark.adcore.ad.listener.AdConfigListener;

import java.util.Map;

/**
 * 广告位配置（ruleList）请求参数
 */
public class AdRequestParams {

    /**
     * 请求模式：本地策略，本地已有可用配置时不再请求服务端策略
     */
    public static final int BID_STRATEGY_LOCAL = 1;

    /**
     * 物理位id，即请求的广告位
     */
    private final String physicalPosId;
    private final String sessionId;
    /**
     * 当前缓存中广告的价格
     */
    private final Double cachePrice;
    /**
     * 加载模式
     */
    private final int loadMode;
    /**
     * 请求模式（策略类型）
     */
    private final int bidStrategyType;
    /**
     * 实时竞价请求类型
     */
    private final int requestType;
    /**
     * 各广告源 bid 最高 ecpm
     */
    private final Map<String, Double> ecpmMap;
    private final String configPositionId;
    private final int configSceneType;
    private final AdConfigListener configListener;

    /**
     * Fields are taken from the builder as they stand; ecpmMap is the caller's own map, not a
     * copy.
     */
    private AdRequestParams(Builder builder) {
        this.physicalPosId = builder.physicalPosId;
        this.sessionId = builder.sessionId;
        this.cachePrice = builder.cachePrice;
        this.loadMode = builder.loadMode;
        this.bidStrategyType = builder.bidStrategyType;
        this.requestType = builder.requestType;
        this.ecpmMap = builder.ecpmMap;
        this.configPositionId = builder.configPositionId;
        this.configSceneType = builder.configSceneType;
        this.configListener = builder.configListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same as builder().
     */
    public static Builder create() {
        return builder();
    }

    /**
     * 是否为本地策略
     */
    public static boolean isLocalStrategy(int bidStrategyType) {
        // Only value 1 is local; an unset strategy type (0) is not.
        return bidStrategyType == BID_STRATEGY_LOCAL;
    }

    public String getPhysicalPosId() {
        return physicalPosId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Double getCachePrice() {
        return cachePrice;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public int getBidStrategyType() {
        return bidStrategyType;
    }

    public int getRequestType() {
        return requestType;
    }

    public Map<String, Double> getEcpmMap() {
        return ecpmMap;
    }

    public String getConfigPositionId() {
        return configPositionId;
    }

    public int getConfigSceneType() {
        return configSceneType;
    }

    public AdConfigListener getConfigListener() {
        return configListener;
    }

    public static final class Builder {
        private String physicalPosId;
        private String sessionId;
        private Double cachePrice;
        private int loadMode;
        private int bidStrategyType;
        private int requestType;
        private Map<String, Double> ecpmMap;
        private String configPositionId;
        private int configSceneType;
        private AdConfigListener configListener;

        /**
         * Unset ints stay 0 and unset references stay null, including cachePrice.
         */
        private Builder() {
        }

        /**
         * 产品位id：配置请求不携带
         */
        public Builder productPosId(String productPosId) {
            // The value is dropped: nothing in the params holds a product position id.
            return this;
        }

        public Builder physicalPosId(String physicalPosId) {
            this.physicalPosId = physicalPosId;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * 同 sessionId：分层组的 adPosId 存的是会话id
         */
        public Builder adPosId(String adPosId) {
            // Shares the sessionId field, so whichever of the two is called last wins.
            return sessionId(adPosId);
        }

        public Builder cachePrice(Double cachePrice) {
            this.cachePrice = cachePrice;
            return this;
        }

        public Builder loadMode(int loadMode) {
            this.loadMode = loadMode;
            return this;
        }

        public Builder bidStrategyType(int bidStrategyType) {
            this.bidStrategyType = bidStrategyType;
            return this;
        }

        public Builder requestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder ecpmMap(Map<String, Double> ecpmMap) {
            this.ecpmMap = ecpmMap;
            return this;
        }

        /**
         * 同 productPosId：分层组的 sourceKey 存的是产品位id
         */
        public Builder sourceKey(String sourceKey) {
            // Its value is discarded, since productPosId keeps nothing.
            return productPosId(sourceKey);
        }

        /**
         * 同 physicalPosId：分层组的 sceneId 存的是物理位id
         */
        public Builder sceneId(String sceneId) {
            // Writes physicalPosId, so sceneId("a").physicalPosId("b") ends with "b".
            return physicalPosId(sceneId);
        }

        public Builder configPositionId(String configPositionId) {
            this.configPositionId = configPositionId;
            return this;
        }

        public Builder configSceneType(int configSceneType) {
            this.configSceneType = configSceneType;
            return this;
        }

        public Builder configListener(AdConfigListener configListener) {
            this.configListener = configListener;
            return this;
        }

        /**
         * 同 configListener
         */
        public Builder listener(AdConfigListener listener) {
            // Overwrites any listener set through configListener, and the reverse.
            return configListener(listener);
        }

        public AdRequestParams build() {
            // No checks are made: missing ids or listener stay null in the params.
            return new AdRequestParams(this);
        }
    }
}
