/*
 * Stand-in for the Haorui (cn.haorui) ad SDK's per-ad listener of a recycler (feed) ad (the Haorui
 * SDK is not served by any registry reached here): told of a tap on the ad.
 */
package cn.haorui.sdk.core.ad.recycler;

public interface RecyclerAdListener {
  void onAdClicked();
}
