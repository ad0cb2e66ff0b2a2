/*
 * Stand-in for the KuaiShou ad SDK's entry point (the KuaiShou SDK is not served by any registry
 * reached here). The load manager exists only after an init with an app id (getLoadManager() is
 * null before, as callers expect of an SDK not started).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {

  private static volatile KsLoadManager loadManager;

  public static boolean init(Context context, SdkConfig sdkConfig) {
    if (context == null || sdkConfig == null || TextUtils.isEmpty(sdkConfig.appId)) {
      return false;
    }
    loadManager = new KsLoadManager(sdkConfig);
    return true;
  }

  public static KsLoadManager getLoadManager() {
    return loadManager;
  }

  /**
   * Ignored; the SDK toggles personalised ads.
   */
  public static void setPersonalRecommend(boolean enable) {
  }
}
