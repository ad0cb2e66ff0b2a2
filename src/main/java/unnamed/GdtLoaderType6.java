package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Map;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT reward video (ad type 6).
 */
public class GdtLoaderType6 extends AbstractAdLoader {

    private RewardVideoAD rewardVideoAD;

    public GdtLoaderType6(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.REWARD_VIDEO;
    }

    @Override
    protected void doLoad() {
        // Unlike the banner and full-screen loaders, no Activity is required to load. The Activity
        // is only needed in doShow.
        RewardVideoADListener listener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onADLoad");
                // rewardVideoAD is assigned before loadAD() is called, so it is set when this
                // arrives.
                recordEcpm(rewardVideoAD.getECPM(), rewardVideoAD.getECPMLevel());
                recordExtraInfo(rewardVideoAD.getExtraInfo());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoCached() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onVideoCached");
            }

            @Override
            public void onADShow() {
                // onADShow is only logged. The listener hears of the show on exposure.
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onADShow");
            }

            @Override
            public void onADExpose() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onADExpose");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onReward");
                if (adListener != null) {
                    // The reward is granted to the listener here, independent of whether the video
                    // completes.
                    adListener.onStimulateSuccess();
                }
            }

            @Override
            public void onADClick() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onADClick");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onVideoComplete() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onVideoComplete");
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            @Override
            public void onADClose() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onADClose");
                if (adListener != null) {
                    // onRewardFinish always precedes onAdClosed.
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onError(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader6 onError: " + adError.getErrorMsg());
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
            rewardVideoAD = new RewardVideoAD(ctx, positionId, listener);
        } else {
            // The flag is true unless mutedConfig is 1. Only the bid path passes it; the plain
            // path leaves the SDK default.
            rewardVideoAD = new RewardVideoAD(ctx, positionId, listener, mutedConfig != 1, bidResponseId);
        }
        rewardVideoAD.loadAD();
    }

    @Override
    protected void doShow(Activity activity) {
        if (rewardVideoAD != null) {
            rewardVideoAD.showAD(activity);
        }
    }

    @Override
    protected void sendWinNotification() {
        if (rewardVideoAD != null) {
            rewardVideoAD.sendWinNotification(winPrice);
        }
    }

    @Override
    protected void sendLossNotification(String bidder, int winnerPriceCents) {
        if (rewardVideoAD != null) {
            rewardVideoAD.sendLossNotification(winnerPriceCents, 1, bidder);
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
