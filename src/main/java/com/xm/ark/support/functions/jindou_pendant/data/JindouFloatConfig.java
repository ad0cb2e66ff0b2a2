package com.xm.ark.support.functions.jindou_pendant.data;

/**
 * Answer of sdkWidgets/config and sdkWidgets/getCoin: the coins the pendant gives and how many
 * times are left.
 */
public class JindouFloatConfig {

    private int coin;

    /**
     * A missing key leaves 0, which reads the same as no times left.
     */
    private int remain;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
