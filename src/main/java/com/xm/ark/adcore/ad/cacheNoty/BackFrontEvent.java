/*
 * Immutable EventBus message saying whether the timer should treat the app as front.
 */
package com.xm.ark.adcore.ad.cacheNoty;

public class BackFrontEvent {

  private final boolean front;

  // isFront 前后台切换
  public BackFrontEvent(boolean isFront) {
    front = isFront;
  }

  public boolean isFront() {
    return front;
  }
}
