/*
 * Stand-in for the Baidu (mobads) ad SDK's feed ad (the Baidu SDK is not served by any registry
 * reached here). Its texts come from the request (place id); it is no app download, has no images
 * and no price of its own (getECPMLevel() is ""). The host draws it and hands its views to
 * registerViewForInteraction: once the container is on screen the ad reports exposure (or, if the
 * container leaves the window before it was ever shown, exposure failed), a tap on a click view
 * reports a click; unregisterView ends the reports. Bidding results are logged.
 */
package com.baidu.mobads.sdk.api;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.ads.ExposureWatcher;

public class NativeResponse {

  private static final String TAG = "BaiduStandIn";

  /** Exposure failed: the views left the window before they were ever shown. */
  private static final int EXPOSURE_FAILED_REMOVED = 1;

  private final String placeId;
  private final String requestId;
  private final List<View> boundViews = new ArrayList<>();
  private AdInteractionListener listener;
  private View container;
  private View.OnAttachStateChangeListener detachListener;

  NativeResponse(String placeId, String requestId) {
    this.placeId = placeId;
    this.requestId = requestId;
  }

  public String getTitle() {
    return "百度信息流广告";
  }

  public String getDesc() {
    return "广告位 " + placeId;
  }

  /** The stand-in's ads have no images: null. */
  public String getIconUrl() {
    return null;
  }

  /** The stand-in's ads have no images: null. */
  public String getImageUrl() {
    return null;
  }

  /** The stand-in's ads have no images: an empty list. */
  public List<String> getMultiPicUrls() {
    return new ArrayList<>();
  }

  /** The stand-in's ads have no images: null. */
  public String getBaiduLogoUrl() {
    return null;
  }

  public String getBrandName() {
    return "百度";
  }

  /** The stand-in's ads open no app download. */
  public boolean isNeedDownloadApp() {
    return false;
  }

  /** The ad's price level; "" as the stand-in's ads carry no price. */
  public String getECPMLevel() {
    return "";
  }

  public void biddingSuccess(String ecpm) {
    Log.i(TAG, "bidding success, place " + placeId + ", request " + requestId + ", ecpm " + ecpm);
  }

  public void biddingFail(String reason, HashMap<String, Object> info) {
    Log.i(TAG, "bidding fail, place " + placeId + ", request " + requestId + ", reason " + reason
        + ", " + info);
  }

  public void registerViewForInteraction(View container, List<View> clickViews,
      List<View> creativeViews, final AdInteractionListener listener) {
    unregisterView();
    this.listener = listener;
    this.container = container;
    final ExposureWatcher watcher = ExposureWatcher.watch(container, () -> {
      if (listener != null && this.listener == listener) {
        listener.onADExposed();
      }
    });
    detachListener = new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        if (!watcher.isExposed() && listener != null && NativeResponse.this.listener == listener) {
          listener.onADExposureFailed(EXPOSURE_FAILED_REMOVED);
        }
      }
    };
    container.addOnAttachStateChangeListener(detachListener);
    View.OnClickListener click = v -> {
      if (this.listener != null) {
        this.listener.onAdClick();
      }
    };
    if (clickViews != null) {
      for (View v : clickViews) {
        v.setOnClickListener(click);
        boundViews.add(v);
      }
    }
    if (creativeViews != null) {
      for (View v : creativeViews) {
        v.setOnClickListener(click);
        boundViews.add(v);
      }
    }
  }

  /** Ends the reports of the views registered last. */
  public void unregisterView() {
    listener = null;
    if (container != null && detachListener != null) {
      container.removeOnAttachStateChangeListener(detachListener);
    }
    container = null;
    detachListener = null;
    for (View v : boundViews) {
      v.setOnClickListener(null);
    }
    boundViews.clear();
  }

  public interface AdInteractionListener {
    void onADExposed();

    void onADExposureFailed(int reason);

    void onAdClick();
  }
}
