package com.xm.ark.base.wx;

/**
 * 微信登录provider基础类
 */
public interface WxLoginProvider {

    /**
     * The listener receives the login success or failure.
     */
    void setCallback(WxLoginListener callback);

    /**
     * Starts a WeChat login authorization; the result reaches the given listener.
     */
    void requestWxAuthorize(WxLoginListener callback);

    /**
     * Returns the current WeChat user info.
     */
    WxUserInfo getWxUserInfo();
}
