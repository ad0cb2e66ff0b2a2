/*
 * Stand-in for the GDT ad SDK's ad data (the GDT SDK is not served by any registry reached here):
 * the price of a loaded ad. getECPM() is -1 when the ad carries no price.
 */
package com.qq.e.comm.pi;

public interface AdData {
  int getECPM();

  String getECPMLevel();
}
