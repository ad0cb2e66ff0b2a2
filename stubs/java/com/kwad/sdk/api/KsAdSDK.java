/*
 * Stand-in for the KuaiShou ad SDK's entry point (the KuaiShou SDK is not served by any registry
 * reached here). init records the context and config; the load manager exists only after an init
 * with an app id (getLoadManager() is null before, as callers expect of an SDK not started).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {

  private static volatile Context appContext;
  private static volatile SdkConfig config;
  private static volatile KsLoadManager loadManager;
  private static volatile boolean personalRecommend = true;

  public static boolean init(Context context, SdkConfig sdkConfig) {
    if (context == null || sdkConfig == null || TextUtils.isEmpty(sdkConfig.appId)) {
      return false;
    }
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    config = sdkConfig;
    loadManager = new KsLoadManager(sdkConfig);
    return true;
  }

  public static KsLoadManager getLoadManager() {
    return loadManager;
  }

  public static void setPersonalRecommend(boolean enable) {
    personalRecommend = enable;
  }

  public static boolean isPersonalRecommend() {
    return personalRecommend;
  }

  /** The config given to init, or null before init. */
  public static SdkConfig getConfig() {
    return config;
  }

  public static Context getContext() {
    return appContext;
  }
}
