/*
 * Stand-in for the CSJ (Pangle) ad SDK's ad loader (the CSJ SDK is not served by any registry
 * reached here). loadFullScreenVideoAd answers on the main thread: with an error for a request
 * without a code id, else with one full-screen video ad built from the request (code id, prime
 * rit, bid markup), whose placeholder video is cached at once.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class TTAdNative {

  private static final int ERROR_NO_CODE_ID = 40004;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  TTAdNative(Context context) {
  }

  public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
    mainHandler.post(() -> {
      if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
        return;
      }
      TTFullScreenVideoAd ad = new TTFullScreenVideoAd(adSlot, UUID.randomUUID().toString());
      listener.onFullScreenVideoAdLoad(ad);
      listener.onFullScreenVideoCached();
      listener.onFullScreenVideoCached(ad);
    });
  }

  public interface FullScreenVideoAdListener {
    void onError(int code, String message);

    void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

    void onFullScreenVideoCached();

    void onFullScreenVideoCached(TTFullScreenVideoAd ad);
  }
}
