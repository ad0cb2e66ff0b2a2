package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.xm.ark.base.utils.log.LogUtils;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT full-screen video (ad type 12), the full-screen form of the unified interstitial. Needs an
 * Activity host.
 */
public class GdtLoaderType12 extends AbstractAdLoader {

    private UnifiedInterstitialAD fullScreenAd;

    public GdtLoaderType12(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FULL_VIDEO;
    }

    @Override
    protected void doLoad() {
        Activity activity = getHostActivity();
        // The full-screen ad is built on an Activity. Without one, the load moves to the next
        // loader and the failure is recorded.
        if (activity == null) {
            loadNext();
            loadFailStat("GDT 全屏视频 不支持使用非Activity类型的context！");
            return;
        }
        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onADReceive");
                // fullScreenAd is assigned before loadFullScreenAD() is called, so it is set here.
                recordEcpm(fullScreenAd.getECPM(), fullScreenAd.getECPMLevel());
                recordExtraInfo(fullScreenAd.getExtraInfo());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoCached() {
                // Cache, open and render events are only logged. A render failure does not reach
                // the listener or any statistic.
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onNoAD: " + adError.getErrorMsg());
                // A loss is reported first, then the next loader is tried, then the failure is
                // recorded.
                notifyBiddingLoss("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onADOpened");
            }

            @Override
            public void onADExposure() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onADExposure");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onADClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onADClosed");
                if (adListener != null) {
                    // Closing counts as the video finishing: the listener gets onVideoFinish
                    // before onAdClosed, even when the video was skipped.
                    adListener.onVideoFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onRenderSuccess() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onRenderSuccess");
            }

            @Override
            public void onRenderFail() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader12 onRenderFail");
            }
        };
        if (TextUtils.isEmpty(bidResponseId)) {
            fullScreenAd = new UnifiedInterstitialAD(activity, positionId, listener);
        } else {
            fullScreenAd = new UnifiedInterstitialAD(activity, positionId, listener, null, bidResponseId);
        }
        fullScreenAd.loadFullScreenAD();
    }

    @Override
    protected void doShow(Activity activity) {
        if (fullScreenAd != null) {
            // Showing before the load finished is not guarded here. A null ad is ignored silently.
            fullScreenAd.showFullScreenAD(activity);
        }
    }

    @Override
    protected void sendWinNotification() {
        if (fullScreenAd != null) {
            fullScreenAd.sendWinNotification(winPrice);
        }
    }

    @Override
    protected void sendLossNotification(String bidder, int winnerPriceCents) {
        if (fullScreenAd != null) {
            fullScreenAd.sendLossNotification(winnerPriceCents, 1, bidder);
        }
    }

    @Override
    public void destroy() {
        // Base state is released first, then the SDK ad.
        super.destroy();
        if (fullScreenAd != null) {
            fullScreenAd.destroy();
        }
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
