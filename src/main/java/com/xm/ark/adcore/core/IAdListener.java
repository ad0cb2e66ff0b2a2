package com.xm.ark.adcore.core;

/**
 * 广告事件监听（接口）
 */
public interface IAdListener {

    /**
     * 广告加载成功
     */
    void onAdLoaded();

    /**
     * 广告加载失败
     */
    void onAdFailed(String msg);

    /**
     * 广告展示成功
     */
    void onAdShowed();

    /**
     * 广告展示失败
     */
    void onAdShowFailed();

    /**
     * 广告点击事件
     */
    void onAdClicked();

    /**
     * 广告关闭事件
     */
    void onAdClosed();

    /**
     * 发放激励
     */
    void onRewardFinish();

    /**
     * 跳过视频(激励广告)
     */
    void onSkippedVideo();

    /**
     * 奖励验证成功
     */
    void onStimulateSuccess();

    /**
     * 视频播放完成
     */
    void onVideoFinish();
}
