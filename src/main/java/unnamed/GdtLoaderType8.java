package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.xm.ark.base.utils.log.LogUtils;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT splash (ad type 8): fetched first, shown into the page's ad container.
 */
public class GdtLoaderType8 extends AbstractAdLoader {

    private SplashAD splashAD;

    public GdtLoaderType8(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.SPLASH;
    }

    @Override
    protected void doLoad() {
        // Splash is fetched without a container and shown later into one, so load and show are
        // separate steps.
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onADLoaded");
                // splashAD is assigned before fetchAdOnly() is called, so it is set here.
                recordEcpm(splashAD.getECPM(), splashAD.getECPMLevel());
                recordExtraInfo(splashAD.getExtraInfo());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onADPresent() {
                // Present and tick events are only logged; the listener is told of the show on
                // exposure.
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onADPresent");
            }

            @Override
            public void onADExposure() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onADExposure");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onADClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onADTick " + millisUntilFinished);
            }

            @Override
            public void onADDismissed() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onADDismissed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader8 onNoAD: " + adError.getErrorMsg());
                // A loss is reported first, then the next loader is tried, then the failure is
                // recorded.
                notifyBiddingLoss("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
            }
        };
        // Falls back to the application context when the loader has none.
        Context ctx = context != null ? context : application;
        if (TextUtils.isEmpty(bidResponseId)) {
            // The countdown is given in seconds and passed in milliseconds: 5 becomes 5000.
            splashAD = new SplashAD(ctx, positionId, listener, getMaxCountDownTime() * 1000);
        } else {
            splashAD = new SplashAD(ctx, positionId, listener, getMaxCountDownTime() * 1000, bidResponseId);
        }
        splashAD.fetchAdOnly();
    }

    @Override
    protected void doShow(Activity activity) {
        // Without a container nothing is shown and no failure is reported.
        if (splashAD != null && params != null && params.getBannerContainer() != null) {
            ViewGroup container = params.getBannerContainer();
            splashAD.showAd(container);
        }
    }

    @Override
    protected void sendWinNotification() {
        if (splashAD != null) {
            splashAD.sendWinNotification(winPrice);
        }
    }

    @Override
    protected void sendLossNotification(String bidder, int winnerPriceCents) {
        if (splashAD != null) {
            splashAD.sendLossNotification(winnerPriceCents, 1, bidder);
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
