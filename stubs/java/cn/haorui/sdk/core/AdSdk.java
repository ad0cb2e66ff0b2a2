/*
 * Stand-in for the Haorui (cn.haorui, "bingomobi") ad SDK's entry point (the Haorui SDK is not
 * served by any registry reached here): init records the context and config; the stand-in's
 * loaders refuse to load before an init with an app id.
 */
package cn.haorui.sdk.core;

import android.content.Context;
import android.text.TextUtils;

public class AdSdk {

  private static volatile Context appContext;
  private static volatile HRConfig config;

  public static void init(Context context, HRConfig hrConfig) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    config = hrConfig;
  }

  public static boolean isInitialized() {
    return appContext != null && config != null && !TextUtils.isEmpty(config.appId);
  }
}
