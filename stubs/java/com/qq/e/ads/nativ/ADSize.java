/*
 * Stand-in for the GDT ad SDK's express ad size in dp (the GDT SDK is not served by any registry
 * reached here). AUTO_HEIGHT lets the ad take the height its content needs.
 */
package com.qq.e.ads.nativ;

public class ADSize {

  public static final int AUTO_HEIGHT = -2;

  private final int width;
  private final int height;

  public ADSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
