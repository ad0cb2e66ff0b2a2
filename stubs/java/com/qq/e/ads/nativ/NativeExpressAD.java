/*
 * Stand-in for the GDT ad SDK's express (template) ad loader (the GDT SDK is not served by any
 * registry reached here). loadAD(count) answers on the main thread: with an error when the SDK was
 * not initialised, the position id is empty or the count is below 1, else with that many
 * NativeExpressADView placeholders built from the request (size, position id, bid token, video
 * option). What the user does on a view is reported through the same listener.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.ads.GdtAdRequest;

public class NativeExpressAD {

  private static final int ERROR_BAD_COUNT = 4002;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Context context;
  private final ADSize size;
  private final String posId;
  private final NativeExpressADListener listener;
  private final String token;
  private VideoOption videoOption;

  public NativeExpressAD(Context context, ADSize size, String posId,
      NativeExpressADListener listener) {
    this(context, size, posId, listener, null);
  }

  public NativeExpressAD(Context context, ADSize size, String posId,
      NativeExpressADListener listener, String token) {
    this.context = context;
    this.size = size;
    this.posId = posId;
    this.listener = listener;
    this.token = token;
  }

  public void setVideoOption(VideoOption videoOption) {
    this.videoOption = videoOption;
  }

  public void loadAD(final int count) {
    mainHandler.post(() -> {
      if (listener == null) {
        return;
      }
      AdError error = new GdtAdRequest(posId, token).check();
      if (error != null) {
        listener.onNoAD(error);
        return;
      }
      if (count < 1) {
        listener.onNoAD(new AdError(ERROR_BAD_COUNT, "ad count must be at least 1"));
        return;
      }
      List<NativeExpressADView> views = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        GdtAdRequest request = new GdtAdRequest(posId, token);
        request.answered();
        views.add(new NativeExpressADView(context, size, request, videoOption, listener));
      }
      listener.onADLoaded(views);
    });
  }

  /** The callbacks of the express ad loader and of the views it loads. */
  public interface NativeExpressADListener {
    void onADLoaded(List<NativeExpressADView> views);

    void onRenderFail(NativeExpressADView view);

    void onRenderSuccess(NativeExpressADView view);

    void onADExposure(NativeExpressADView view);

    void onADClicked(NativeExpressADView view);

    void onADClosed(NativeExpressADView view);

    void onADLeftApplication(NativeExpressADView view);

    void onNoAD(AdError error);
  }
}
