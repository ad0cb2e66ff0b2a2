/*
 * Stand-in for the GDT ad SDK's splash listener (the GDT SDK is not served by any registry
 * reached here): the callbacks the stand-in SplashAD makes.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
  void onADLoaded(long expireTimestamp);

  void onADPresent();

  void onADExposure();

  void onADClicked();

  void onADTick(long millisUntilFinished);

  void onADDismissed();

  void onNoAD(AdError error);
}
