/*
 * Stand-in for the CSJ (Pangle) ad SDK's app download listener (the CSJ SDK is not served by any
 * registry reached here). The stand-in's ads download nothing: a listener set on one is told
 * that it is idle.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
  void onIdle();
}
