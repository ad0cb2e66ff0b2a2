/*
 * A bidding waterfall group that only fills caches. Its best loader is pushed into the worker's
 * pool under poolKey, and when an observable exists it is also moved to the head of this group's
 * list. It never reports ready and show2 does nothing. Loaders that do not support caching are
 * refused, and the shared-pool check is turned off.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

public class PushCacheGroupLoader extends AutoStrategyWaterfallLoader {

    public PushCacheGroupLoader(ParameterAdLoaderStratifyGroup parameter, PositionConfigBean bean) {
        super(parameter, bean);
        /*
         * 是否开启竞价策略
         */
        this.biddingEnabled = true;
        this.logPrefix = "自动策略-广告组[" + sceneId + "]，策略ID[" + parameter.getStgId() + "],分层[" + positionType + "]：";
    }

    @Override
    protected void reportBestLoader(AdLoader adLoader) {
        LogUtils.logi(logTag, logPrefix + "AdLoaderAutoWtfGroupPushCache autoPutCache ", requested);
        // Without an observable, the loader is only placed in the worker cache.
        if (loaderObservable == null) {
            // 保存缓存
            addLoaderToWorker(poolKey, adLoader);
        } else {
            logBuffer.append("call deleteAdLoader in AdLoaderAutoWtfGroupPushCache.onAdLoadedCompare(); ");
            // Removes the loader from its current place before it is cached and re-added at the
            // head.
            deleteAdLoader2(adLoader, false);
            // 保存缓存
            addLoaderToWorker(poolKey, adLoader);
            insertFirstAdLoader2(adLoader);
        }

        // The parent report runs after caching, so the loader is already pooled when it is
        // reported.
        super.reportBestLoader(adLoader);
    }

    @Override
    protected boolean checkFromShareAdPool2(AdLoader adLoader) {
        // 这里不判断共享池
        return false;
    }

    @Override
    public void addAdLoader2(AdLoader adLoader) {
        // Non-cacheable loaders are dropped, because this group exists only to fill caches.
        if (!adLoader.isSupportCache()) {
            LogUtils.logi(logTag, logPrefix + adLoader + " 不支持缓存");
            return;
        }
        super.addAdLoader2(adLoader);
    }

    @Override
    public boolean isReady() {
        // Always false, so callers never show through this group directly.
        return false;
    }

    @Override
    public void show2(Activity activity, int times) {

    }
}
