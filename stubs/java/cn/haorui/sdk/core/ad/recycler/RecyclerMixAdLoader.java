/*
 * Stand-in for the Haorui (cn.haorui) ad SDK's recycler (feed) ad loader (the Haorui SDK is not
 * served by any registry reached here). loadAd answers on the main thread: when the SDK was not
 * initialised, the position id is empty or the count is below 1, with a platform error and then
 * onAdError; else with that many image ads built from the request (loaded, then ready). eCPM() is
 * the loaded ads' price: "" as the stand-in's ads carry none.
 */
package cn.haorui.sdk.core.ad.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.haorui.sdk.core.AdSdk;
import cn.haorui.sdk.core.loader.AdPlatformError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecyclerMixAdLoader {

  private static final int ERROR_NOT_INITIALIZED = 601;
  private static final int ERROR_NO_POS_ID = 602;
  private static final int ERROR_BAD_COUNT = 603;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Context context;
  private final String posId;
  private final int count;
  private final RecyclerMixAdListener listener;
  private final List<RecyclerAdData> loaded = new ArrayList<>();
  private boolean destroyed;

  public RecyclerMixAdLoader(Context context, String posId, Integer count,
      RecyclerMixAdListener listener) {
    this.context = context;
    this.posId = posId;
    this.count = count == null ? 1 : count;
    this.listener = listener;
  }

  public void loadAd() {
    mainHandler.post(() -> {
      if (destroyed || listener == null) {
        return;
      }
      AdPlatformError error = null;
      if (!AdSdk.isInitialized()) {
        error = new AdPlatformError(ERROR_NOT_INITIALIZED, "SDK not initialized");
      } else if (TextUtils.isEmpty(posId)) {
        error = new AdPlatformError(ERROR_NO_POS_ID, "posId is empty");
      } else if (count < 1) {
        error = new AdPlatformError(ERROR_BAD_COUNT, "ad count must be at least 1");
      }
      if (error != null) {
        listener.onAdPlatformError(error);
        listener.onAdError();
        return;
      }
      List<RecyclerAdData> ads = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        ads.add(new RecyclerAdData(posId, UUID.randomUUID().toString(), listener));
      }
      loaded.clear();
      loaded.addAll(ads);
      listener.onAdLoaded(ads);
      listener.onAdReady(ads);
    });
  }

  /** The price of the loaded ads; "" as the stand-in's ads carry no price. */
  public String eCPM() {
    return "";
  }

  public void destroy() {
    destroyed = true;
    for (RecyclerAdData ad : loaded) {
      ad.destroy();
    }
    loaded.clear();
  }
}
