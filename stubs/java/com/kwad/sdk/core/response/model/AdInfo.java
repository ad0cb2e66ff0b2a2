/*
 * Stand-in for the KuaiShou ad SDK's ad info model (the KuaiShou SDK is not served by any registry
 * reached here): the base facts of one ad, read by callers through its public fields.
 */
package com.kwad.sdk.core.response.model;

public class AdInfo {

  public AdBaseInfo adBaseInfo = new AdBaseInfo();

  public static class AdBaseInfo {
    public String appName;
    public String productName;
    public String corporationName;
    public String appPackageName;
    public String adDescription;
  }
}
