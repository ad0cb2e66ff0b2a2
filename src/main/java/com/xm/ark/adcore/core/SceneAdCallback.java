/*
 * Receives account events: coin awards and balance changes, login start, messages, refresh
 * requests and user info updates.
 */
package com.xm.ark.adcore.core;

import com.xm.ark.base.common.account.CoinBean;
import com.xm.ark.base.common.account.UserInfoBean;

public interface SceneAdCallback {

    void onAwardCoinGained(int awardCoin);

    void onLoginStarted();

    void onMessageReceived(String msg);

    void onUserCoinChanged(CoinBean coinInfo);

    void onRefreshRequested();

    void onUserInfoUpdated(UserInfoBean userInfo);
}
