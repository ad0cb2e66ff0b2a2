/*
 * Loads one Baidu feed ad through a native manager bound to this loader's position id, wraps the
 * first returned response in NativeAdData for display, and takes part in price bidding.
 * loadAfterInit fills nativeResponse and nativeAdData. doShow then attaches a listener that
 * reports a bidding win when the ad is shown, while biddingECPMLoss reports a loss using the same
 * stored response. An empty result, a failure or a no-fill records a failed load and hands over to
 * the next loader.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.blankj.utilcode.util.ReflectUtils;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.MultiAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.List;

public class BaiduFeedAdLoader extends BaiduBaseAdLoader {

    /**
     * First ad from the last successful load; it is null until then, which makes both bidding
     * reports do nothing.
     */
    private NativeResponse nativeResponse;
    private final BaiduNativeManager nativeManager;

    public BaiduFeedAdLoader(
            Context context,
            AdSource adRequestParam,
            PositionConfigBean.PositionConfigItem positionConfigItem,
            IAdListener adWorkerListener,
            AdWorkerParams adWorkerParams,
            String absAdLoader) {
        super(context, adRequestParam, positionConfigItem, adWorkerListener, adWorkerParams, absAdLoader);
        // Bound to the inherited positionId; every feed request from this loader goes through this
        // one manager.
        nativeManager = new BaiduNativeManager(context, positionId);
    }

    /**
     * After the base handling, tells the Baidu SDK it lost the auction, passing the loss reason
     * and the extras built from the winning loader; skipped when no ad was loaded.
     */
    @Override
    protected void biddingECPMLoss(AdLoader winAdLoader) {
        super.biddingECPMLoss(winAdLoader);
        if (nativeResponse != null) {
            String errorExt = getBiddingLossReason();
            HashMap<String, Object> adInfo = getBiddingLossExtras(winAdLoader);
            LogUtils.logd(AD_LOG_TAG, "" + getSource().getSourceType()
                    + "" + positionId
                    + ""
                    + errorExt + ""
                    + adInfo.toString());
            nativeResponse.biddingFail(errorExt, adInfo);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData != null) {
            // MultiAdListener forwards events to adListener; this override adds the bidding-win
            // report once the ad is actually shown.
            nativeAdData.setAdListener(new MultiAdListener(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    // The win is reported with the ad's own ECPM level, the same value that was
                    // parsed into this source's price at load time.
                    if (isBiddingWork() && nativeResponse != null) {
                        LogUtils.logd(AD_LOG_TAG, "" + getSource().getSourceType() +
                                "" + positionId + "" +
                                "" + nativeResponse.getECPMLevel());
                        nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                    }

                }
            });
        }
        renderNativeInteraction(activity);
    }

    /**
     * Reads the SDK's mAdInstanceInfo field by reflection; any reflection failure propagates to
     * the caller as a Throwable.
     */
    @Override
    protected Object getAdInstanceInfo() throws Throwable {
        return ReflectUtils.reflect(nativeResponse).field("mAdInstanceInfo").get();
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    protected void loadAfterInit() {

        // Uses the builder supplied by the base class, with no feed-specific options added.
        RequestParameters requestParameters = createRequestParametersBuilder().build();

        nativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader2 onAdLoaded");
                // A null or empty list counts as a failed load with an empty reason, and the chain
                // moves on to the next source.
                if (list == null || list.size() == 0) {
                    loadFailStat("");
                    loadNext();
                    return;
                }
                // Only the first response is used; any others in the list are ignored.
                nativeResponse = list.get(0);
                // In bidding mode the ECPM level string is parsed into a price and stored as this
                // source's bid before onAdLoaded is signalled.
                if (isBiddingWork()) {
                    double price = parseEcpmPrice(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(price);
                }
                // nativeAdData has to exist before onAdLoaded fires, because doShow reads it.
                nativeAdData = new NativeAdData(context, nativeResponse, adListener);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

            }

            @Override
            public void onNativeFail(int reason, String message) {
                // The reason is formatted as code-message; for example, reason 5 with message
                // "timeout" becomes "5-timeout", which is recorded before loading the next source.
                String sb = reason + "-" + message;
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader2 onNativeFail " + sb);
                loadFailStat(sb);
                loadNext();

            }

            // Closing the landing page needs no handling.
            @Override
            public void onLpClosed() {

            }

            // Video download results are only logged and do not change the load outcome.
            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader2 onVideoDownloadSuccess ");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader2 onVideoDownloadFailed ");
            }

            // No fill is handled exactly like a load failure.
            @Override
            public void onNoAd(int reason, String message) {
                String sb = reason + "-" + message;
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader2 onNoAd " + sb);
                loadFailStat(sb);
                loadNext();
            }
        });

    }

}
