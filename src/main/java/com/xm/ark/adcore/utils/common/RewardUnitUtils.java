package com.xm.ark.adcore.utils.common;

import android.text.TextUtils;
import android.widget.TextView;

import com.xm.ark.adcore.core.SceneAdSdk;

/**
 * 奖励单位：取接入方配置的单位，未配置时为“现金豆”
 */
public final class RewardUnitUtils {

    private static final String DEFAULT_REWARD_UNIT = "现金豆";

    private RewardUnitUtils() {
    }

    public static String getRewardUnit() {
        String unit = null;
        if (SceneAdSdk.getSceneAdParams() != null) {
            unit = SceneAdSdk.getSceneAdParams().getRewardUnit();
        }
        // An empty configured unit falls back to the default too, as do missing SDK params.
        return TextUtils.isEmpty(unit) ? DEFAULT_REWARD_UNIT : unit;
    }

    public static void setRewardUnit(TextView textView) {
        if (textView != null) {
            textView.setText(getRewardUnit());
        }
    }
}
