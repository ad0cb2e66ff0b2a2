/*
 * Declares the WeChat login, result-notification and payment contract. ServiceRegistry
 * instantiates the nested EmptyService when the WeChatService class is missing. In that fallback
 * only callWxLoginAuthorize answers its callback. notifyResult, notifyOnResp and
 * setWebWxLoginCallback just log, and pay does nothing at all, so a PayCallback is never called.
 */
package com.xm.ark.base.services;

import android.content.Context;

import androidx.annotation.Keep;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.PayCallback;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.ArkBaseService;
import unnamed.ArkService;

@Keep
public interface IWeChatService extends ArkService {
    void callWxLoginAuthorize(Context context, int type, IWxCallback callback);
    void notifyResult(int resultCode, WxLoginResult wxLoginResult);
    void notifyOnResp(int resultCode, BaseResp resp);
    //用于web登陆时触发回调
    void setWebWxLoginCallback(IWxCallback callback);

    void pay(Context context, String wxConfigEntity, PayCallback callback);

    @Keep
    final class EmptyService extends ArkBaseService implements IWeChatService{

        public static final String ERROR_MSG = "未加载 wechat 模块";

        @Override
        public void callWxLoginAuthorize(Context context, int type, IWxCallback callback) {
            LogUtils.logw(null, ERROR_MSG);
            // A non-null callback receives a WxLoginResult with result code -999 and ERROR_MSG, so
            // the login flow ends instead of waiting.
            if (callback != null){
                WxLoginResult result = new WxLoginResult();
                result.setResultCode(-999);
                result.setErrMsg(ERROR_MSG);
                callback.onWxLoginAuthorizeResult(result);
            }
        }

        @Override
        public void notifyResult(int code, WxLoginResult wxLoginResult) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void notifyOnResp(int code, BaseResp resp) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void setWebWxLoginCallback(IWxCallback callback) {
            LogUtils.logw(null, ERROR_MSG);

        }

        @Override
        public void pay(Context context, String wxConfigEntity, PayCallback callback) {
        }
    }
}
