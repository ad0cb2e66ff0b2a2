/*
 * Stand-in for the GDT ad SDK's multi-process flag (the GDT SDK is not served by any registry
 * reached here): keeps the value set.
 */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {

  private static volatile boolean multiProcess;

  public static void setMultiProcess(boolean multiProcess) {
    MultiProcessFlag.multiProcess = multiProcess;
  }

  public static boolean isMultiProcess() {
    return multiProcess;
  }
}
