package com.xm.ark.adcore.core;

import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;

/**
 * 广告事件监听的高级接口：展示失败带错误信息，另有额外奖励与奖励验证失败回调。
 */
public interface IAdListener2 extends IAdListener {

    /**
     * 广告展示失败（带错误信息）
     */
    void onAdShowFailed(ErrorInfo errorInfo);

    /**
     * 额外奖励
     */
    void onAdExtraReward(ExtraRewardInfo extraReward);

    /**
     * 奖励验证失败
     */
    void onStimulateFail(ErrorInfo errorInfo);
}
