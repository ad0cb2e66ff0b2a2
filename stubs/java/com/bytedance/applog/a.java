/*
 * Stand-in for bytedance AppLog's entry point, under the obfuscated names the SDK's caller uses
 * (com.bytedance.applog.a, its init as D; AppLog is not served by any registry reached here).
 * D records the context and the config (and logs it).
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class a {

  private static volatile Context appContext;
  private static volatile m config;

  public static void D(Context context, m initConfig) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    config = initConfig;
    Log.i("AppLogStandIn", "init, channel " + initConfig.getChannel() + ", app "
        + initConfig.getAppName());
  }

  /** The config given to init, or null before init. */
  public static m getConfig() {
    return config;
  }
}
