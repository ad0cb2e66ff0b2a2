package com.xm.ark.adcore.ad.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 兜底广告池配置
 */
public class BottomAdPoolConfig {

    /**
     * 下发成功的广告位配置
     */
    public List<SuccessPositionConfigItem> successItems;

    /**
     * 下发异常的广告位配置
     */
    public List<ErrorPositionConfigItem> errorItems;

    /**
     * No-arg constructor for fastjson to build the object when parsing.
     */
    public BottomAdPoolConfig() {
    }

    /**
     * Stores the given lists as they are, without copying; null is accepted.
     */
    public BottomAdPoolConfig(List<SuccessPositionConfigItem> successItems, List<ErrorPositionConfigItem> errorItems) {
        this.successItems = successItems;
        this.errorItems = errorItems;
    }

    /**
     * 兜底广告池的一项：一个广告池的广告位配置
     */
    public static class BottomAdPoolConfigItem extends PositionConfigBean {
        /**
         * 广告池id
         */
        @JSONField(name = "adPoolId")
        public String adPoolId;

        /**
         * 最少缓存广告个数
         */
        @JSONField(name = "minCacheAdCount")
        public int minCacheAdCount;

        /**
         * 配置异常信息
         */
        @JSONField(name = "errorMsg")
        public String errorMsg;

        public String getAdPoolId() {
            return adPoolId;
        }

        /**
         * 是否为下发成功的配置
         */
        @JSONField(serialize = false)
        public boolean isSuccess() {
            // Base and error items report false, and only SuccessPositionConfigItem returns true.
            // The flag is kept out of JSON, so the concrete item type alone decides it.
            return false;
        }
    }

    /**
     * Differs from its parent only in isSuccess and adds no fields.
     */
    public static class SuccessPositionConfigItem extends BottomAdPoolConfigItem {
        @Override
        @JSONField(serialize = false)
        public boolean isSuccess() {
            return true;
        }
    }

    public static class ErrorPositionConfigItem extends BottomAdPoolConfigItem {
    }
}
