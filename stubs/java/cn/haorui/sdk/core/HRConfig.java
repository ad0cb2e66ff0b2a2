/*
 * Stand-in for the Haorui (cn.haorui, "bingomobi") ad SDK's init config (the Haorui SDK is not
 * served by any registry reached here): keeps the app id the builder was given.
 */
package cn.haorui.sdk.core;

public class HRConfig {

  public final String appId;

  private HRConfig(Builder b) {
    appId = b.appId;
  }

  /** The host app's answers on what the SDK may use; the defaults allow all and supply nothing. */
  public abstract static class CustomController {
    public boolean enablePersonalRecommend() {
      return true;
    }

    public boolean isCanUseImei() {
      return true;
    }

    public String getImei() {
      return null;
    }

    public String getOaid() {
      return null;
    }
  }

  public static class Builder {
    private String appId;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder isTest(boolean test) {
      return this;
    }

    public Builder enableDebug(boolean debug) {
      return this;
    }

    public Builder downloadConfirm(int downloadConfirm) {
      return this;
    }

    public Builder setWxAppid(String wxAppId) {
      return this;
    }

    public Builder customController(CustomController customController) {
      return this;
    }

    public HRConfig build() {
      return new HRConfig(this);
    }
  }
}
