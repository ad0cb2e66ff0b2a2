/*
 * Keeps the ads this layer loads only for the cache pool and never shows them: isReady always
 * returns false and show2 does nothing. The constructor builds the log prefix from the strategy
 * mode. reportBestLoader puts the winning loader into the worker's pool under poolKey before the
 * parent class reports it. addAdLoader2 drops loaders that do not support caching.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * @desc 入缓存的竞价组
 */
public class AdLoaderStratifyGroupPushCache extends AdLoaderLayer {

    public AdLoaderStratifyGroupPushCache(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
        String groupName = "广告组";
        String modeName = "";

        // The mode checks run in order and the first match wins. Only the high-ecpm-pool mode
        // renames the group. If no mode matches, the bracket in the prefix stays empty.
        if (StrategyConfig.isPureCacheMode(worker)) {
            modeName += "对比组纯缓存模式";
        } else if (StrategyConfig.isCachePriceCompareMode(worker)) {
            modeName += "对比组缓存广告比价模式";
        } else if (StrategyConfig.isSharedVirtualPureCacheMode(worker)) {
            modeName += "对比组共享虚拟位纯缓存加载模式";
        } else if (StrategyConfig.isHighEcpmPoolPureCacheMode(worker)) {
            groupName = "高价值广告组";
            modeName += "对比组高价值广告池纯缓存加载模式";
        }

        logPrefix = groupName + "[" + sceneId + "]，策略ID[" + parameter.getStgId() + "]," + "分层[" + positionType + "]，[" + modeName + "]：";
    }

    /**
     * 入缓存的竞价组， 无需展示
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * 入缓存的竞价组， 无需展示
     */
    @Override
    public void show2(Activity activity, int flag) {

    }

    @Override
    protected boolean checkFromShareAdPool2(AdLoader tempLoader) {
        // 入缓存层，不需要消化虚拟位的缓存
        return false;
    }

    @Override
    protected void reportBestLoader(AdLoader adLoader) {
        LogUtils.logi(logTag, logPrefix + "AdLoaderStratifyGroupPushCache autoPutCache ", requested);

        // With an observable, the loader is removed from the layer's list, pooled, and then put
        // back at its head, so it stays first after being cached. The log buffer records the
        // deletion.
        if (loaderObservable == null) {
            addLoaderToWorker(poolKey, adLoader);
        } else {
            logBuffer.append("call deleteAdLoader in AdLoaderStratifyGroupPushCache.onAdLoadedCompare(); ");
            deleteAdLoader2(adLoader, false);
            addLoaderToWorker(poolKey, adLoader);
            insertFirstAdLoader2(adLoader);
        }

        // The parent's reporting runs only after the loader has been pooled.
        super.reportBestLoader(adLoader);
    }

    @Override
    public void addAdLoader2(AdLoader adLoader) {
        // A loader that cannot be cached is only logged and never enters this layer.
        if (!adLoader.isSupportCache()) {
            LogUtils.logi(logTag, logPrefix + adLoader + " 不支持缓存");
        } else {
            super.addAdLoader2(adLoader);
        }
    }
}
