package com.xm.ark.base.beans.wx;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat results: the raw response, the login authorization result and the account login result.
 */
public interface IWxCallback {
    /**
     * WxResponseHandler only logs raw responses. The login outcome arrives through the two methods
     * below.
     */
    void onResp(BaseResp resp);

    void onWxLoginAuthorizeResult(WxLoginResult result);

    void loginCallback(WxUserLoginResult result);
}
