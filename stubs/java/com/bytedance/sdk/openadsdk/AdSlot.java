/*
 * Stand-in for the CSJ (Pangle) ad SDK's ad request (the CSJ SDK is not served by any registry
 * reached here): keeps what the builder was given; the stand-in's loads and bid tokens read it.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

  private final String codeId;
  private final boolean supportDeepLink;
  private final int adCount;
  private final int imgAcceptedWidth;
  private final int imgAcceptedHeight;
  private final float expressViewAcceptedWidth;
  private final float expressViewAcceptedHeight;
  private final String userID;
  private final String mediaExtra;
  private final int orientation;
  private final String primeRit;
  private final int adloadSeq;
  private final boolean renderControl;
  private final String bidAdm;

  private AdSlot(Builder b) {
    codeId = b.codeId;
    supportDeepLink = b.supportDeepLink;
    adCount = b.adCount;
    imgAcceptedWidth = b.imgAcceptedWidth;
    imgAcceptedHeight = b.imgAcceptedHeight;
    expressViewAcceptedWidth = b.expressViewAcceptedWidth;
    expressViewAcceptedHeight = b.expressViewAcceptedHeight;
    userID = b.userID;
    mediaExtra = b.mediaExtra;
    orientation = b.orientation;
    primeRit = b.primeRit;
    adloadSeq = b.adloadSeq;
    renderControl = b.renderControl;
    bidAdm = b.bidAdm;
  }

  public String getCodeId() {
    return codeId;
  }

  public boolean isSupportDeepLink() {
    return supportDeepLink;
  }

  public int getAdCount() {
    return adCount;
  }

  public int getImgAcceptedWidth() {
    return imgAcceptedWidth;
  }

  public int getImgAcceptedHeight() {
    return imgAcceptedHeight;
  }

  public float getExpressViewAcceptedWidth() {
    return expressViewAcceptedWidth;
  }

  public float getExpressViewAcceptedHeight() {
    return expressViewAcceptedHeight;
  }

  public String getUserID() {
    return userID;
  }

  public String getMediaExtra() {
    return mediaExtra;
  }

  public int getOrientation() {
    return orientation;
  }

  public String getPrimeRit() {
    return primeRit;
  }

  public int getAdloadSeq() {
    return adloadSeq;
  }

  public boolean isRenderControl() {
    return renderControl;
  }

  /** The bid's ad markup given with withBid, or null for a plain request. */
  public String getBidAdm() {
    return bidAdm;
  }

  public static class Builder {
    private String codeId;
    private boolean supportDeepLink;
    private int adCount = 1;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    private String userID;
    private String mediaExtra;
    private int orientation = TTAdConstant.VERTICAL;
    private String primeRit;
    private int adloadSeq;
    private boolean renderControl;
    private String bidAdm;

    public Builder setCodeId(String codeId) {
      this.codeId = codeId;
      return this;
    }

    public Builder setSupportDeepLink(boolean supportDeepLink) {
      this.supportDeepLink = supportDeepLink;
      return this;
    }

    public Builder setAdCount(int adCount) {
      this.adCount = adCount;
      return this;
    }

    public Builder setImageAcceptedSize(int width, int height) {
      this.imgAcceptedWidth = width;
      this.imgAcceptedHeight = height;
      return this;
    }

    public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
      this.expressViewAcceptedWidth = widthDp;
      this.expressViewAcceptedHeight = heightDp;
      return this;
    }

    public Builder setUserID(String userID) {
      this.userID = userID;
      return this;
    }

    public Builder setMediaExtra(String mediaExtra) {
      this.mediaExtra = mediaExtra;
      return this;
    }

    public Builder setOrientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    public Builder setPrimeRit(String primeRit) {
      this.primeRit = primeRit;
      return this;
    }

    public Builder setAdloadSeq(int adloadSeq) {
      this.adloadSeq = adloadSeq;
      return this;
    }

    public Builder supportRenderControl() {
      this.renderControl = true;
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
