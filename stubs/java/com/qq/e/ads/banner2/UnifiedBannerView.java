/*
 * Stand-in for the GDT ad SDK's banner view (the GDT SDK is not served by any registry reached
 * here). loadAD answers on the main thread: with an error when the SDK was not initialised or the
 * position id is empty, else it fills itself with a plain placeholder built from the request
 * (label, title, position id, a close mark) and reports the ad received. Once it is on screen it
 * reports exposure, a tap on it a click, the close mark close (and the banner hides). destroy()
 * empties it and stops all reports. It carries no price of its own: getECPM() is -1.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.Map;

import standin.ads.ExposureWatcher;
import standin.ads.GdtAdRequest;

public class UnifiedBannerView extends FrameLayout {

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final GdtAdRequest request;
  private final UnifiedBannerADListener listener;
  private final Map<String, String> loadParams;
  private boolean destroyed;

  public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
    this(activity, posId, listener, null, null);
  }

  public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener,
      Map<String, String> loadParams, String token) {
    super(activity);
    this.request = new GdtAdRequest(posId, token);
    this.listener = listener;
    this.loadParams = loadParams;
  }

  public void loadAD() {
    mainHandler.post(() -> {
      if (destroyed || listener == null) {
        return;
      }
      AdError error = request.check();
      if (error != null) {
        listener.onNoAD(error);
        return;
      }
      boolean first = !request.isAnswered();
      request.answered();
      fill();
      listener.onADReceive();
      if (first) {
        ExposureWatcher.watch(this, () -> {
          if (!destroyed && listener != null) {
            listener.onADExposure();
          }
        });
      }
    });
  }

  private void fill() {
    removeAllViews();
    setVisibility(VISIBLE);
    LinearLayout content = new LinearLayout(getContext());
    content.setOrientation(LinearLayout.HORIZONTAL);
    content.setGravity(Gravity.CENTER_VERTICAL);
    content.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
    content.setPadding(16, 16, 16, 16);

    TextView text = new TextView(getContext());
    text.setText("广告 · 广点通横幅广告 · " + request.describe());
    text.setTextColor(Color.BLACK);
    content.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

    TextView close = new TextView(getContext());
    close.setText("×");
    close.setTextColor(Color.DKGRAY);
    close.setPadding(16, 0, 0, 0);
    close.setOnClickListener(v -> {
      if (!destroyed) {
        setVisibility(GONE);
        if (listener != null) {
          listener.onADClosed();
        }
      }
    });
    content.addView(close);

    addView(content, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setOnClickListener(v -> {
      if (!destroyed && listener != null) {
        listener.onADClicked();
      }
    });
  }

  public void destroy() {
    destroyed = true;
    removeAllViews();
    setOnClickListener(null);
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
