/*
 * Applies an eCPM floor to a bidding stratify group that runs in one of the cache-based strategy
 * modes. One threshold check, driven by the worker's strategy config, decides three things:
 * whether a bidding or multilevel loader counts toward the fill count, whether it may enter the
 * worker's cache pool, and whether a freshly merged loader is dropped or moved to the front of the
 * group. Beyond the parent setup, the constructor only builds the log prefix from the active mode.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.base.utils.log.LogUtils;

public class BiddingCacheGroup extends AdLoaderContext {
    public BiddingCacheGroup(ParameterAdLoaderStratifyGroup parameters) {
        super(parameters);
        String groupType = "广告组";
        String tipModel = "";
        // Modes are tested in this order and the first match labels the log prefix. With no match
        // the mode label stays empty, and only the high-value pool mode changes the group label.
        if (StrategyConfig.isBiddingPureCacheMode(worker)) {
            tipModel = "竞价组纯缓存模式";
        } else if (StrategyConfig.isBiddingCacheCompareMode(worker)) {
            tipModel = "竞价组缓存广告比价模式";
        } else if (StrategyConfig.isBiddingSharedVadCacheMode(worker)) {
            tipModel = "竞价组共享虚拟位纯缓存加载模式";
        } else if (StrategyConfig.isBiddingHighEcpmPoolMode(worker)) {
            tipModel = "竞价组高价值广告池纯缓存加载模式";
            groupType = "高价值广告组";
        }
        logPrefix = groupType + "[" + sceneId + "]，策略ID[" + parameters.getStgId() + "],分层[" + positionType + "]，[" + tipModel + "]：";
    }

    /**
     * 是否竞价或多层 AdLoader
     */
    private boolean isBiddingOrMultilevel(AdLoader loader) {
        // A null loader, or one in neither mode, is never threshold-checked by the callers below,
        // so it passes straight to the parent behaviour.
        return loader != null && (loader.isBiddingMode() || loader.isMultilevelMode());
    }


    /**
     * 是否Ecpm不满足阈值条件
     */
    private boolean isEcpmBelowThreshold(AdLoader loader) {
        double ecpm = loader.getEcpm();
        LogUtils.logi(logTag, logPrefix + "竟价组广告源ecpm，" + ecpm);
        // Compare mode rejects at or below the threshold, and a missing threshold is read as 0.0.
        // For threshold 5.0, eCPM 5.0 is rejected and 5.01 kept; with no threshold, only eCPM 0 or
        // less is rejected.
        if (StrategyConfig.isBiddingCacheCompareMode(worker)) {
            double threshold;
            if (StrategyConfig.getCacheBiddingEcpmThreshold(worker) != null) {
                threshold = StrategyConfig.getCacheBiddingEcpmThreshold(worker);
            } else {
                threshold = 0.0;
            }
            LogUtils.logi(logTag, logPrefix + "缓存竟价Ecpm阈值：" + threshold);
            return ecpm <= threshold;
        } else if (StrategyConfig.isBiddingHighEcpmPoolMode(worker)) {
            // High-value pool mode uses a strict comparison, and a missing threshold rejects
            // nothing. For threshold 5.0, eCPM 4.99 is rejected and 5.0 kept.
            Double threshold = StrategyConfig.getHighEcpmPoolThreshold(worker);
            LogUtils.logi(logTag, logPrefix + "高价池Ecpm阈值：" + threshold);
            return threshold != null && ecpm < threshold;
        } else {
            // Any other mode has no floor.
            return false;
        }
    }

    /**
     * 增加广告加载完成次数
     */
    @Override
    protected void clearWorkerScene(AdLoader loader) {
        LogUtils.logd(logTag, logPrefix + "检查fill_count计数");
        // Loaders under the floor are only logged, so they never reach the parent's counting step.
        if (isBiddingOrMultilevel(loader) && isEcpmBelowThreshold(loader)) {
            LogUtils.logw(logTag, logPrefix + "竟价组广告[" + loader.getSceneAdId() + ", " + loader.getPositionId() +
                    ", " + loader.getEcpm() + "]不满足阈值条件，不计入[fill_count]");
        } else {
            super.clearWorkerScene(loader);
        }
    }

    /**
     * 竞价或多层广告的ecpm不满足阈值时不放入缓存池
     */
    @Override
    public void addLoaderToWorker(String type, AdLoader adLoader) {
        LogUtils.logd(logTag, logPrefix + "检查是否放缓存池");
        if (isBiddingOrMultilevel(adLoader) && isEcpmBelowThreshold(adLoader)) {
            LogUtils.logw(logTag, logPrefix + "竟价组广告[" + adLoader.getSceneAdId() + ", " + adLoader.getPositionId() +
                    ", " + adLoader.getEcpm() + "]不满足阈值条件，不放缓存池");
        } else {
            super.addLoaderToWorker(type, adLoader);
        }
    }

    @Override
    protected void mergeLoaders(AdLoader newLoader, AdLoader oldLoader) {
        // Both branches detach the new loader first. Only a loader that clears the floor is then
        // offered to the pool under poolKey, where addLoaderToWorker repeats the same check, and
        // made the group's first loader.
        if (newLoader != null) {
            double newEcpm = newLoader.getEcpm();
            LogUtils.logi(logTag, logPrefix + "回调出去前的最终处理");
            if (isEcpmBelowThreshold(newLoader)) {
                if (StrategyConfig.isBiddingCacheCompareMode(worker)) {
                    logBuffer.append("call deleteAdLoader in BiddingCacheGroup.biddingEcpmMoreThanTheCompare(); 1 ");
                    LogUtils.logi(logTag, logPrefix + "缓存竟价模式，竟价组广告源ecpm比缓存ecpm低，丢弃");
                } else if (StrategyConfig.isBiddingHighEcpmPoolMode(worker)) {
                    logBuffer.append("call deleteAdLoader in BiddingCacheGroup.biddingEcpmMoreThanTheCompare(); 2 ");
                    LogUtils.logi(logTag, logPrefix + "高阶竟价组广告源:" + newLoader.positionId + " ecpm " + newEcpm + " 比阈值Ecpm低，丢弃");
                }
                deleteAndDisconnect(newLoader);
            } else {
                logBuffer.append("call deleteAdLoader in BiddingCacheGroup.biddingEcpmMoreThanTheCompare(); 3 ");
                deleteAndDisconnect(newLoader);
                addLoaderToWorker(poolKey, newLoader);
                insertFirstAdLoader2(newLoader);
            }
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    protected boolean checkFromShareAdPool2(AdLoader readyLoader) {
        return false;
    }

    @Override
    public void show2(Activity activity, int index) {

    }
}
