/*
 * Playback controls for an ad video: play, replay, stop, mute and pause.
 */
package com.xm.ark.base.common.ad;

/**
 * vedio 控制器
 *
 */

public interface AdVideoController {

    void play();

    void replay();

    void stopVideo();

    void setMuted(boolean muted);

    void pauseVideo();

}
