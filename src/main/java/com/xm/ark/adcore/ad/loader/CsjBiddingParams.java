/*
 * Carries two values stamped onto CSJ-sourced loaders: a sequence number drawn from
 * IdUtils.nextSeq when the object is built, and primeRitId, the position id of the first CSJ
 * loader passed to markPrimeRit. markPrimeRit records that id and stamps the loader it receives.
 * fillBiddingParams stamps every CSJ loader in a group's chain with the current values, so before
 * any CSJ loader has been marked it writes a null primeRitId.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.base.utils.IdUtils;
import com.xm.ark.base.utils.log.LogUtils;

public class CsjBiddingParams {

    private String primeRitId = null;
    private int adLoaderSeq = IdUtils.nextSeq();

    public CsjBiddingParams(String positionId) {
        LogUtils.logd(null, "【" + positionId + "】生成本次请求的CSJ特有回传参数，AdLoaderSeq " + adLoaderSeq);
    }

    protected void fillBiddingParams(AdLoaderStratifyGroup group, String msg) {
        LogUtils.logd(null, "【" + msg + "】开始为bidding组补填充CSJ特有回传参数，adLoaderSeq " + adLoaderSeq +", PrimeRit: " + primeRitId);
        AdLoader loader = group != null ? group.firstLoader : null;
        String source = null;
        while (loader != null) {
            source = (loader.getSource() != null ? loader.getSource().getSourceType() : null);
            if ("CSJ".equals(source)) {
                loader.targetCSJPrimeId = primeRitId;
                loader.randomCsjSeqId = adLoaderSeq;
            }
            loader = loader.getNextLoader();
        }
    }

    protected void markPrimeRit(AdLoader loader) {
        if (null == loader) {
            return;
        }
        if ("CSJ".equals(loader.getSource().getSourceType())) {
            // Only the first CSJ loader sets primeRitId; later ones reuse it.
            if (primeRitId == null) {
                primeRitId = loader.getPositionId();
                LogUtils.logd(null, "【" + loader.getSceneAdId() + "】标识本次瀑布流请求，AdLoaderSeq " + adLoaderSeq + " CSJ另一特有回传参数 PrimeRit: " + primeRitId);
            }
            loader.targetCSJPrimeId = primeRitId;
            loader.randomCsjSeqId = adLoaderSeq;
        }
    }

}
