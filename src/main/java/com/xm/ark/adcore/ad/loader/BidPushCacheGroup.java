/*
 * Bid-strategy group that loads in parallel and accepts only loaders that support caching. It
 * hands each best loader to addLoaderToWorker under poolKey. It never reports ready, never shows
 * and never checks the shared pool, so its whole effect is feeding that worker rather than serving
 * a show.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

public class BidPushCacheGroup extends AdLoaderChain {

    public BidPushCacheGroup(ParameterAdLoaderStratifyGroup group, PositionConfigBean config) {
        super(group);
        this.parallelMode = true;
        this.logPrefix = "Bid算法策略-广告组[" + this.sceneId + "]，策略ID[" + group.getStgId() + "],分层[" + this.positionType + "]：";
    }

    @Override
    protected void reportBestLoader(AdLoader loader) {
        LogUtils.logi(logTag, logPrefix + "AdLoaderBStgGroupPushCache autoPutCache ", requested);
        // When a head loader already exists, the reported loader is first removed from the chain,
        // registered with the worker, then reinserted as the first loader. It therefore ends up at
        // the head instead of at its old position.
        if (this.firstLoader == null) {
            this.addLoaderToWorker(this.poolKey, loader);
        } else {
            logBuffer.append("call deleteAdLoader in AdLoaderBStgGroupPushCache.onAdLoadedCompare(); ");
            deleteAdLoader2(loader, false);
            this.addLoaderToWorker(this.poolKey, loader);
            insertFirstAdLoader2(loader);
        }
        super.reportBestLoader(loader);
    }

    @Override
    public void addAdLoader2(AdLoader adLoader) {
        if (adLoader.isSupportCache() == false) {
            LogUtils.logi(logTag, logPrefix + adLoader + " 不支持缓存");
            return;
        }
        super.addAdLoader2(adLoader);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show2(final Activity c, int index) {
        return;
    }

    @Override
    protected boolean checkFromShareAdPool2(AdLoader loader) {
        return false;
    }
}
