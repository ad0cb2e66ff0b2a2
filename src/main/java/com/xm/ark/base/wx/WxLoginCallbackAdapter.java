/*
 * Adapts WeChat login events to a ProgressCallback that receives a JSON string. A failed login is
 * reported directly as a WxBindResult with code -1. A successful login starts binding through the
 * WxBindManager singleton and forwards its result, serialized the same way.
 */
package com.xm.ark.base.wx;

import com.alibaba.fastjson.JSON;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.ProgressCallback;

/**
 * 微信登录回调：登录成功后绑定微信账号，并把结果以JSON转交给回调
 */
public class WxLoginCallbackAdapter implements WxLoginListener {

    /**
     * May be null, in which case results are dropped.
     */
    private final ProgressCallback callback;

    public WxLoginCallbackAdapter(ProgressCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(WxBindResult result) {
        if (callback != null) {
            callback.complete(JSON.toJSONString(result));
        }
    }

    @Override
    public void onLoginFail(String message) {
        LogUtils.loge(null, "wx login fail : " + message);
        if (callback != null) {
            //失败的情况通知SDK外
            WxBindResult bindResult = new WxBindResult();
            bindResult.setSuccess(false);
            bindResult.setCode(-1);
            bindResult.setMsg(message);
            bindResult.setData(null);
            callback.complete(JSON.toJSONString(bindResult));
        }
    }

    @Override
    public void onLoginSuccess(WxUserInfo userInfo) {
        // Binding starts only when the ad service has a WeChat login callback registered and
        // userInfo is not null; otherwise nothing reaches callback.
        IModuleSceneAdService adService = ServiceRegistry.getService(IModuleSceneAdService.class);

        //回调不为空
        if (adService.getWxLoginCallback() != null) {
            if (userInfo != null) {
                WxBindManager.getInstance().bindWeChat(userInfo, wxBindResult -> {
                    //微信绑定回调
                    notifyResult(wxBindResult);
                });
            }
        }

    }

}
