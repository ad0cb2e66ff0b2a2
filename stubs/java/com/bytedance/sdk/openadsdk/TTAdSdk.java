/*
 * Stand-in for the CSJ (Pangle) ad SDK's entry point (the CSJ SDK is not served by any registry
 * reached here): hands out the one ad manager.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

  private static final TTAdManager MANAGER = new TTAdManager();

  public static TTAdManager getAdManager() {
    return MANAGER;
  }
}
