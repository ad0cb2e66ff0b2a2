package com.xm.ark.adcore.core.bean;

import androidx.annotation.Keep;

/**
 * desc：额外奖励信息，经 IAdListener2.onAdExtraReward 原样转交给业务层。
 */
@Keep
public class ExtraRewardInfo {
}
