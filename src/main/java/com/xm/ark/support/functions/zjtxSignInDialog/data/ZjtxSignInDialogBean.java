package com.xm.ark.support.functions.zjtxSignInDialog.data;

import java.io.Serializable;

/**
 * Config of the ZJTX seven-day sign-in dialog, passed as a JSON string or as this bean.
 */
public class ZjtxSignInDialogBean implements Serializable {

    /**
     * Fields not set stay 0, false or null; readers must allow null texts.
     */
    private int reward;

    private String rewardUnit;

    /**
     * False by default, so doubling stays off unless the config sets it.
     */
    private boolean showDouble;

    private int signDay;

    private String rmb;

    private String redPackUrl;

    private String windowName;

    private String fromTitle;

    private String coinFrom;

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public void setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
    }

    /**
     * Whether the reward may be doubled by watching the double ad.
     */
    public boolean showDouble() {
        return showDouble;
    }

    public void setShowDouble(boolean showDouble) {
        this.showDouble = showDouble;
    }

    public int getSignDay() {
        return signDay;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getRedPackUrl() {
        return redPackUrl;
    }

    public void setRedPackUrl(String redPackUrl) {
        this.redPackUrl = redPackUrl;
    }

    public String getWindowName() {
        return windowName;
    }

    public void setWindowName(String windowName) {
        this.windowName = windowName;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public String getCoinFrom() {
        return coinFrom;
    }

    public void setCoinFrom(String coinFrom) {
        this.coinFrom = coinFrom;
    }
}
