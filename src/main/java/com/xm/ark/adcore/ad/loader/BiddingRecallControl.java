/*
 * Static helpers that report bidding outcomes to ad loaders before an ad is shown.
 * recallBeforeShow tells one loader it lost against a comparison loader, and recallBeforeAdShow
 * tells the shown loader it won. Both return early on a null main loader, report only for loaders
 * in bidding mode, and log in every case.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * 竞价回传控制类，专门处理一二价回传逻辑
 */
public class BiddingRecallControl {

    private static final String LOG_PREFIX = "[竞价组]一二价回传控制：";
    private static final String LOG_TAG = "xmscenesdk_" + "AD_LOAD";


    /**
     * 展示前回传一二阶：对 first 回传竞价失败
     *
     * @param first  需要回传的Loader
     * @param second 回传时对比的Loader，为空时使用 first
     */
    public static void recallBeforeShow(AdLoader first, AdLoader second) {
        LogUtils.logi(LOG_TAG, LOG_PREFIX + "展示前回传一二阶");

        if (first == null) {
            return;
        }
        if (second == null) {
            // Compares the loader with itself when no other is given, so biddingECPMLoss is never
            // passed null from here.
            second = first;
        }

        if (first.isBiddingMode()) {
            first.biddingECPMLoss(second);

            LogUtils.logi(LOG_TAG, LOG_PREFIX + "展示前回传一二阶结束");
        } else {
            LogUtils.logi(LOG_TAG, LOG_PREFIX + "非Bidding类型，不需要回传一二阶");
        }
    }

    /**
     * 展示广告前回传一二阶：对展示的广告回传竞价成功
     *
     * @param successAdLoader 展示的广告Loader
     * @param poorLoader      回传时对比的Loader
     * @param firstAdLoader   非空时代替 poorLoader 作为对比的Loader
     */
    static void recallBeforeAdShow(AdLoader successAdLoader, AdLoader poorLoader, AdLoader firstAdLoader) {
        LogUtils.logi(LOG_TAG, LOG_PREFIX + "展示广告前回传一二阶");

        if (successAdLoader == null) {
            LogUtils.logi(LOG_TAG, LOG_PREFIX + "展示广告为空[successAdLoader == null]，不需要回传");
            return;
        }
        if (firstAdLoader != null) {
            // A non-null firstAdLoader overrides poorLoader. When both are null, null is passed on
            // to biddingECPMWin as is.
            poorLoader = firstAdLoader;
        }

        if (successAdLoader.isBiddingMode()) {
            successAdLoader.biddingECPMWin(poorLoader);

            LogUtils.logi(LOG_TAG, LOG_PREFIX + "展示的广告["
                    + successAdLoader.getSource().getSourceType() + ", "
                    + successAdLoader.getSceneAdId() + ", "
                    + successAdLoader.getPositionId()
                    + "]回传一二阶结束");
        } else {
            LogUtils.logi(LOG_TAG, LOG_PREFIX + "展示的广告["
                    + successAdLoader.getSource().getSourceType() + ", "
                    + successAdLoader.getSceneAdId() + ", "
                    + successAdLoader.getPositionId()
                    + "]非Bidding类型，不需要回传一二阶");
        }
    }
}
