/*
 * Stand-in for the GDT ad SDK's video options (the GDT SDK is not served by any registry reached
 * here): the muted flag built is read by the ads it is set on.
 */
package com.qq.e.ads.cfg;

public class VideoOption {

  private final boolean autoPlayMuted;

  private VideoOption(Builder builder) {
    this.autoPlayMuted = builder.autoPlayMuted;
  }

  public boolean isAutoPlayMuted() {
    return autoPlayMuted;
  }

  public static final class Builder {
    private boolean autoPlayMuted = true;

    public Builder setAutoPlayMuted(boolean muted) {
      this.autoPlayMuted = muted;
      return this;
    }

    /**
     * Ignored; the SDK mutes the detail page.
     */
    public Builder setDetailPageMuted(boolean muted) {
      return this;
    }

    public Builder setAutoPlayPolicy(int policy) {
      return this;
    }

    public VideoOption build() {
      return new VideoOption(this);
    }
  }
}
