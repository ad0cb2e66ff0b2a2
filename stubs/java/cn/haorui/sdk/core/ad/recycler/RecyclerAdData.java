/*
 * Stand-in for the Haorui (cn.haorui) ad SDK's recycler (feed) ad (the Haorui SDK is not served by
 * any registry reached here). An image ad (pattern type 1) that opens no app download
 * (interaction type 0), whose texts come from the request; it has no images. The host draws it and
 * hands its views to bindAdToView: once the container is on screen the loader's listener hears of
 * the exposure, a tap on a click view reports a click to the ad's listener. getData() gives the ad's ids: its request id as advertiser id, its
 * position id as source id. destroy() stops all reports.
 */
package cn.haorui.sdk.core.ad.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import standin.ads.ExposureWatcher;

public class RecyclerAdData {

  /** Pattern type of an image ad (2 is a video ad). */
  private static final int PATTERN_IMAGE = 1;
  /** Interaction type of an ad that opens a page (1 is an app download). */
  private static final int INTERACTION_BROWSE = 0;

  private final String posId;
  private final Data data;
  private final RecyclerMixAdListener loaderListener;
  private boolean destroyed;

  RecyclerAdData(String posId, String requestId, RecyclerMixAdListener loaderListener) {
    this.posId = posId;
    this.data = new Data(requestId, posId);
    this.loaderListener = loaderListener;
  }

  public int getAdPatternType() {
    return PATTERN_IMAGE;
  }

  public Data getData() {
    return data;
  }

  public String getTitle() {
    return "美数信息流广告";
  }

  public String getDesc() {
    return "广告位 " + posId;
  }

  /** The stand-in's ads have no images: null. */
  public String getIconUrl() {
    return null;
  }

  /** The stand-in's ads have no images: none. */
  public String[] getImgUrls() {
    return new String[0];
  }

  /** The stand-in's ads have no images: null. */
  public String getFromLogo() {
    return null;
  }

  public int getInteractionType() {
    return INTERACTION_BROWSE;
  }

  public void bindAdToView(Context context, ViewGroup container, List<View> clickViews,
      final RecyclerAdListener listener) {
    ExposureWatcher.watch(container, () -> {
      if (!destroyed && loaderListener != null) {
        loaderListener.onAdExposure();
      }
    });
    if (clickViews != null) {
      for (View v : clickViews) {
        v.setOnClickListener(view -> {
          if (!destroyed && listener != null) {
            listener.onAdClicked();
          }
        });
      }
    }
  }

  public void destroy() {
    destroyed = true;
  }

  /** Ids of one ad. */
  public static class Data {
    private final String aderId;
    private final String fromId;

    Data(String aderId, String fromId) {
      this.aderId = aderId;
      this.fromId = fromId;
    }

    public String getAderId() {
      return aderId;
    }

    public String getFromId() {
      return fromId;
    }
  }
}
