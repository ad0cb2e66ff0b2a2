/*
 * Stand-in for the CSJ (Pangle, com.bytedance.sdk.openadsdk) ad SDK's constants (the CSJ SDK is
 * not served by any registry reached here): the ones callers use.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

  /** Portrait orientation of an ad slot. */
  int VERTICAL = 1;

  /** The scene a full-screen ad is shown in. */
  enum RitScenes {
    GAME_GIFT_BONUS
  }
}
