/*
 * Stand-in for the GDT ad SDK's interstitial listener (the GDT SDK is not served by any registry
 * reached here): the callbacks the stand-in UnifiedInterstitialAD makes.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
  void onADReceive();

  void onVideoCached();

  void onNoAD(AdError error);

  void onADOpened();

  void onADExposure();

  void onADClicked();

  void onADLeftApplication();

  void onADClosed();

  void onRenderSuccess();

  void onRenderFail();
}
