/*
 * A do-nothing IAdListener2 whose callbacks all ignore their arguments. It is useful wherever a
 * non-null listener is required but no reaction is wanted.
 */
package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;

/**
 * 空广告监听类
 */

public class EmptyAdListener implements IAdListener2 {

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailed(String message) {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {

    }

    @Override
    public void onAdShowFailed() {

    }

    @Override
    public void onAdShowed() {

    }

    @Override
    public void onRewardFinish() {

    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onStimulateSuccess() {

    }

    @Override
    public void onVideoFinish() {

    }

    /**
     * Even the IAdListener2-only callbacks, extra reward and stimulate fail, are swallowed here,
     * just like the base callbacks.
     */
    @Override
    public void onAdExtraReward(ExtraRewardInfo extraReward) {

    }

    @Override
    public void onStimulateFail(ErrorInfo errorInfo) {

    }
}
