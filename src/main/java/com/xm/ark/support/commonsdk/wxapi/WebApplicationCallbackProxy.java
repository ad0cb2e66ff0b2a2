/*
 * Forwards WeChat SDK responses and login-authorization results to a delegate set through
 * setIWxCallback, dropping them while no delegate is set; user-login results are accepted but not
 * passed on.
 */
package com.xm.ark.support.commonsdk.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxUserLoginResult;

class WebApplicationCallbackProxy implements IWxCallback {

    private IWxCallback callback;

    @Override
    public void onResp(BaseResp baseResp) {
        if (callback != null) {
            callback.onResp(baseResp);
        }
    }

    @Override
    public void loginCallback(WxUserLoginResult result) {

    }

    @Override
    public void onWxLoginAuthorizeResult(WxLoginResult result) {
        if (callback != null) {
            callback.onWxLoginAuthorizeResult(result);
        }
    }

    /**
     * Replacing the delegate affects only later responses, and passing null makes the proxy drop
     * them again.
     */
    public void setIWxCallback(IWxCallback callback) {
        this.callback = callback;
    }
}
