package com.xm.ark.support.functions.coin.bean;

import java.io.Serializable;

/**
 * The user's coins of the asked credit types: the current balance and all ever gained.
 */
public class UserCoinInfo implements Serializable {

    private String userId;

    private double balance;

    /**
     * Missing keys leave 0, so a zero here may also mean the server sent no value.
     */
    private double totalCoin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(double totalCoin) {
        this.totalCoin = totalCoin;
    }
}
