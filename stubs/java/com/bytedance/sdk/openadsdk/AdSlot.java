/*
 * Stand-in for the CSJ (Pangle) ad SDK's ad request (the CSJ SDK is not served by any registry
 * reached here): keeps what the stand-in's loads and bid tokens read (code id, prime rit, bid
 * markup); the builder takes the other settings callers give and the stand-in's ads ignore them.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

  private final String codeId;
  private final String primeRit;
  private final String bidAdm;

  private AdSlot(Builder b) {
    codeId = b.codeId;
    primeRit = b.primeRit;
    bidAdm = b.bidAdm;
  }

  public String getCodeId() {
    return codeId;
  }

  public String getPrimeRit() {
    return primeRit;
  }

  /** The bid's ad markup given with withBid, or null for a plain request. */
  public String getBidAdm() {
    return bidAdm;
  }

  public static class Builder {
    private String codeId;
    private String primeRit;
    private String bidAdm;

    public Builder setCodeId(String codeId) {
      this.codeId = codeId;
      return this;
    }

    public Builder setSupportDeepLink(boolean supportDeepLink) {
      return this;
    }

    public Builder setAdCount(int adCount) {
      return this;
    }

    public Builder setImageAcceptedSize(int width, int height) {
      return this;
    }

    public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
      return this;
    }

    public Builder setUserID(String userID) {
      return this;
    }

    public Builder setMediaExtra(String mediaExtra) {
      return this;
    }

    public Builder setOrientation(int orientation) {
      return this;
    }

    public Builder setPrimeRit(String primeRit) {
      this.primeRit = primeRit;
      return this;
    }

    public Builder setAdloadSeq(int adloadSeq) {
      return this;
    }

    public Builder supportRenderControl() {
      return this;
    }

    public Builder withBid(String adm) {
      this.bidAdm = adm;
      return this;
    }

    public AdSlot build() {
      return new AdSlot(this);
    }
  }
}
