/*
 * Stand-in for the GDT ad SDK's banner listener (the GDT SDK is not served by any registry reached
 * here): the callbacks the stand-in UnifiedBannerView makes.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
  void onNoAD(AdError error);

  void onADReceive();

  void onADExposure();

  void onADClosed();

  void onADClicked();

  void onADLeftApplication();
}
