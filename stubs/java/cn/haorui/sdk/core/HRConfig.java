/*
 * Stand-in for the Haorui (cn.haorui, "bingomobi") ad SDK's init config (the Haorui SDK is not
 * served by any registry reached here): keeps what the builder was given.
 */
package cn.haorui.sdk.core;

public class HRConfig {

  public final String appId;
  public final boolean test;
  public final boolean debug;
  public final int downloadConfirm;
  public final String wxAppId;
  public final CustomController customController;

  private HRConfig(Builder b) {
    appId = b.appId;
    test = b.test;
    debug = b.debug;
    downloadConfirm = b.downloadConfirm;
    wxAppId = b.wxAppId;
    customController = b.customController;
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
    private boolean test;
    private boolean debug;
    private int downloadConfirm;
    private String wxAppId;
    private CustomController customController;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder isTest(boolean test) {
      this.test = test;
      return this;
    }

    public Builder enableDebug(boolean debug) {
      this.debug = debug;
      return this;
    }

    public Builder downloadConfirm(int downloadConfirm) {
      this.downloadConfirm = downloadConfirm;
      return this;
    }

    public Builder setWxAppid(String wxAppId) {
      this.wxAppId = wxAppId;
      return this;
    }

    public Builder customController(CustomController customController) {
      this.customController = customController;
      return this;
    }

    public HRConfig build() {
      return new HRConfig(this);
    }
  }
}
