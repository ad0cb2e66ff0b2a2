/*
 * Stand-in for the GDT ad SDK's reward video listener (the GDT SDK is not served by any registry
 * reached here): the callbacks the stand-in RewardVideoAD makes.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
  void onADLoad();

  void onVideoCached();

  void onADShow();

  void onADExpose();

  void onReward(Map<String, Object> info);

  void onADClick();

  void onVideoComplete();

  void onADClose();

  void onError(AdError error);
}
