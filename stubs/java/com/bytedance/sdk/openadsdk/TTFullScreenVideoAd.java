/*
 * Stand-in for the CSJ (Pangle) ad SDK's full-screen video ad (the CSJ SDK is not served by any
 * registry reached here). showFullScreenVideoAd opens a plain placeholder screen playing a
 * placeholder "video" of VIDEO_MILLIS: its opening reports show, a tap on the ad reports a click
 * (the video bar), the video's end reports complete, the close button reports skipped (when the
 * video had not ended) and then close. An ad shows once.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import standin.ads.PlaceholderAdScreen;

public class TTFullScreenVideoAd {

  /** Length of the placeholder video. */
  public static final long VIDEO_MILLIS = 5000;

  private final AdSlot adSlot;
  private final String requestId;
  private FullScreenVideoAdInteractionListener listener;
  private boolean shown;

  TTFullScreenVideoAd(AdSlot adSlot, String requestId) {
    this.adSlot = adSlot;
    this.requestId = requestId;
  }

  /** The answer's request id ("request_id") and the slot it was asked for ("tag_id"). */
  public Map<String, Object> getMediaExtraInfo() {
    Map<String, Object> info = new HashMap<>();
    info.put("request_id", requestId);
    info.put("tag_id", TextUtils.isEmpty(adSlot.getPrimeRit())
        ? adSlot.getCodeId() : adSlot.getPrimeRit());
    return info;
  }

  public void setDownloadListener(TTAppDownloadListener downloadListener) {
    if (downloadListener != null) {
      downloadListener.onIdle();
    }
  }

  public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
    this.listener = l;
  }

  public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene,
      String customScene) {
    if (shown || activity == null || activity.isFinishing()) {
      return;
    }
    shown = true;
    String body = "代码位 " + adSlot.getCodeId()
        + (TextUtils.isEmpty(adSlot.getBidAdm()) ? "" : "（竞价）")
        + (scene != null ? " · " + scene.name() : "")
        + (TextUtils.isEmpty(customScene) ? "" : " · " + customScene);
    PlaceholderAdScreen.show(activity, "穿山甲全屏视频广告", body, VIDEO_MILLIS,
        new PlaceholderAdScreen.Callback() {
          @Override
          public void onShown() {
            if (listener != null) {
              listener.onAdShow();
            }
          }

          @Override
          public void onClicked() {
            if (listener != null) {
              listener.onAdVideoBarClick();
            }
          }

          @Override
          public void onVideoEnd() {
            if (listener != null) {
              listener.onVideoComplete();
            }
          }

          @Override
          public void onClosed(boolean videoEnded) {
            if (listener == null) {
              return;
            }
            if (!videoEnded) {
              listener.onSkippedVideo();
            }
            listener.onAdClose();
          }
        });
  }

  public interface FullScreenVideoAdInteractionListener {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onSkippedVideo();
  }
}
