/*
 * Loads and shows a GDT unified interstitial ad as one loader in the chain driven by
 * AbstractAdLoader. doLoad needs a host Activity, creates unifiedAd (with the bid response id when
 * one is present) and starts loading. The listener forwards receive, exposure, click and close
 * events to adListener, and a no-ad result reports a bidding loss and moves to the next loader.
 * doShow, destroy and the win and loss notices all act on the same unifiedAd, once it exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.utils.FieldHelp;

import org.json.JSONObject;

public class GdtInterstitialLoader extends AbstractAdLoader {

    /**
     * Created in doLoad. The methods of this class check it for null before use, except
     * getAdvertisersInformation and the listener callbacks.
     */
    private UnifiedInterstitialAD unifiedAd;

    @Override
    public void destroy() {
        super.destroy();
        // Destroys the SDK ad after the parent's own cleanup, and does nothing extra if doLoad
        // never created it.
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
    }

    public GdtInterstitialLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem position, IAdListener adListener, AdWorkerParams requestParam, String positionId) {
        super(context, adSource, position, adListener, requestParam, positionId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Walks a fixed chain of private fields, starting from the fields declared on unifiedAd's
        // grandparent class, and returns the last value as a JSONObject. A null at any step throws
        // on the next getClass call, and a value of another type fails the final cast; nothing is
        // caught here.
        Object a = FieldHelp.getField(unifiedAd, unifiedAd.getClass().getSuperclass().getSuperclass(), "a");
        Object c = FieldHelp.getField(a, a.getClass(), "c");
        Object cc = FieldHelp.getField(c, c.getClass(), "c");
        Object d = FieldHelp.getField(cc, cc.getClass(), "d");
        Object dd = FieldHelp.getField(d, d.getClass(), "d");
        Object y = FieldHelp.getField(dd, dd.getClass(), "y");
        Object M = FieldHelp.getField(y, y.getClass().getSuperclass(), "M");
        return (JSONObject) M;
    }

    private void applyVideoOption() {
        // mutedConfig 0 leaves the SDK's own video settings in place. A value of 1 mutes both
        // autoplay and the detail page, and any other non-zero value, for example 2, unmutes both.
        if (unifiedAd != null && mutedConfig != 0) {
            boolean isAutoPlayMuted = mutedConfig == 1;
            boolean isDetailPageMuted = isAutoPlayMuted;

            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayMuted(isAutoPlayMuted)
                    .setDetailPageMuted(isDetailPageMuted)
                    .build();
            unifiedAd.setVideoOption(videoOption);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if (unifiedAd != null) {
            // Reapplies the video option right before showing, so the current mutedConfig is used
            // at show time as well as at load.
            applyVideoOption();
            unifiedAd.show(activity);
        }
    }

    @Override
    protected void sendLossNotification(String bidder, int winnerPriceCents) {
        //处理竞败
        if (unifiedAd != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，输给第三方ADN：" + bidder + "，输给的ecpm：" + winnerPriceCents);
            // Passes the winner's price in cents and the bidder code to the SDK, with reason code
            // 1.
            unifiedAd.sendLossNotification(winnerPriceCents, 1, bidder);
        }
    }

    @Override
    protected void sendWinNotification() {
        //竞胜
        if (unifiedAd != null) {
            // Reports winPrice to the SDK as the winning price.
            unifiedAd.sendWinNotification(winPrice);
        }
    }

    @Override
    protected void doLoad() {
        // Interstitials are only created with an Activity. Without one, the loader records the
        // failure and hands over to the next source, and debug builds also show a toast.
        if (getHostActivity() == null) {
            LogUtils.logi(AD_LOG_TAG, "GDT 插屏 不支持使用非Activity类型的context！");
            loadNext();
            loadFailStat("GDT 插屏 不支持使用非Activity类型的context！");
            if (SceneAdSdk.isDebug()) {
                Toast.makeText(context, "广告位 " + sceneAdId + " GDT 插屏 不支持使用非Activity类型的context！", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        UnifiedInterstitialADListener UnifiedInterstitialADListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                /**
                 * 广告数据准备完毕
                 */
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADReceive");
                // ECPM and extra info are recorded before loadSucceed is set and
                // adListener.onAdLoaded fires. unifiedAd is assigned before loadAD is called, so
                // it is already set when this callback runs.
                recordEcpm(unifiedAd.getECPM(), unifiedAd.getECPMLevel());
                recordExtraInfo(unifiedAd.getExtraInfo());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                /**
                 * 加载广告失败
                 *
                 */
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onNoAD: " + adError.getErrorMsg());
                // Sends a bidding loss with an empty bidder, price 0 and code 3, then moves on and
                // records errorCode-errorMsg.
                notifyBiddingLoss("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpened() {
                /**
                 * 广告打开
                 */
            }

            @Override
            public void onADExposure() {
                /**
                 * 插屏广告曝光
                 */
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADExposure");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                /**
                 * 广告点击
                 */
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADClosed() {
                /**
                 * 插屏广告关闭
                 */
                LogUtils.logi(null, "GDTLoader onADClosed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onRenderSuccess() {
                /**
                 * 模版广告渲染成功
                 */
            }

            @Override
            public void onRenderFail() {
                /**
                 * 模版广告渲染失败
                 */
            }
        };

        Activity mContext = getHostActivity();
        // An empty bidResponseId uses the three-argument constructor. Otherwise the five-argument
        // form passes bidResponseId as the last argument, with null as the fourth.
        if (TextUtils.isEmpty(bidResponseId)) {
            unifiedAd = new UnifiedInterstitialAD(mContext, positionId, UnifiedInterstitialADListener);
        } else {
            unifiedAd = new UnifiedInterstitialAD(mContext, positionId, UnifiedInterstitialADListener, null, bidResponseId);
        }
        // The video option is set before loadAD as well as in doShow.
        applyVideoOption();
        unifiedAd.loadAD();
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
