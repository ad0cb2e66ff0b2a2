/*
 * Bid-strategy group that compares its loaders serially (parallelMode false). Readiness comes from
 * the first cached succeeded loader; a cached or high-eCPM-pool loader that already has a transfer
 * show is swapped for a fresh pick. When nothing is cached, the group falls back to the next
 * group, and showing is delegated to CompareGroup.showCompare.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

public class BidCompareGroup extends AdLoaderChain {

    public BidCompareGroup(ParameterAdLoaderStratifyGroup group, PositionConfigBean config) {
        super(group);
        this.parallelMode = false;
        this.logPrefix = "Bid算法策略-广告组[" + this.sceneId + "]，策略ID[" + group.getStgId() + "],分层[" + this.positionType + "]：";
    }

    @Override
    public boolean isReady() {
        AdLoader ready = getCachedSucceedLoader(true);
        if (ready == null) {
            AdLoaderStratifyGroup nextGroup = this.nextGroup;
            if (nextGroup != null) {
                return nextGroup.isReady();
            }
            return false;
        }
        // A cache, virtual-position or high-eCPM-pool loader that has already been transferred for
        // showing is not reused. It is replaced by pickLoader's result, placed at the head of the
        // chain, and isReady recurses to check that replacement. With no replacement the group
        // reports not ready without consulting nextGroup.
        if ((ready.isCache() || ready.isVADPosIdRequest() || ready.isHighEcpmPoolCache()) && ready.isHasTransferShow()) {
            AdLoader newLoader = pickLoader(ready.isHighEcpmPoolCache());
            if (newLoader != null) {
                LogUtils.logi(logTag, logPrefix + "重新从缓存获取成功，" + newLoader.getPositionId(), requested);
                logBuffer.append("call deleteAdLoader in CompareGroup.isReady(); ");

                deleteAndDisconnect(ready);
                this.insertFirstAdLoader2(newLoader);
                return this.isReady();
            }
            return false;
        }
        return true;
    }

    @Override
    public void show2(final Activity c, int index) {
        CompareGroup.showCompare(this, c, index);
    }

}
