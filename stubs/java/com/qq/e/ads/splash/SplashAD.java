/*
 * Stand-in for the GDT ad SDK's splash ad (the GDT SDK is not served by any registry reached
 * here). fetchAdOnly answers on the main thread: with an error when the SDK was not initialised or
 * the position id is empty, else with an ad built from the request, valid for VALID_MILLIS
 * (onADLoaded gets the elapsed-realtime it expires at). showAd puts a plain placeholder into the
 * container: present is reported when it is added, exposure once it is on screen, a tap on it a
 * click; it counts down SHOW_MILLIS with a tick each second, and its end or the skip button takes
 * it away and reports dismissed. An ad shows once. It carries no price of its own: getECPM() is
 * -1.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.Map;

import standin.ads.ExposureWatcher;
import standin.ads.GdtAdRequest;

public class SplashAD {

  /** How long a loaded splash ad may wait to be shown. */
  public static final long VALID_MILLIS = 30 * 60 * 1000L;
  /** How long a shown splash ad stays. */
  public static final long SHOW_MILLIS = 5000;
  private static final long TICK_MILLIS = 1000;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final GdtAdRequest request;
  private final SplashADListener listener;
  private final int fetchDelay;
  private long expireAt;
  private boolean shown;
  private boolean dismissed;
  private FrameLayout adView;
  private TextView skipView;
  private long endAt;

  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (dismissed) {
        return;
      }
      long left = endAt - SystemClock.uptimeMillis();
      if (left <= 0) {
        dismiss();
        return;
      }
      skipView.setText("跳过 " + ((left + TICK_MILLIS - 1) / TICK_MILLIS));
      if (listener != null) {
        listener.onADTick(left);
      }
      mainHandler.postDelayed(this, Math.min(TICK_MILLIS, left));
    }
  };

  public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
    this(context, posId, listener, fetchDelay, null);
  }

  public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay,
      String token) {
    this.request = new GdtAdRequest(posId, token);
    this.listener = listener;
    // Here fetchDelay only shows up in getExtraInfo. The GDT SDK uses it as the load timeout, in
    // milliseconds.
    this.fetchDelay = fetchDelay;
  }

  public void fetchAdOnly() {
    mainHandler.post(() -> {
      if (listener == null) {
        return;
      }
      AdError error = request.check();
      if (error != null) {
        listener.onNoAD(error);
        return;
      }
      request.answered();
      expireAt = SystemClock.elapsedRealtime() + VALID_MILLIS;
      listener.onADLoaded(expireAt);
    });
  }

  public void showAd(ViewGroup container) {
    if (!request.isAnswered() || shown || container == null) {
      return;
    }
    if (SystemClock.elapsedRealtime() > expireAt) {
      if (listener != null) {
        listener.onNoAD(new AdError(4011, "splash ad expired"));
      }
      return;
    }
    shown = true;
    Context context = container.getContext();
    adView = new FrameLayout(context);
    adView.setBackgroundColor(Color.WHITE);

    TextView body = new TextView(context);
    body.setText("广告\n广点通开屏广告\n" + request.describe());
    body.setTextColor(Color.BLACK);
    body.setGravity(Gravity.CENTER);
    adView.addView(body, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    skipView = new TextView(context);
    skipView.setTextColor(Color.BLACK);
    skipView.setBackgroundColor(Color.LTGRAY);
    skipView.setPadding(24, 12, 24, 12);
    skipView.setText("跳过 " + (SHOW_MILLIS / TICK_MILLIS));
    skipView.setOnClickListener(v -> dismiss());
    FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.TOP | Gravity.END);
    adView.addView(skipView, skipParams);

    adView.setOnClickListener(v -> {
      if (!dismissed && listener != null) {
        listener.onADClicked();
      }
    });
    ExposureWatcher.watch(adView, () -> {
      if (!dismissed && listener != null) {
        listener.onADExposure();
      }
    });
    container.addView(adView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    if (listener != null) {
      listener.onADPresent();
    }
    endAt = SystemClock.uptimeMillis() + SHOW_MILLIS;
    mainHandler.postDelayed(tick, TICK_MILLIS);
  }

  private void dismiss() {
    if (dismissed) {
      return;
    }
    dismissed = true;
    mainHandler.removeCallbacks(tick);
    if (adView != null && adView.getParent() instanceof ViewGroup) {
      ((ViewGroup) adView.getParent()).removeView(adView);
    }
    if (listener != null) {
      listener.onADDismissed();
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
    if (request.isAnswered()) {
      info.put("fetch_delay", fetchDelay);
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
