/*
 * Stand-in for the GDT ad SDK's unified interstitial ad, in its two forms: the interstitial
 * (loadAD/show) and the full-screen video (loadFullScreenAD/showFullScreenAD) (the GDT SDK is not
 * served by any registry reached here). A load answers on the main thread: with an error when the
 * SDK was not initialised or the position id is empty, else with an ad built from the request
 * (position id, bid token, load params, video option), rendered at once (and, for the full-screen
 * form, its placeholder video cached). Showing opens a plain placeholder screen: its opening
 * reports opened + exposure, a tap on the ad a click, the close button close; the full-screen
 * form plays a placeholder "video" of VIDEO_MILLIS first. An ad shows once. The ad carries no
 * price of its own: getECPM() is -1.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import standin.ads.GdtAdRequest;
import standin.ads.PlaceholderAdScreen;

public class UnifiedInterstitialAD {

  /** Length of the placeholder video of the full-screen form. */
  public static final long VIDEO_MILLIS = 5000;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final GdtAdRequest request;
  private final UnifiedInterstitialADListener listener;
  private final Map<String, String> loadParams;
  private VideoOption videoOption;
  private boolean fullScreen;
  private boolean shown;
  private boolean destroyed;
  private PlaceholderAdScreen screen;

  public UnifiedInterstitialAD(Activity activity, String posId,
      UnifiedInterstitialADListener listener) {
    this(activity, posId, listener, null, null);
  }

  public UnifiedInterstitialAD(Activity activity, String posId,
      UnifiedInterstitialADListener listener, Map<String, String> loadParams, String token) {
    this.request = new GdtAdRequest(posId, token);
    this.listener = listener;
    this.loadParams = loadParams;
  }

  public void setVideoOption(VideoOption videoOption) {
    this.videoOption = videoOption;
  }

  public void loadAD() {
    load(false);
  }

  public void loadFullScreenAD() {
    load(true);
  }

  private void load(final boolean asFullScreen) {
    mainHandler.post(() -> {
      if (destroyed || listener == null) {
        return;
      }
      AdError error = request.check();
      if (error != null) {
        listener.onNoAD(error);
        return;
      }
      request.answered();
      fullScreen = asFullScreen;
      shown = false;
      listener.onADReceive();
      listener.onRenderSuccess();
      if (asFullScreen) {
        listener.onVideoCached();
      }
    });
  }

  public void show(Activity activity) {
    if (!fullScreen) {
      open(activity, "广点通插屏广告", 0);
    }
  }

  public void showFullScreenAD(Activity activity) {
    if (fullScreen) {
      open(activity, "广点通全屏视频广告", VIDEO_MILLIS);
    }
  }

  private void open(Activity activity, String title, long videoMillis) {
    if (!request.isAnswered() || shown || destroyed || activity == null || activity.isFinishing()) {
      return;
    }
    shown = true;
    String body = request.describe()
        + (videoOption != null && videoOption.isAutoPlayMuted() ? "（静音）" : "");
    screen = PlaceholderAdScreen.show(activity, title, body, videoMillis,
        new PlaceholderAdScreen.Callback() {
          @Override
          public void onShown() {
            if (listener != null) {
              listener.onADOpened();
              listener.onADExposure();
            }
          }

          @Override
          public void onClicked() {
            if (listener != null) {
              listener.onADClicked();
            }
          }

          @Override
          public void onVideoEnd() {
          }

          @Override
          public void onClosed(boolean videoEnded) {
            if (listener != null) {
              listener.onADClosed();
            }
          }
        });
  }

  public void destroy() {
    destroyed = true;
    if (screen != null) {
      screen.discard();
      screen = null;
    }
  }

  /** -1: the ad carries no price (the stand-in has no price of its own to give). */
  public int getECPM() {
    return -1;
  }

  public String getECPMLevel() {
    return null;
  }

  public Map<String, Object> getExtraInfo() {
    Map<String, Object> info = request.extraInfo();
    if (request.isAnswered() && loadParams != null) {
      info.putAll(loadParams);
    }
    return info;
  }

  public void sendWinNotification(int price) {
    request.logWin(price);
  }

  public void sendLossNotification(int price, int reason, String adnId) {
    request.logLoss(price, reason, adnId);
  }
}
