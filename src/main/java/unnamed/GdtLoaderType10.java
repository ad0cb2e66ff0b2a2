package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xm.ark.adcore.ad.controller.ViewRemoveUtils;
import com.xm.ark.base.utils.log.LogUtils;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT unified banner (ad type 10). Needs an Activity host; shown into the page's ad container.
 */
public class GdtLoaderType10 extends AbstractAdLoader {

    private UnifiedBannerView bannerView;

    public GdtLoaderType10(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.BANNER;
    }

    @Override
    protected void doLoad() {
        Activity activity = getHostActivity();
        // Without an Activity the banner cannot be built, so the load moves to the next loader at
        // once and the failure is recorded.
        if (activity == null) {
            loadNext();
            loadFailStat("GDT Banner 不支持使用非Activity类型的context！");
            return;
        }
        UnifiedBannerADListener listener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader10 onNoAD: " + adError.getErrorMsg());
                // A failed load reports a bidding loss with no winner and zero price before moving
                // on to the next loader.
                notifyBiddingLoss("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader10 onADReceive");
                // bannerView is assigned before loadAD() is called, so it is set when this
                // callback arrives.
                recordEcpm(bannerView.getECPM(), bannerView.getECPMLevel());
                recordExtraInfo(bannerView.getExtraInfo());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onADExposure() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader10 onADExposure");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClosed() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader10 onADClosed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader10 onADClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader10 onADLeftApplication");
            }
        };
        // With a bid response id the view loads that bid; otherwise it is a plain load for the
        // position.
        if (TextUtils.isEmpty(bidResponseId)) {
            bannerView = new UnifiedBannerView(activity, positionId, listener);
        } else {
            bannerView = new UnifiedBannerView(activity, positionId, listener, null, bidResponseId);
        }
        bannerView.loadAD();
    }

    @Override
    protected void doShow(Activity activity) {
        // A parent check keeps a second show from adding the same view again. Without a container
        // nothing is shown and no failure is reported.
        if (bannerView != null && bannerView.getParent() == null && params != null && params.getBannerContainer() != null) {
            ViewGroup container = params.getBannerContainer();
            container.addView(bannerView);
            // The SDK view is destroyed when it is removed from the container, not in destroy().
            ViewRemoveUtils.attachRemoveListener(container, bannerView, () -> bannerView.destroy());
        }
    }

    @Override
    protected void sendWinNotification() {
        if (bannerView != null) {
            bannerView.sendWinNotification(winPrice);
        }
    }

    @Override
    protected void sendLossNotification(String bidder, int winnerPriceCents) {
        if (bannerView != null) {
            bannerView.sendLossNotification(winnerPriceCents, 1, bidder);
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
