/*
 * Loads and shows a Kuaishou full-screen video ad. fetchS2sAd hands requestAd to
 * executeIfSdkReady, and requestAd builds a scene and asks the SDK load manager for ads. A
 * non-empty result keeps its first ad in fullScreenAd and tells adListener it loaded; an error or
 * empty result calls loadNext and records the failure with loadFailStat. doShow plays the stored
 * ad in portrait once it is enabled and an activity is given, forwarding the SDK's playback events
 * to adListener. getAdvertisersInformation reads the ad's private mAdInfo field by reflection.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.core.response.model.AdInfo;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class FullScreenVideoLoader extends KuaiShouBiddingLoader {
    /**
     * Set only by a non-empty load result; while it is null, doShow does nothing.
     */
    private KsFullScreenVideoAd fullScreenAd;
    private KsFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;

    public FullScreenVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem,
                           IAdListener adListener, AdWorkerParams params, String sessionId) {
        super(context, adSource, adPositionItem, adListener, params, sessionId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void fetchS2sAd() {
        // Passed as a method reference, so the request happens only when executeIfSdkReady runs
        // it.
        executeIfSdkReady(this::requestAd);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    private void requestAd() {
        KsScene scene = buildSceneBuilder()
                .build();
        KsLoadManager manager = KsAdSDK.getLoadManager();
        manager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtils.loge(AD_LOG_TAG, "KuaiShouLoader2 onError, code: " + i
                        + ", message: " + s);
                // loadNext runs before the failure is recorded; the reason joins code and message
                // with a dash, so code 1 with message "x" gives "1-x".
                loadNext();
                FullScreenVideoLoader.this.loadFailStat(i + "-" + s);

            }

            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {

            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                LogUtils.loge(AD_LOG_TAG, "onRewardVideoAdLoad");
                // Only the first element is used; a null list, an empty list or a null first
                // element all take the failure path.
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    fullScreenAd = list.get(0);
                    // The ad's media extra info reaches applyExtraRequestId before the listener
                    // hears that the ad loaded.
                    applyExtraRequestId(fullScreenAd.getMediaExtraInfo());
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else {
                    loadNext();
                    FullScreenVideoLoader.this.loadFailStat("获取快手展示对象为空");
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // Nothing is shown when no ad was loaded, when the SDK reports the ad as not enabled, or
        // when the activity is null.
        if (fullScreenAd != null && fullScreenAd.isAdEnable()) {
            if (null == activity) {
                return;
            }
            // showLandscape(false) asks for portrait playback.
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(false)
                    .build();
            // The listener is attached just before showing, so this showing's events reach the
            // current adListener.
            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader2 onAdClicked");
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onPageDismiss() {
                    LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader2 onPageDismiss");

                    if (adListener != null) {
                        // On dismissal the listener gets onRewardFinish first and then onAdClosed.
                        adListener.onRewardFinish();
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader2 onSkippedVideo");
                    if (adListener != null) {
                        adListener.onSkippedVideo();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader2 onVideoPlayEnd");
                    if (adListener != null) {
                        adListener.onVideoFinish();
                    }
                }

                @Override
                public void onVideoPlayError(int code, int i1) {
                    // Playback errors are only logged; adListener is not told.
                    LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader2 onVideoPlayError code=" + code + ",extra=" + i1);
                }

                @Override
                public void onVideoPlayStart() {
                    LogUtils.logi(AD_LOG_TAG, "KuaiShouLoader2 onVideoPlayStart");
                    if (adListener != null) {
                        // The start of playback is what reports the ad as shown.
                        adListener.onAdShowed();
                    }
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity, videoPlayConfig);
        }

    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // A null fullScreenAd throws NullPointerException here, and a missing field throws
        // NoSuchFieldException; both reach the caller through the throws clause.
        Field adInfoField = fullScreenAd.getClass().getDeclaredField("mAdInfo");
        adInfoField.setAccessible(true);
        return (AdInfo) adInfoField.get(fullScreenAd);
    }
}
