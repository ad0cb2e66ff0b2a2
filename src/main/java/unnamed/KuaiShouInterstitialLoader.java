/*
 * Loads and shows a Kuaishou interstitial ad inside the bidding loader framework. fetchS2sAd waits
 * until the SDK is ready, then requests the ad. The load callback keeps the first returned ad,
 * builds an interaction listener that forwards clicks, shows, dismissal and skips to the caller's
 * IAdListener, and then reports onAdLoaded. doShow later plays that stored ad with the stored
 * listener, so it depends on a successful load first. Load errors and empty results move on to the
 * next source and record a failure statistic.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 插屏
 */
public class KuaiShouInterstitialLoader extends KuaiShouBiddingLoader {

    /**
     * Set only in the load callback. doShow, the listener wiring and the reflection read all
     * depend on it being non-null.
     */
    private KsInterstitialAd interstitialAd;
    private KsInterstitialAd.AdInteractionListener interactionListener;

    public KuaiShouInterstitialLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    /**
     * Uses the scene built by the base class. Because results arrive asynchronously in the
     * listener, this method itself returns before any ad is available.
     */
    private void loadInterstitialAd2() {
        KsAdSDK.getLoadManager().loadInterstitialAd(
                buildSceneBuilder().build(), new KsLoadManager.InterstitialAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        // On a load error, the chain first moves on to the next source and then
                        // records the failure as "code-message".
                        LogUtils.loge(AD_LOG_TAG, "KuaiShouLoader8 onError, code: " + code + ", message: " + msg);
                        loadNext();
                        loadFailStat(code + "-" + msg);
                    }

                    @Override
                    public void onRequestResult(int i) {
                        LogUtils.logi(AD_LOG_TAG, "onRequestResult : 插屏⾴告请求填充个数 " + i);
                    }

                    @Override
                    public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> adList) {
                        LogUtils.logi(AD_LOG_TAG, "onInterstitialAdLoad : " + adList);
                        // A null or empty list is treated like a load error: the next source is
                        // tried and a failure is recorded.
                        if (adList == null || adList.size() == 0) {
                            loadNext();
                            loadFailStat("onSplashScreenAdLoad success but empty");
                            return;
                        }
                        // Only the first ad is kept even if several are filled. Its media extra
                        // info supplies the request id applied to this loader.
                        interstitialAd = adList.get(0);
                        applyExtraRequestId(interstitialAd.getMediaExtraInfo());
                        interactionListener = new KsInterstitialAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onAdClicked");
                                if (adListener != null) {
                                    adListener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdShow() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onAdShow");
                                if (adListener != null) {
                                    adListener.onAdShowed();
                                }
                            }

                            // Only logged here. The caller's onAdClosed is driven by onPageDismiss
                            // instead.
                            @Override
                            public void onAdClosed() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onAdClosed");
                            }

                            @Override
                            public void onPageDismiss() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onPageDismiss");
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                            }

                            @Override
                            public void onVideoPlayError(int code, int extra) {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onVideoPlayError code=" + code + ",extra=" + extra);
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onVideoPlayEnd");
                            }

                            @Override
                            public void onVideoPlayStart() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onVideoPlayStart");
                            }

                            @Override
                            public void onSkippedAd() {
                                LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader8 onSkippedAd");
                                if (adListener != null) {
                                    adListener.onSkippedVideo();
                                }
                            }
                        };
                        interstitialAd.setAdInteractionListener(interactionListener);
                        // Signalled only after the ad and its listener are stored, so a show
                        // triggered from onAdLoaded finds both in place.
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }
                });
    }

    @Override
    protected void doShow(Activity activity) {
        // Does nothing when no ad has loaded or no Activity is given.
        if (interstitialAd != null && activity != null) {
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();
            interstitialAd.setAdInteractionListener(interactionListener);
            // 0 保持默认声音设置，1 为静音
            if (mutedConfig != 0) {
                videoPlayConfig.setVideoSoundEnable(!(mutedConfig == 1));
            }
            interstitialAd.showInterstitialAd(activity, videoPlayConfig);
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void fetchS2sAd() {
        // The load is deferred through executeIfSdkReady, so it only runs once the Kuaishou SDK is
        // initialized.
        executeIfSdkReady(this::loadInterstitialAd2);
    }

    /**
     * Reads the ad's private mAdTemplate field by reflection and returns the first AdInfo, or null
     * when the template or its list is empty. This must only be called after a load has stored
     * interstitialAd. If the SDK class has no such field, the NoSuchFieldException propagates
     * through the declared Throwable.
     */
    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // 获取广告主信息
        Field declaredField = interstitialAd.getClass().getDeclaredField("mAdTemplate");
        declaredField.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) declaredField.get(interstitialAd);
        if (adTemplate != null && adTemplate.adInfoList.size() > 0) {
            AdInfo adInfo = adTemplate.adInfoList.get(0);
            return adInfo;
        }
        return null;
    }

}
