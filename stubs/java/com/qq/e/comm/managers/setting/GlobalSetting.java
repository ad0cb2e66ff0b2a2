/*
 * Stand-in for the GDT ad SDK's global settings (the GDT SDK is not served by any registry reached
 * here): keeps the personalized-recommendation state set, for the stand-in's other parts to read.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

  private static volatile int personalizedState;

  public static void setEnableCollectAppInstallStatus(boolean enable) {
  }

  /** 0 allows personalized recommendations, 1 turns them off. */
  public static void setPersonalizedState(int state) {
    personalizedState = state;
  }

  public static int getPersonalizedState() {
    return personalizedState;
  }
}
