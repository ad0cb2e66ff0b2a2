/*
 * Stand-in for the KuaiShou ad SDK's load manager (the KuaiShou SDK is not served by any registry
 * reached here). getBidRequestToken builds a token from the request (app id, position id, a
 * nonce) for the server-side bid. Loads answer on the main thread: with an error for a position
 * id below 1 or a bid response that holds no bid, else with one ad built from the request (its
 * price from the bid response when there is one, its request id new).
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwad.sdk.core.response.model.AdInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class KsLoadManager {

  private static final int ERROR_BAD_POS_ID = 40001;
  private static final int ERROR_BAD_BID_RESPONSE = 40002;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final SdkConfig config;

  KsLoadManager(SdkConfig config) {
    this.config = config;
  }

  public String getBidRequestToken(KsScene scene) {
    if (scene == null || scene.getPosId() <= 0) {
      return null;
    }
    JSONObject token = new JSONObject();
    try {
      token.put("appId", config.appId);
      token.put("posId", scene.getPosId());
      token.put("nonce", UUID.randomUUID().toString());
    } catch (JSONException e) {
      return null;
    }
    return Base64.getUrlEncoder().withoutPadding()
        .encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
  }

  public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
    mainHandler.post(() -> {
      String error = checkRequest(scene);
      if (error != null) {
        listener.onError(scene == null || scene.getPosId() <= 0
            ? ERROR_BAD_POS_ID : ERROR_BAD_BID_RESPONSE, error);
        return;
      }
      List<KsFullScreenVideoAd> ads = Collections.singletonList(
          new KsFullScreenVideoAd(buildAdInfo(scene, "全屏视频"),
              UUID.randomUUID().toString(), bidEcpm(scene.getBidResponse())));
      listener.onFullScreenVideoResult(ads);
      listener.onFullScreenVideoAdLoad(ads);
    });
  }

  public void loadInterstitialAd(final KsScene scene, final InterstitialAdListener listener) {
    mainHandler.post(() -> {
      String error = checkRequest(scene);
      if (error != null) {
        listener.onError(scene == null || scene.getPosId() <= 0
            ? ERROR_BAD_POS_ID : ERROR_BAD_BID_RESPONSE, error);
        return;
      }
      List<KsInterstitialAd> ads = Collections.singletonList(
          new KsInterstitialAd(buildAdInfo(scene, "插屏"),
              UUID.randomUUID().toString(), bidEcpm(scene.getBidResponse())));
      listener.onRequestResult(ads.size());
      listener.onInterstitialAdLoad(ads);
    });
  }

  /** Null when the request can be answered, else the reason it can't. */
  private static String checkRequest(KsScene scene) {
    if (scene == null || scene.getPosId() <= 0) {
      return "invalid posId";
    }
    if (!TextUtils.isEmpty(scene.getBidResponse()) && bidEcpm(scene.getBidResponse()) < 0) {
      return "bid response holds no bid";
    }
    return null;
  }

  /** ECPM (in fen) of the first bid of a bid response; -1 without a usable bid. */
  static long bidEcpm(String bidResponse) {
    if (TextUtils.isEmpty(bidResponse)) {
      return -1;
    }
    try {
      JSONObject response = new JSONObject(bidResponse);
      JSONArray bids = response.optJSONArray("adBids");
      if (response.optInt("result") != 1 || bids == null || bids.length() == 0) {
        return -1;
      }
      JSONObject bid = bids.getJSONObject(0);
      return bid.has("bidEcpm") ? bid.getLong("bidEcpm") : bid.optLong("ecpm", -1);
    } catch (JSONException e) {
      return -1;
    }
  }

  private AdInfo buildAdInfo(KsScene scene, String kind) {
    AdInfo info = new AdInfo();
    info.adBaseInfo.productName = TextUtils.isEmpty(config.appName)
        ? "快手" + kind + "广告" : config.appName + " · 快手" + kind + "广告";
    info.adBaseInfo.adDescription = "广告位 " + scene.getPosId()
        + (TextUtils.isEmpty(scene.getBidResponse()) ? "" : "（竞价）");
    return info;
  }

  public interface FullScreenVideoAdListener {
    void onError(int code, String msg);

    void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

    void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
  }

  public interface InterstitialAdListener {
    void onError(int code, String msg);

    void onRequestResult(int adCount);

    void onInterstitialAdLoad(List<KsInterstitialAd> ads);
  }
}
