package com.xm.ark.adcore.ad.loader;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.core.AdWorker;

/**
 * 广告组的加载模式，由请求组所属AdWorker的加载标记决定
 */
final class StrategyConfig {

    private StrategyConfig() {
    }

    /**
     * 纯缓存模式：只加载入缓存池
     */
    static boolean isPureCacheMode(@Nullable AdWorker worker) {
        // Every check here returns false for a null worker.
        return worker != null && worker.isCacheModeFlagSet();
    }

    /**
     * 缓存广告比价模式：带着缓存广告的价格加载
     */
    static boolean isCachePriceCompareMode(@Nullable AdWorker worker) {
        return worker != null && worker.getCachePrice() != null;
    }

    /**
     * 共享虚拟位纯缓存加载模式
     */
    static boolean isSharedVirtualPureCacheMode(@Nullable AdWorker worker) {
        return worker != null && worker.isRenderSharedFlagSet();
    }

    /**
     * 高价值广告池纯缓存加载模式
     */
    static boolean isHighEcpmPoolPureCacheMode(@Nullable AdWorker worker) {
        return worker != null && worker.isHighEcpmPool();
    }

    /**
     * 共享虚拟位加载模式
     */
    static boolean isSharedVadLoadMode(@Nullable AdWorker worker) {
        return worker != null && worker.isSharedLoaderFlagSet();
    }

    /**
     * The bidding checks are aliases of the general mode checks, so changing one changes both.
     */
    static boolean isBiddingPureCacheMode(@Nullable AdWorker worker) {
        return isPureCacheMode(worker);
    }

    static boolean isBiddingCacheCompareMode(@Nullable AdWorker worker) {
        return isCachePriceCompareMode(worker);
    }

    static boolean isBiddingSharedVadCacheMode(@Nullable AdWorker worker) {
        return isSharedVirtualPureCacheMode(worker);
    }

    static boolean isBiddingHighEcpmPoolMode(@Nullable AdWorker worker) {
        return isHighEcpmPoolPureCacheMode(worker);
    }

    /**
     * 缓存竞价的Ecpm阈值：缓存广告的价格，没有时为null
     */
    @Nullable
    static Double getCacheBiddingEcpmThreshold(@Nullable AdWorker worker) {
        // Non-null exactly when isCachePriceCompareMode is true for the same worker.
        return worker != null ? worker.getCachePrice() : null;
    }

    /**
     * 高价池的Ecpm阈值：高价值广告位配置的bid限价，没有时为null
     */
    @Nullable
    static Double getHighEcpmPoolThreshold(@Nullable AdWorker worker) {
        return worker != null ? worker.getBidLimitEcpm() : null;
    }
}
