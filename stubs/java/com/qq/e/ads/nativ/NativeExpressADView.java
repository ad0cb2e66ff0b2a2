/*
 * Stand-in for the GDT ad SDK's express ad view (the GDT SDK is not served by any registry reached
 * here). render() fills it with a plain placeholder (label, title, the position id, a close mark)
 * of the requested width and reports render success; once it is on screen it reports exposure, a
 * tap on it reports a click and the close mark reports close. destroy() empties it and stops all
 * reports. It carries no price of its own: its bound data's ECPM is -1. Win and loss notifications
 * are logged.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.pi.AdData;

import java.util.Map;

import standin.ads.ExposureWatcher;
import standin.ads.GdtAdRequest;

public class NativeExpressADView extends FrameLayout {

  private final ADSize size;
  private final GdtAdRequest request;
  private final VideoOption videoOption;
  private final NativeExpressAD.NativeExpressADListener listener;
  private boolean rendered;
  private boolean destroyed;

  NativeExpressADView(Context context, ADSize size, GdtAdRequest request,
      VideoOption videoOption, NativeExpressAD.NativeExpressADListener listener) {
    super(context);
    this.size = size;
    this.request = request;
    this.videoOption = videoOption;
    this.listener = listener;
  }

  public void render() {
    if (destroyed || rendered) {
      return;
    }
    rendered = true;
    Context context = getContext();
    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
    content.setPadding(dp(8), dp(8), dp(8), dp(8));

    TextView close = new TextView(context);
    close.setText("广告  ×");
    close.setTextColor(Color.DKGRAY);
    close.setGravity(Gravity.END);
    close.setOnClickListener(v -> {
      if (!destroyed && listener != null) {
        listener.onADClosed(this);
      }
    });
    content.addView(close, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    TextView title = new TextView(context);
    title.setText("广点通模板广告");
    title.setTextColor(Color.BLACK);
    title.setTextSize(16);
    content.addView(title);

    TextView body = new TextView(context);
    body.setText(request.describe()
        + (videoOption != null && videoOption.isAutoPlayMuted() ? "（静音）" : ""));
    body.setTextColor(Color.BLACK);
    content.addView(body);

    int width = size != null && size.getWidth() > 0
        ? dp(size.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
    int height = size != null && size.getHeight() > 0
        ? dp(size.getHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
    addView(content, new FrameLayout.LayoutParams(width, height));

    setOnClickListener(v -> {
      if (!destroyed && listener != null) {
        listener.onADClicked(this);
      }
    });
    ExposureWatcher.watch(this, () -> {
      if (!destroyed && listener != null) {
        listener.onADExposure(this);
      }
    });
    post(() -> {
      if (!destroyed && listener != null) {
        listener.onRenderSuccess(this);
      }
    });
  }

  public void destroy() {
    destroyed = true;
    removeAllViews();
    setOnClickListener(null);
  }

  /** The price data of the ad: no price of its own (-1, no level). */
  public AdData getBoundData() {
    return new AdData() {
      @Override
      public int getECPM() {
        return -1;
      }

      @Override
      public String getECPMLevel() {
        return null;
      }
    };
  }

  /** Extra facts of the ad: its request id, position id and whether it was a bid load. */
  public Map<String, Object> getExtraInfo() {
    return request.extraInfo();
  }

  public void sendWinNotification(int price) {
    request.logWin(price);
  }

  public void sendLossNotification(int price, int reason, String adnId) {
    request.logLoss(price, reason, adnId);
  }

  private int dp(int value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
        getResources().getDisplayMetrics());
  }
}
