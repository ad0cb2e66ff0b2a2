package com.xm.ark.support.functions.coin.bean;

import java.io.Serializable;

/**
 * Result of adding or subtracting coins: the amount operated and the balance after it.
 */
public class OperateCoinInfo implements Serializable {

    private String creditType;

    /**
     * coin is the amount of this operation and balance the total after it; missing keys parse to
     * 0.
     */
    private double coin;

    private double balance;

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
