/*
 * Callbacks that report the end of a WeChat login, whether it failed or succeeded.
 */
package com.xm.ark.base.wx;

/**
 * 微信登陆回调接口
 */
public interface WxLoginListener
{

    void onLoginFail(String errMsg);

    void onLoginSuccess(WxUserInfo wxUserInfo);

}
