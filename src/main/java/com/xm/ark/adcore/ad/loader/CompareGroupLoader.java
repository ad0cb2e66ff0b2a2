/*
 * A waterfall group with bidding off whose readiness check replaces a stale cached loader. If the
 * best successful loader came from a cache, a VAD request or the high-eCPM pool and has already
 * had a forwarded show, a freshly picked loader takes its place at the head of the pool and
 * readiness is checked again. With no successful loader, the group defers to the next group.
 * Showing is delegated to CompareGroup.showCompare.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

public class CompareGroupLoader extends AutoStrategyWaterfallLoader {

    public CompareGroupLoader(ParameterAdLoaderStratifyGroup parameter, PositionConfigBean bean) {
        super(parameter, bean);
        /*
         * 是否开启竞价策略
         */
        this.biddingEnabled = false;
        // The prefix uses sceneId and positionType, which must already be set by the parent
        // constructor.
        this.logPrefix = "自动策略-广告组[" + sceneId + "]，策略ID[" + parameter.getStgId() + "],分层[" + positionType + "]：";
    }

    @Override
    public boolean isReady() {
        AdLoader adLoader = getCachedSucceedLoader(true);
        if (adLoader != null) {
            // A loader is stale only when both hold: it came from one of the three cache paths and
            // it has already had a forwarded show.
            if ((adLoader.isCache() || adLoader.isVADPosIdRequest() || adLoader.isHighEcpmPoolCache()) && adLoader.isHasTransferShow()) { // 缓存广告调用了转发展示
                // Passes along whether the stale loader came from the high-eCPM pool.
                AdLoader newLoader = pickLoader(adLoader. isHighEcpmPoolCache());
                if (newLoader != null) {
                    LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + newLoader.getPositionId(), requested);
                    logBuffer.append("call deleteAdLoader in CompareGroup.isReady(); ");
                    // The stale loader is removed before the replacement is inserted first. The
                    // recursive call then ends once the head loader is fresh or pickLoader returns
                    // null.
                    deleteAndDisconnect(adLoader);
                    // 暂存到缓存池
                    insertFirstAdLoader2(newLoader);
                    // 拿到最新池子中的广告调用一次
                    return isReady();
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            // Readiness falls through the chain of groups until one has a loader or the chain
            // ends.
            if (nextGroup != null) {
                return nextGroup.isReady();
            } else {
                return false;
            }
        }
    }

    @Override
    public void show2(Activity activity, int times) {
        CompareGroup.showCompare(this, activity, times);
    }
}
