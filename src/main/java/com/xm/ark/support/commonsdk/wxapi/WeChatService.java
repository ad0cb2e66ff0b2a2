/*
 * Service behind IWeChatService that starts WeChat login and payment and routes their results
 * back. Login listeners go into one of two lists shared with a CallbackSelector, and
 * WXEntryActivity later returns results through notifyResult and notifyOnResp with the same origin
 * code. Before a login it stores a fresh random state and the origin in static fields of
 * WXEntryActivity, which the activity checks and clears. One pending pay callback is kept until a
 * type 5 response or a failed send completes it.
 */
package com.xm.ark.support.commonsdk.wxapi;

import android.content.Context;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.PayCallback;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.IWeChatService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArkBaseService;

@Keep
public class WeChatService extends ArkBaseService implements IWeChatService {

    private PayCallback mIWXPayCallback;
    /**
     * The same list objects are given to the selector, so a listener added here is delivered to
     * and then removed by the selector's dispatch.
     */
    private final List<IWxCallback> mWebCallback = new ArrayList<IWxCallback>();
    private final List<IWxCallback> mLoginCallbackList = new ArrayList<IWxCallback>();


    private WebApplicationCallbackProxy mWebApplicationCallbackProxy
            = new WebApplicationCallbackProxy();
    /**
     * Field initializers run in text order, so the proxy above already exists when the selector is
     * built.
     */
    private final CallbackSelector mSelector = new CallbackSelector(mWebCallback,
            mLoginCallbackList,
            mWebApplicationCallbackProxy);

    @Override
    public void callWxLoginAuthorize(Context context, int from, IWxCallback callback) {
        // 处理来自SDK模块的登录请求
        if (from == 1) {
            // Origin 1 goes to the SDK list and any other value to the web list; the listener is
            // added before the checks below so it also receives their early results.
            mLoginCallbackList.add(callback);
        } else {
            mWebCallback.add(callback);
        }
        IUserService userService = ServiceRegistry.getService(IUserService.class);

        // 先判断是否已经绑定微信
        if (userService.hasBindWxInfo()) {
            // An account already bound with stored user info is answered at once through
            // notifySuccess, with no WeChat request.
            WxUserLoginResult result = userService.getWxUserInfo();
            if (result != null) {
                notifySuccess(from, result);
                return;
            }
        }

        if (!DeviceUtils.isAppInstalled(context, "com.tencent.mm")) {
            WxLoginResult result = new WxLoginResult();
            result.setResultCode(-1);
            result.setErrMsg("授权失败，没有安装微信");
            LogUtils.logw(null, result.getErrMsg());
            notifyResult(from, result);
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(context, SceneAdSdk.getSceneAdParams().getWxAppId(), true);
        //用户授权
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is stored before sendReq so onResp can match it; a new login overwrites it, so
        // only the latest request's response is accepted.
        String state = newAuthState();
        req.state = state;
        WXEntryActivity.authState = state;
        api.sendReq(req);
        WXEntryActivity.tempFrom = from;
    }

    /**
     * Turns 16 random bytes into 32 lowercase hex characters; masking with 0xff maps, for example,
     * byte -1 to 255, printed as "ff".
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void notifySuccess(int from, WxUserLoginResult result) {
        WxLoginResult localResult = new WxLoginResult();
        localResult.setResultCode(0);
        WxLoginResult.UserInfo userInfo = new WxLoginResult.UserInfo();
        userInfo.setSex(result.getSex());
        userInfo.setIconUrl(result.getHeadImgUrl());
        userInfo.setNickName(result.getWeixinName());
        localResult.setUserInfo(userInfo);
        localResult.setAccessToken(result.getAccessToken());
        localResult.setUnionId(result.getWeixinUnionId());
        localResult.setOpenId(result.getWeixinOpenId());
        // Marking the result as already bound makes the selected callback deliver it directly
        // instead of asking to bind again.
        localResult.setHasBindBefore(true);
        LogUtils.logw(null, "已绑定过微信，直接返回相关信息");
        // Notify
        notifyResult(from, localResult);
    }


    @Override
    public void pay(Context context,String payJson, final PayCallback callback) {
        AppWXPayBean appWXPayBean = JSON.parseObject(payJson, AppWXPayBean.class);
        if (!DeviceUtils.isAppInstalled(context, "com.tencent.mm")) {
            callback.payFail(2, "支付失败，没有安装微信");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appWXPayBean.appid, false);
        // Payment is sent only when WeChat reports an API level of at least this value; below it
        // the caller gets code 2.
        if (api.getWXAppSupportAPI() >= 570425345) {
            // Stored before sendReq so the response can find it; when sendReq returns false it is
            // failed with code 3 and cleared at once.
            mIWXPayCallback = callback;
            PayReq req = new PayReq();
            req.appId = appWXPayBean.appid;
            req.partnerId = appWXPayBean.partnerId;
            req.prepayId = appWXPayBean.prepayId;
            req.packageValue = appWXPayBean.replacePackage;
            req.nonceStr = appWXPayBean.nonceStr;
            req.timeStamp = appWXPayBean.timestamp;
            req.sign = appWXPayBean.sign;
            boolean sendReq = api.sendReq(req);
            if (!sendReq) {
                mIWXPayCallback.payFail(3, "未知错误");
                mIWXPayCallback = null;
            }
        } else {
            callback.payFail(2, "当前微信版本不支持支付");
        }
    }


    @Override
    public void notifyResult(int from, WxLoginResult result) {
        if (result == null) {
            result = new WxLoginResult();
            result.setResultCode(-1);
            result.setErrMsg("未知错误");
        }

        // A null result becomes code -1 with a generic message, so listeners never receive null.
        mSelector.select(from).onWxLoginAuthorizeResult(result);
    }

    /**
     * Only a type 5 response with a pending pay callback is handled as payment; any other
     * response, including type 5 with none pending, goes to the selector. Mapping: OK gives
     * success, cancel gives 1, a common error gives 2, and anything else gives 3 with WeChat's
     * error text or a generic message.
     */
    @Override
    public void notifyOnResp(int from, BaseResp resp) {
        // Pay callbackNotify
        if (resp.getType() == 5 && mIWXPayCallback != null) {
            String result = "未知错误";
            int code;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    code = 0;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消支付";
                    code = 1;
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "签名或是注册错误";
                    code = 2;
                    break;
                default:
                    if (resp.errStr == null || "".equals(resp.errStr)) {
                        result = "未知错误";
                    } else {
                        result = resp.errStr;
                    }
                    code = 3;
                    break;
            }
            if (code == 0) {
                mIWXPayCallback.paySuccess();
            } else {
                mIWXPayCallback.payFail(code, result);
            }
            // Cleared after use so one pay callback receives one result.
            mIWXPayCallback = null;
        } else {
            mSelector.select(from).onResp(resp);
        }
    }

    /**
     * For example 1 stays 1, while 0, 2 or any other value becomes 2, the web path.
     */
    public static int toFrom(int fromSrouce) {
        return fromSrouce == 1 ? 1 : 2;
    }


    @Override
    public void setWebWxLoginCallback(IWxCallback webCallback) {
        // Updates the proxy that the selector's web path holds as the callback it calls before its
        // list, so no new selector is needed.
        mWebApplicationCallbackProxy.setIWxCallback(webCallback);
    }
}
