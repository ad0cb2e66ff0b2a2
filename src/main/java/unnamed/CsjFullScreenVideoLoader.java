/*
 * Loads and shows a full-screen video ad from the TTAdSdk through the server-to-server bidding
 * flow of its base class. fetchS2sAd builds a slot from positionId and the bid adm, requests the
 * ad, and stores it. It then attaches a download listener and an interaction listener that forward
 * show, click, skip, finish and close events to adListener and toggle the video tip overlay.
 * doShow reattaches both listeners and plays the stored ad, so it does nothing before a successful
 * load. getToken builds the same slot to request a bidding token.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.xm.ark.adcore.ad.controller.VideoAdFloatController;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.CsjDownloadListener;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class CsjFullScreenVideoLoader extends CsjS2sBiddingLoader {

    public CsjFullScreenVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                    IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.REWARD_VIDEO;
    }



    /**
     * Builds the slot for both the load and the bidding-token request, so both describe the same
     * position, size, orientation and reward parameters.
     */
    private AdSlot buildAdSlot2() {
        AdSlot.Builder ttAdSlotBuilder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setExpressViewAcceptedSize(500, 500)//期望模板广告view的size
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL);
        // A null or empty adm yields a plain slot; otherwise withBid ties the load to the ad won
        // in bidding.
        if (!TextUtils.isEmpty(adm)) {
            ttAdSlotBuilder.withBid(adm);
        }
        // Reward parameters are applied last, on top of the base settings.
        applyRewardParams(ttAdSlotBuilder);
        return ttAdSlotBuilder.build();
    }

    /**
     * Set only in onFullScreenVideoAdLoad; null until a load succeeds.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Created at load time and kept so doShow can attach the same listener again.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;


    @Override
    protected void doShow(Activity activity) {
        TTFullScreenVideoAd ttFullScreenVideoAd = fullScreenVideoAd;
        // Nothing is shown when no ad has loaded or no activity is given.
        if (ttFullScreenVideoAd != null && activity != null) {
            // A fresh download listener bound to this loader replaces the one attached at load.
            CsjDownloadListener downloadListener = new CsjDownloadListener(this);
            ttFullScreenVideoAd.setDownloadListener(downloadListener);
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
            // Shown with the GAME_GIFT_BONUS scene constant and no custom scene name.
            ttFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }
    }

    @Override
    protected void fetchS2sAd() {
        AdSlot adSlot = buildAdSlot2();
        createAdNative2().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG, toString() + " CsjLoader27 onError,sceneAdId:" + sceneAdId + ",position:" + positionId + ",code: " + code + ", message: " + message);
                // The next source is requested first, then the failure is recorded as
                // code-message, e.g. code 40 and "no fill" give "40-no fill".
                loadNext();
                loadFailStat(code + "-" + message);
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.logi(AD_LOG_TAG, toString() + " CsjLoader27 onFullScreenVideoCached");
            }

            // Left empty; caching is only logged by the no-argument overload.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtils.logi(AD_LOG_TAG, toString() + " CsjLoader27 onFullScreenVideoAdLoad sceneAdId:" + sceneAdId + ",position:" + positionId);

                fullScreenVideoAd = ttFullScreenVideoAd;
                // Request ids are taken from the ad's media extra info before any listener can
                // fire.
                applyRequestIds(fullScreenVideoAd.getMediaExtraInfo());

                CsjDownloadListener downloadListener = new CsjDownloadListener(CsjFullScreenVideoLoader.this);

                fullScreenVideoAd.setDownloadListener(downloadListener);
                interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, "CsjLoader27 onAdShow sceneAdId:" + sceneAdId + ",position:" + positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                        // The tip text comes from params, or is empty when params is null.
                        VideoAdFloatController.getIns(application)
                                .showTip(params != null ? params.getVideoTips() : "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, "CsjLoader27 onAdVideoBarClick");
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, "CsjLoader27 onAdClose");
                        if (adListener != null) {
                            // onRewardFinish is sent on every close before onAdClosed, whether the
                            // video completed or was skipped.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        // The tip is hidden on close as well as on completion, so a skipped video
                        // still removes it.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, "CsjLoader27 onVideoComplete");
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                        // The tip is hidden here, when the video completes, and also when the ad
                        // closes.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.logi(AD_LOG_TAG, "CsjLoader27 onSkippedVideo");
                        if (adListener != null) {
                            adListener.onSkippedVideo();
                        }
                    }
                };
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
                if (adListener != null) {
                    // onAdLoaded fires only after the ad and its listeners are stored, so a show
                    // started from it can play immediately.
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getToken() {
        // The token is requested for a slot identical to the load slot, including any adm already
        // set.
        return TTAdSdk.getAdManager().getBiddingToken(buildAdSlot2(), true, 8);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads a private field of the ad's concrete class by reflection, then invokes a
        // no-argument method declared on that value's class and casts the result. A null
        // fullScreenVideoAd or a missing field or method throws.
        Field tt4Ad = fullScreenVideoAd.getClass().getDeclaredField("ge");
        tt4Ad.setAccessible(true);
        Object obj = tt4Ad.get(fullScreenVideoAd);
        Method methodGetExtraObj = obj.getClass().getDeclaredMethod("iz");
        return (JSONObject) methodGetExtraObj.invoke(obj);
    }

    @Override
    protected boolean isVideo() {
        // Marks this source as a video ad for the base class.
        return true;
    }
}
