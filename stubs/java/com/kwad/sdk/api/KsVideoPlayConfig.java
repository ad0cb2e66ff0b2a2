/*
 * Stand-in for the KuaiShou ad SDK's video play config (the KuaiShou SDK is not served by any
 * registry reached here): sound, read by the stand-in ads when they show.
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {

  private boolean videoSoundEnable = true;

  public boolean isVideoSoundEnable() {
    return videoSoundEnable;
  }

  public void setVideoSoundEnable(boolean enable) {
    this.videoSoundEnable = enable;
  }

  public static class Builder {
    /**
     * Ignored; the SDK shows in landscape.
     */
    public Builder showLandscape(boolean landscape) {
      return this;
    }

    public KsVideoPlayConfig build() {
      return new KsVideoPlayConfig();
    }
  }
}
