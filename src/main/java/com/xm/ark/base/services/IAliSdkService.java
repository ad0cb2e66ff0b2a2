/*
 * Declares the Ali login authorization, subscription and payment contract, which ServiceRegistry
 * maps to the AliSdkService implementation class name. When that class cannot be loaded, the
 * registry instantiates the nested EmptyService instead.
 */
package com.xm.ark.base.services;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.xm.ark.base.beans.ali.IAliCallback;
import com.xm.ark.base.beans.ali.IAliPayCallBack;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.ArkBaseService;
import unnamed.ArkService;

@Keep
public interface IAliSdkService extends ArkService {
    
    void callAliLoginAuthorize(Activity context, boolean isSilent, IAliCallback callback);
    void subscribe(Context context, String protocol);

    /**
     * 调起支付
     */
    void pay(Activity context, String request, String orderId, IAliPayCallBack callback);

    @Keep
    final class EmptyService extends ArkBaseService implements IAliSdkService{

        public static final String ERROR_MSG = "未加载 IAliLoginService 模块";

        @Override
        public void callAliLoginAuthorize(Activity context, boolean isSilent, IAliCallback callback) {

        }

        @Override
        public void pay(Activity context, String request, String orderId, IAliPayCallBack callback) {
            // Only pay logs in this fallback; callAliLoginAuthorize and subscribe stay silent, and
            // no method calls its callback, so a caller waiting on IAliCallback or IAliPayCallBack
            // gets no reply.
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void subscribe(Context context, String protocol) {

        }
    }
}
