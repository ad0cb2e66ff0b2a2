/*
 * Stand-in for FileDownloader's setup entry, under the obfuscated names the SDK's caller uses
 * (com.liulishuo.filedownloader.w, its setup as I; FileDownloader is not served by any registry
 * reached here): nothing here needs the application context it is set up with.
 */
package com.liulishuo.filedownloader;

import android.content.Context;

public class w {

  /**
   * Empty here; FileDownloader's setup initialises it.
   */
  public static void I(Context context) {
  }
}
