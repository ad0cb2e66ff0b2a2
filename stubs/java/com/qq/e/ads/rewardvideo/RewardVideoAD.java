/*
 * Stand-in for the GDT ad SDK's reward video ad (the GDT SDK is not served by any registry reached
 * here). loadAD answers on the main thread: with an error when the SDK was not initialised or the
 * position id is empty, else with an ad built from the request (position id, bid token, sound)
 * whose placeholder video is cached at once. showAD opens a plain placeholder screen playing a
 * placeholder "video" of VIDEO_MILLIS: its opening reports show + exposure, a tap on the ad a
 * click, the video's end complete and then the reward (with a new transaction id), the close
 * button close. An ad shows once. The ad carries no price of its own: getECPM() is -1.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.ads.GdtAdRequest;
import standin.ads.PlaceholderAdScreen;

public class RewardVideoAD {

  /** Length of the placeholder video. */
  public static final long VIDEO_MILLIS = 5000;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final GdtAdRequest request;
  private final RewardVideoADListener listener;
  private final boolean volumeOn;
  private boolean shown;

  public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
    this(context, posId, listener, true, null);
  }

  public RewardVideoAD(Context context, String posId, RewardVideoADListener listener,
      boolean volumeOn, String token) {
    this.request = new GdtAdRequest(posId, token);
    this.listener = listener;
    this.volumeOn = volumeOn;
  }

  public void loadAD() {
    mainHandler.post(() -> {
      if (listener == null) {
        return;
      }
      AdError error = request.check();
      if (error != null) {
        listener.onError(error);
        return;
      }
      request.answered();
      shown = false;
      listener.onADLoad();
      listener.onVideoCached();
    });
  }

  public void showAD(Activity activity) {
    if (!request.isAnswered() || shown || activity == null || activity.isFinishing()) {
      return;
    }
    shown = true;
    String body = request.describe() + (volumeOn ? "" : "（静音）");
    PlaceholderAdScreen.show(activity, "广点通激励视频广告", body, VIDEO_MILLIS,
        new PlaceholderAdScreen.Callback() {
          @Override
          public void onShown() {
            if (listener != null) {
              listener.onADShow();
              listener.onADExpose();
            }
          }

          @Override
          public void onClicked() {
            if (listener != null) {
              listener.onADClick();
            }
          }

          @Override
          public void onVideoEnd() {
            if (listener != null) {
              listener.onVideoComplete();
              Map<String, Object> reward = new HashMap<>();
              reward.put("transId", UUID.randomUUID().toString());
              listener.onReward(reward);
            }
          }

          @Override
          public void onClosed(boolean videoEnded) {
            if (listener != null) {
              listener.onADClose();
            }
          }
        });
  }

  /** -1: the ad carries no price (the stand-in has no price of its own to give). */
  public int getECPM() {
    return -1;
  }

  public String getECPMLevel() {
    return null;
  }

  public Map<String, Object> getExtraInfo() {
    return request.extraInfo();
  }

  public void sendWinNotification(int price) {
    request.logWin(price);
  }

  public void sendLossNotification(int price, int reason, String adnId) {
    request.logLoss(price, reason, adnId);
  }
}
