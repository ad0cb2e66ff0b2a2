/*
 * Loads one Baidu native feed ad through BaiduNativeManager. It keeps the first response and wraps
 * it as NativeAdData, then reports the result to the shared adListener. On failure it records the
 * reason and calls loadNext. In bidding mode, the response's ECPM level is parsed into the source
 * price at load. It is reported back as a bidding win when the ad shows, or as a loss with a
 * reason and extras when another loader wins. doShow depends on the load callback having set
 * nativeAdData; before that it only calls renderNativeView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.blankj.utilcode.util.ReflectUtils;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.listener.MultiAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.List;

public class BaiduFeedLoader extends BaiduBaseAdLoader{
    /**
     * One manager per loader, bound in the constructor to the positionId inherited from the base
     * loader.
     */
    private final BaiduNativeManager nativeManager;


    public BaiduFeedLoader(Context context,
                           AdSource adSource,
                           PositionConfigBean.PositionConfigItem positionConfigItem,
                           IAdListener adListener,
                           AdWorkerParams adWorkerParams,
                           String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // positionId is read here, so the super constructor must already have set it.
        nativeManager = new BaiduNativeManager(context, positionId);
    }

    /**
     * First response of the last successful load; null until then, which the show, bidding-loss
     * and reflection paths all depend on.
     */
    private NativeResponse nativeResponse;

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }

    @Override
    protected void loadAfterInit() {
        RequestParameters parameter = createRequestParametersBuilder().
                build();
        nativeManager.loadFeedAd(parameter, new BaiduNativeManager.FeedAdListener() {

            @Override
            public void onLpClosed() {
                // 详情页关闭时回调,开发者可以在这个地方做些业务方面的动作
            }

            @Override
            public void onNativeFail(int reason, String message) {
                // Code and text are joined with a dash, e.g. reason 3 and message "timeout" give
                // "3-timeout".
                String msg = reason + "-" + message;
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader3 onNativeFail " + msg);
                loadFailStat(msg);
                loadNext();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader3 onAdLoaded");
                // A null or empty list is treated as a failure, just like onNoAd.
                if (list == null || list.size() == 0) {
                    loadFailStat("百度信息流返回数据为空");
                    loadNext();
                    return;
                }
                // Only the first response is kept; any further entries in the list are ignored.
                nativeResponse = list.get(0);
                if (isBiddingWork()) {
                    // The price is parsed from the ECPM level string only when bidding, so
                    // non-bidding loads leave the source price untouched.
                    double ecpmPrice = parseEcpmPrice(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpmPrice);
                }
                // The wrapper is built before onAdLoaded fires, so a show triggered from that
                // callback already finds it.
                nativeAdData = new NativeAdData(context, nativeResponse, adListener);
                // Qualified this reads the loader's adListener field rather than anything on the
                // anonymous SDK listener.
                IAdListener adLoadListener = BaiduFeedLoader.this.adListener;
                if (adLoadListener != null) {
                    adLoadListener.onAdLoaded();
                }
            }

            @Override
            public void onNoAd(int reason, String message) {
                String msg = reason + "-" + message;
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader3 onNoAd " + msg);
                loadFailStat(msg);
                loadNext();
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader3 onVideoDownloadFailed ");
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader3 onVideoDownloadSuccess ");
            }

        }); // 监听广告请求的回调
    }

    @Override
    protected void doShow(Activity activity) {
        NativeAd nativeAd = nativeAdData;
        if (nativeAd != null) {
            // MultiAdListener keeps forwarding every event to adListener through super. Only
            // onAdShowed adds the bidding-win report.
            nativeAd.setAdListener(new MultiAdListener(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    if (isBiddingWork()) {
                        if (nativeResponse != null) {
                            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价成功，ecpm：" + nativeResponse.getECPMLevel());
                            // The win is reported at show time with the same ECPM level that was
                            // parsed into the price at load.
                            nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                        }
                    }
                }
            });
        }
        // Rendering is requested even when no ad data was loaded.
        renderNativeView();
    }

    @Override
    protected void biddingECPMLoss(AdLoader curWinAdLoader) {
        super.biddingECPMLoss(curWinAdLoader);
        // The loss goes back to the SDK only if a response was actually loaded; the base
        // bookkeeping in super runs either way.
        if (nativeResponse != null) {
            String reason = getBiddingLossReason();
            HashMap<String, Object> extra = getBiddingLossExtras(curWinAdLoader);
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，" + reason + ", 回传信息：" + extra.toString());
            nativeResponse.biddingFail(reason, extra);
        }
    }

    @Override
    protected Object getAdInstanceInfo() throws Throwable {
        // Reads the SDK response's private mAdInstanceInfo field by reflection; any reflection
        // failure propagates as the declared Throwable.
        return ReflectUtils.reflect(nativeResponse).field("mAdInstanceInfo").get();
    }

}
