/*
 * Stand-in for the GDT ad SDK's global settings (the GDT SDK is not served by any registry reached
 * here): keeps the privacy consent set, for the stand-in's other parts to read.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

  private static volatile boolean agreePrivacyStrategy = true;

  /**
   * Ignored here, unlike the SDK.
   */
  public static void setEnableCollectAppInstallStatus(boolean enable) {
  }

  public static void setAgreePrivacyStrategy(boolean agree) {
    agreePrivacyStrategy = agree;
  }

  public static boolean isAgreePrivacyStrategy() {
    return agreePrivacyStrategy;
  }
}
