/*
 * Stand-in for the Haorui (cn.haorui) ad SDK's recycler (feed) ad listener (the Haorui SDK is not
 * served by any registry reached here): the callbacks the stand-in RecyclerMixAdLoader and its
 * ads make.
 */
package cn.haorui.sdk.core.ad.recycler;

import cn.haorui.sdk.core.loader.AdPlatformError;

import java.util.List;

public interface RecyclerMixAdListener {
  void onAdLoaded(List<RecyclerAdData> ads);

  void onAdReady(List<RecyclerAdData> ads);

  void onAdExposure();

  void onAdError();

  void onAdClosed();

  void onAdRenderFail(String message, int code);

  void onAdPlatformError(AdPlatformError error);
}
