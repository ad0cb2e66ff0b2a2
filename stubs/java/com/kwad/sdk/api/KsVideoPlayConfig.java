/*
 * Stand-in for the KuaiShou ad SDK's video play config (the KuaiShou SDK is not served by any
 * registry reached here): orientation and sound, read by the stand-in ads when they show.
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {

  private final boolean showLandscape;
  private boolean videoSoundEnable = true;

  private KsVideoPlayConfig(boolean showLandscape) {
    this.showLandscape = showLandscape;
  }

  public boolean isShowLandscape() {
    return showLandscape;
  }

  public boolean isVideoSoundEnable() {
    return videoSoundEnable;
  }

  public void setVideoSoundEnable(boolean enable) {
    this.videoSoundEnable = enable;
  }

  public static class Builder {
    private boolean showLandscape;

    public Builder showLandscape(boolean landscape) {
      this.showLandscape = landscape;
      return this;
    }

    public KsVideoPlayConfig build() {
      return new KsVideoPlayConfig(showLandscape);
    }
  }
}
