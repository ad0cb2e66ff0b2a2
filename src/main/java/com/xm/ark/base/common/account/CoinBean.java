package com.xm.ark.base.common.account;

import java.io.Serializable;

/**
 * The user's coin balance as the account server answers it (part of UserInfoBean).
 */
public class CoinBean implements Serializable {
}
