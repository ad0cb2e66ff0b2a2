package com.xm.ark.base.common.account;

import java.io.Serializable;

import lombok.Data;

/**
 * The user's coin balance as the account server answers it (part of UserInfoBean): the coins held
 * now and all ever gained.
 */
@Data
public class CoinBean implements Serializable {
    private int coin;
    /**
     * Counts every coin ever gained, so spending coins leaves it unchanged.
     */
    private int totalCoin;
}
