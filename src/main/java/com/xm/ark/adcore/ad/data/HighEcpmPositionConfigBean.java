package com.xm.ark.adcore.ad.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 高价值广告池配置，兜底广告池的配置随同下发
 */
public class HighEcpmPositionConfigBean {

    /**
     * 高价值广告池：下发成功的广告位配置
     */
    @JSONField(name = "successConfigs")
    public List<SuccessPositionConfigItem> successConfigs;

    /**
     * 高价值广告池：下发异常的广告位配置
     */
    @JSONField(name = "errorConfigs")
    public List<ErrorPositionConfigItem> errorConfigs;

    /**
     * 兜底广告池：下发成功的广告位配置
     */
    @JSONField(name = "bottomPoolSuccessItems")
    public List<BottomAdPoolConfig.SuccessPositionConfigItem> bottomPoolSuccessItems;

    /**
     * 兜底广告池：下发异常的广告位配置
     */
    @JSONField(name = "bottomPoolErrorItems")
    public List<BottomAdPoolConfig.ErrorPositionConfigItem> bottomPoolErrorItems;

    /**
     * 高价值广告池的一项：一个广告池的广告位配置
     */
    public static class HighEcpmPositionConfigItem extends PositionConfigBean {
        /**
         * 广告池id
         */
        @JSONField(name = "adPoolId")
        public String adPoolId;

        /**
         * bid 最低 ecpm
         */
        @JSONField(name = "bidLimitEcpm")
        public Double bidLimitEcpm;

        /**
         * 配置异常信息
         */
        @JSONField(name = "errorMsg")
        public String errorMsg;

        /**
         * Pool items are keyed by adPoolId. The JSON keys come from the JSONField names, so
         * renaming a Java field does not change the cached format.
         */
        public String getAdPoolId() {
            return adPoolId;
        }

        /**
         * 是否为下发成功的配置
         */
        @JSONField(serialize = false)
        public boolean isSuccess() {
            // Base and error items report false, and only SuccessPositionConfigItem returns true.
            // The flag is excluded from JSON, so the item type alone decides it.
            return false;
        }
    }

    /**
     * Differs from its parent only in isSuccess and adds no fields.
     */
    public static class SuccessPositionConfigItem extends HighEcpmPositionConfigItem {
        @Override
        @JSONField(serialize = false)
        public boolean isSuccess() {
            return true;
        }
    }

    /**
     * The bottom pool lists in this bean use BottomAdPoolConfig's item types. Those items carry
     * minCacheAdCount, not bidLimitEcpm.
     */
    public static class ErrorPositionConfigItem extends HighEcpmPositionConfigItem {
    }
}
