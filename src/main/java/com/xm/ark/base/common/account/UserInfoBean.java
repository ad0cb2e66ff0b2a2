package com.xm.ark.base.common.account;

import java.io.Serializable;

import lombok.Data;

/**
 * The SDK account's info: its coin balance and the coins just awarded.
 */
@Data
public class UserInfoBean implements Serializable {
    /**
     * This is null when the answer carries no coin object, so check it before reading.
     */
    private CoinBean userCoin;
    private int awardCoin;
}
