package com.xm.ark.support.functions.zjtxNewUserDialog.data;

import java.io.Serializable;

/**
 * Config of the new-user red pack dialog, passed as a JSON string or as this bean.
 */
public class ZjtxNewUserDialogBean implements Serializable {

    /**
     * Fields not set stay at the Java defaults, 0 for reward and null for the texts, so readers
     * must allow null.
     */
    private int reward;

    private String coinFrom;

    private String fromTitle;

    private String redpackTitle;

    private String exchange;

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getCoinFrom() {
        return coinFrom;
    }

    public void setCoinFrom(String coinFrom) {
        this.coinFrom = coinFrom;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public String getRedpackTitle() {
        return redpackTitle;
    }

    public void setRedpackTitle(String redpackTitle) {
        this.redpackTitle = redpackTitle;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }
}
