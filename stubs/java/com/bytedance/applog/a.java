/*
 * Stand-in for bytedance AppLog's entry point, under the obfuscated names the SDK's caller uses
 * (com.bytedance.applog.a, its init as D; AppLog is not served by any registry reached here).
 * D logs the config.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class a {

  public static void D(Context context, m initConfig) {
    Log.i("AppLogStandIn", "init, channel " + initConfig.getChannel() + ", app "
        + initConfig.getAppName());
  }
}
