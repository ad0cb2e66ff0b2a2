/*
 * Stand-in for the Baidu (mobads) ad SDK's native ad loader (the Baidu SDK is not served by any
 * registry reached here). loadFeedAd answers on the main thread: with a failure for an empty
 * place id, else with one feed ad (NativeResponse) built from the request.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BaiduNativeManager {

  private static final int ERROR_NO_PLACE_ID = 1040001;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final String placeId;

  public BaiduNativeManager(Context context, String placeId) {
    this.placeId = placeId;
  }

  public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
    mainHandler.post(() -> {
      if (listener == null) {
        return;
      }
      if (TextUtils.isEmpty(placeId)) {
        listener.onNativeFail(ERROR_NO_PLACE_ID, "place id is empty");
        return;
      }
      List<NativeResponse> ads = Collections.singletonList(
          new NativeResponse(placeId, UUID.randomUUID().toString()));
      listener.onNativeLoad(ads);
    });
  }

  public interface FeedAdListener {
    void onNativeLoad(List<NativeResponse> ads);

    void onNativeFail(int code, String message);

    void onNoAd(int code, String message);

    void onVideoDownloadSuccess();

    void onVideoDownloadFailed();

    void onLpClosed();
  }
}
