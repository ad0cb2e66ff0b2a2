/*
 * Binds a WeChat user to the account once per manager instance and passes every outcome to a
 * Volley Response.Listener as a WxBindResult. bindWeChat answers locally for null input or an
 * already bound state. Otherwise it sends WxBindRequest and routes the server JSON through
 * onBindResponse, which sets bound when the code is 0. Network errors become a failed result with
 * a nonzero code.
 */
package com.xm.ark.base.wx;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.xm.ark.base.BaseApplicationProxy;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * 微信绑定管理
 */
public class WxBindManager {
    private final WxBindRequest bindRequest;
    /**
     * Created lazily by getInstance with the application-wide context from BaseApplicationProxy.
     */
    private static com.xm.ark.base.wx.WxBindManager instance;
    /**
     * Set only after a successful reply and never cleared, so any later bindWeChat call on this
     * instance is rejected locally.
     */
    private boolean bound;

    public WxBindManager(Context context) {
        this.bindRequest = new WxBindRequest(context);
        this.bound = false;
    }

    public static com.xm.ark.base.wx.WxBindManager getInstance() {
        if (instance == null) {
            instance = new com.xm.ark.base.wx.WxBindManager(BaseApplicationProxy.getContext());
        }
        return instance;
    }

    private void onBindResponse(Response.Listener<WxBindResult> weChatListener, JSONObject jsonObject) {
        LogUtils.logi(null, "bindWeChatInfoToAccount response : " + jsonObject);
        // Code 0 marks success and sets bound; a reply with any other code still goes to the
        // listener, and bound stays unchanged.
        WxBindResult result = JSON.parseObject(jsonObject.toString(), WxBindResult.class);
        if (result != null && result.getCode() == 0) {
            result.setSuccess(true);
            bound = true;
        }
        //回调微信绑定结果
        if (weChatListener != null) {
            weChatListener.onResponse(result);
        }
    }

    public void bindWeChat(WxUserInfo userInfo, Response.Listener<WxBindResult> weChatListener) {
        if (userInfo == null)
        {
            if (weChatListener != null) {
                WxBindResult bindResult = new WxBindResult();
                bindResult.setCode(-1);
                bindResult.setMsg("接口请求参数为空");
                bindResult.setSuccess(false);
                weChatListener.onResponse(bindResult);
            }
            return;
        }

        if (bound)
        {
            if (weChatListener != null) {
                WxBindResult bindResult = new WxBindResult();
                bindResult.setCode(-1);
                bindResult.setMsg("已经绑定过了，请勿重复绑定");
                bindResult.setSuccess(false);
                weChatListener.onResponse(bindResult);
            }
            return;
        }

        bindRequest.bindWeixin(userInfo.getIconUrl(), userInfo.getNickName(), userInfo.getOpenId(), userInfo.getUnionId(), response -> {
            onBindResponse(weChatListener, response);
        }, error -> {
            //失败的情况通知SDK外
            if (weChatListener != null) {
                WxBindResult bindResult = new WxBindResult();
                bindResult.setSuccess(false);
                if (error.networkResponse != null) {
                    bindResult.setCode(error.networkResponse.statusCode);
                }
                // When there is no HTTP response, or its status is 0, the code becomes -1, so a
                // failure never reports 0; e.g. a timeout gives -1 while a 500 reply gives 500.
                if (bindResult.getCode() == 0) {
                    bindResult.setCode(-1);
                }
                bindResult.setMsg(error.getMessage());
                weChatListener.onResponse(bindResult);
            }
            LogUtils.loge(null, "bindWeChatInfoToAccount fail : " + error.getMessage());
        });
    }

    public boolean isBound() {
        return bound;
    }
}
