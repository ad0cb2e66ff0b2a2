/*
 * A KuaiShouShortVideoListener that ignores every callback, for callers that need a non-null
 * listener.
 */
package com.xm.ark.adcore.ad.listener;

public class EmptyShortVideoListener implements KuaiShouShortVideoListener {
    /**
     * The content arrives as an untyped Object and is discarded.
     */
    @Override
    public void onContentLoaded(Object content) {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed(String message) {

    }

    @Override
    public void onAdShowed() {

    }

    @Override
    public void onAdShowFailed() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onStimulateSuccess() {

    }

    @Override
    public void onVideoFinish() {

    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onRewardFinish() {

    }
}
