/*
 * Stand-in for FileDownloader's setup entry, under the obfuscated names the SDK's caller uses
 * (com.liulishuo.filedownloader.w, its setup as I; FileDownloader is not served by any registry
 * reached here): records the application context the downloader was set up with.
 */
package com.liulishuo.filedownloader;

import android.content.Context;

public class w {

  private static volatile Context appContext;

  public static void I(Context context) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  /** The context given at setup, or null before it. */
  public static Context getContext() {
    return appContext;
  }
}
