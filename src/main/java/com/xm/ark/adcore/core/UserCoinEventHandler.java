/*
 * Passes account results from the EventBus to a SceneAdCallback, and forwards coin and user-info
 * requests to the registered IUserService. The constructor registers the instance for events, so
 * unregister must be called once it is no longer needed, or the bus keeps delivering to it.
 * Incoming events are handled on the main thread and dispatched by their numeric code.
 */
package com.xm.ark.adcore.core;

import android.content.Context;

import com.xm.ark.base.common.account.AccountResult;
import com.xm.ark.base.common.account.UserInfoBean;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCoinEventHandler {

    private Context context;
    private SceneAdCallback callback;
    private IUserService userService;

    public UserCoinEventHandler(Context context, SceneAdCallback callback) {
        this.context = context;
        this.callback = callback;

        EventBus.getDefault().register(this);

        // The service is fetched once here and reused by every coin and refresh call.
        userService = ServiceRegistry.getService(IUserService.class);
    }

    public void addCoin(int coin, int times, String msg) {
        userService.addCoin(coin, times, msg, null);
    }

    public void refreshUserInfo() {
        userService.getUserInfoFromNet(null);
    }

    public void subtractCoin(int coin, int times, String msg) {
        userService.subtractCoin(coin, times, msg);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountResult event) {
        if (event == null) {
            return;
        }

        // Events are dropped when no callback was supplied.
        if (callback == null) {
            return;
        }
        int what = event.getWhat();
        LogUtils.logd(null, "SceneAdFacad 收到消息: " + what);

        // Each handled code expects its own payload type: UserInfoBean for 12, 22 and 2, a String
        // for 13, and none for 23; a payload of the wrong type throws ClassCastException.
        switch (what) {
            case 12:
                UserInfoBean userInfoAward = (UserInfoBean) event.getData();
                callback.onAwardCoinGained(userInfoAward.getAwardCoin());
                callback.onUserCoinChanged(userInfoAward.getUserCoin());
                break;
            case 22:
                // Login start is signalled before the coin update carried by the same payload.
                callback.onLoginStarted();

                UserInfoBean userInfoLogin = (UserInfoBean) event.getData();
                callback.onUserCoinChanged(userInfoLogin.getUserCoin());
                break;
            case 2:
                UserInfoBean userInfoSimple = (UserInfoBean) event.getData();
                callback.onUserInfoUpdated(userInfoSimple);
                break;
            case 13:
                String msg = (String) event.getData();
                callback.onMessageReceived(msg);
                break;
            case 23:
                callback.onRefreshRequested();
                break;
            default:
                break;
        }
    }
}
