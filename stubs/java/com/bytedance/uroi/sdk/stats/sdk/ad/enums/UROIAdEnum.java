/*
 * Stand-in for bytedance UROI's ad event enums (UROI is not served by any registry reached here):
 * the values callers use.
 */
package com.bytedance.uroi.sdk.stats.sdk.ad.enums;

public class UROIAdEnum {

  /** What happened to the ad. */
  public enum Operate {
    ad_request, ad_fill, ad_show, ad_click
  }

  /** The ad network. */
  public enum ADN {
    bytedance_pangle, gdt, baidu, other
  }

  /** How the ad's price is known. */
  public enum UnionType {
    unknown_price, waterfall_target
  }
}
