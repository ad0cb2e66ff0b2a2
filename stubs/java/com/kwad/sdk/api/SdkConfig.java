/*
 * Stand-in for the KuaiShou ad SDK's init config (the KuaiShou SDK is not served by any registry
 * reached here): keeps the app id and name the builder was given.
 */
package com.kwad.sdk.api;

public class SdkConfig {

  public final String appId;
  public final String appName;

  private SdkConfig(Builder builder) {
    this.appId = builder.appId;
    this.appName = builder.appName;
  }

  public static class Builder {
    private String appId;
    private String appName;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder appName(String appName) {
      this.appName = appName;
      return this;
    }

    /**
     * Dropped here, unlike the SDK, which applies these settings.
     */
    public Builder showNotification(boolean showNotification) {
      return this;
    }

    public Builder debug(boolean debug) {
      return this;
    }

    public Builder appKey(String appKey) {
      return this;
    }

    public Builder appWebKey(String appWebKey) {
      return this;
    }

    public Builder customController(KsCustomController customController) {
      return this;
    }

    public SdkConfig build() {
      return new SdkConfig(this);
    }
  }
}
