/*
 * Stand-in for the KuaiShou ad SDK's interstitial ad (the KuaiShou SDK is not served by any
 * registry reached here). showInterstitialAd opens a plain placeholder screen: its opening reports
 * show, a tap on the ad reports a click, the close button reports close and then page dismiss.
 * An ad shows once. The ad's facts are kept in mAdTemplate.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.HashMap;
import java.util.Map;

import standin.ads.PlaceholderAdScreen;

public class KsInterstitialAd {

  private final AdTemplate mAdTemplate = new AdTemplate();
  private final String llsid;
  private final long ecpm;
  private AdInteractionListener listener;
  private boolean shown;

  KsInterstitialAd(AdInfo adInfo, String llsid, long ecpm) {
    this.mAdTemplate.adInfoList.add(adInfo);
    this.llsid = llsid;
    this.ecpm = ecpm;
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

  public void setAdInteractionListener(AdInteractionListener listener) {
    this.listener = listener;
  }

  public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
    if (shown || activity == null || activity.isFinishing()) {
      return;
    }
    shown = true;
    AdInfo info = mAdTemplate.adInfoList.get(0);
    String body = info.adBaseInfo.adDescription
        + (config != null && !config.isVideoSoundEnable() ? "（静音）" : "");
    PlaceholderAdScreen.show(activity, info.adBaseInfo.productName, body, 0,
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
              listener.onAdClicked();
            }
          }

          @Override
          public void onVideoEnd() {
          }

          @Override
          public void onClosed(boolean videoEnded) {
            if (listener != null) {
              listener.onAdClosed();
              listener.onPageDismiss();
            }
          }
        });
  }

  /**
   * Only show, click, close and dismiss are called here; the SDK also reports video and skip
   * events.
   */
  public interface AdInteractionListener {
    void onAdClicked();

    void onAdShow();

    void onAdClosed();

    void onPageDismiss();

    void onVideoPlayError(int code, int extra);

    void onVideoPlayEnd();

    void onVideoPlayStart();

    void onSkippedAd();
  }
}
