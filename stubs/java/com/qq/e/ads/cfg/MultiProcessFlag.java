/*
 * Stand-in for the GDT ad SDK's multi-process flag (the GDT SDK is not served by any registry
 * reached here): the stand-in runs in one process, so the flag changes nothing.
 */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {

  public static void setMultiProcess(boolean multiProcess) {
  }
}
