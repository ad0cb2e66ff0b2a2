/*
 * Stand-in for the KuaiShou ad SDK's full-screen video ad (the KuaiShou SDK is not served by any
 * registry reached here). showFullScreenVideoAd opens a plain placeholder screen playing a
 * placeholder "video" of VIDEO_MILLIS: its opening reports play start, a tap on the ad reports a
 * click, the video's end reports play end, and the close button reports skipped (when the video
 * had not ended) and then page dismiss. An ad shows once. The ad's facts are kept in mAdInfo.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

import standin.ads.PlaceholderAdScreen;

public class KsFullScreenVideoAd {

  /** Length of the placeholder video. */
  public static final long VIDEO_MILLIS = 5000;

  private final AdInfo mAdInfo;
  private final String llsid;
  private final long ecpm;
  private FullScreenVideoAdInteractionListener listener;
  private boolean shown;

  KsFullScreenVideoAd(AdInfo adInfo, String llsid, long ecpm) {
    this.mAdInfo = adInfo;
    this.llsid = llsid;
    this.ecpm = ecpm;
  }

  /** False once the ad has been shown. */
  public boolean isAdEnable() {
    return !shown;
  }

  /** The answer's request id ("llsid") and, for a bid ad, its ECPM in fen ("ecpm"). */
  public Map<String, Object> getMediaExtraInfo() {
    Map<String, Object> info = new HashMap<>();
    info.put("llsid", llsid);
    if (ecpm >= 0) {
      info.put("ecpm", ecpm);
    }
    return info;
  }

  public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
    this.listener = l;
  }

  public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
    if (shown || activity == null || activity.isFinishing()) {
      return;
    }
    shown = true;
    String body = mAdInfo.adBaseInfo.adDescription
        + (config != null && !config.isVideoSoundEnable() ? "（静音）" : "");
    PlaceholderAdScreen.show(activity, mAdInfo.adBaseInfo.productName, body, VIDEO_MILLIS,
        new PlaceholderAdScreen.Callback() {
          @Override
          public void onShown() {
            if (listener != null) {
              listener.onVideoPlayStart();
            }
          }

          @Override
          public void onClicked() {
            if (listener != null) {
              listener.onAdClicked();
            }
          }

          @Override
          public void onVideoEnd() {
            if (listener != null) {
              listener.onVideoPlayEnd();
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
            listener.onPageDismiss();
          }
        });
  }

  /**
   * This stub never calls onVideoPlayError; the SDK reports failed video playback through it.
   */
  public interface FullScreenVideoAdInteractionListener {
    void onAdClicked();

    void onPageDismiss();

    void onVideoPlayError(int code, int extra);

    void onVideoPlayEnd();

    void onSkippedVideo();

    void onVideoPlayStart();
  }
}
