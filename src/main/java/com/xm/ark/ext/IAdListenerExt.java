package com.xm.ark.ext;

import com.xm.ark.adcore.core.bean.ErrorInfo;

/**
 * The callbacks AdWorkerExt forwards from its AdWorker.
 */
public interface IAdListenerExt {
    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdShowed();

    /**
     * Two show-failure overloads: this one carries no detail, the next one carries an ErrorInfo.
     */
    void onAdShowFailed();

    void onAdShowFailed(ErrorInfo errorInfo);

    void onAdClicked();

    void onAdClosed();

    void onRewardFinish();

    void onStimulateSuccess();

    void onVideoFinish();

    void onSkippedVideo();
}
