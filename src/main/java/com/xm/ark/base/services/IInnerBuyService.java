/*
 * Combines the ArkService lifecycle with the in-app purchase operations of FunctionInnerBuy.
 * ServiceRegistry instantiates the nested EmptyService when the InnerBuyService class cannot be
 * loaded. That fallback logs NOT_LOADED_MSG under TAG once when it is constructed and again on
 * each query, order or subscribe call. It never invokes a success or error listener, so callers
 * that wait for a callback are left waiting.
 */
package com.xm.ark.base.services;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.ark.base.services.function.FunctionInnerBuy;
import com.xm.ark.base.services.function.common.CallBackErrorListener;
import com.xm.ark.base.services.function.common.CallBackListener;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONArray;

import unnamed.ArkBaseService;
import unnamed.ArkService;

@Keep
public interface IInnerBuyService extends ArkService, FunctionInnerBuy {
    String TAG = "INNER_BUY";

    final class EmptyService extends ArkBaseService implements IInnerBuyService {
        private static final String NOT_LOADED_MSG = "未加载 应用内购 模块";

        /**
         * Logging here records the missing module as soon as the registry creates the fallback,
         * before any purchase call is made.
         */
        public EmptyService() {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void queryCommodityList(String type, @NonNull CallBackListener<JSONArray> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void queryCommodityList(@NonNull CallBackListener<JSONArray> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void queryOrderHistoryList(@NonNull CallBackListener<JSONArray> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void queryOrderStatus(String orderTraceId, @NonNull CallBackListener<OrderStatus> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void orderWithCommodity(@NonNull Activity activity, int type, @NonNull OrderConfig orderConfig, @NonNull CallBackListener<OrderResult> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void orderWithCommodity(@NonNull OrderConfig orderConfig, @NonNull CallBackListener<OrderResult> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        @Override
        public void subscribeCommodityByAlipay(@NonNull OrderConfig orderConfig, @NonNull CallBackListener<OrderResult> successListener, @Nullable CallBackErrorListener errorListener) {
            LogUtils.logw(TAG, NOT_LOADED_MSG);
        }

        /**
         * The account methods below do not log: setUserId discards its value, getUserId returns
         * null, and getGlobalUser and bindPhoneToGlobalUser never call their listeners.
         */
        @Override
        public void setUserId(String userId) {

        }

        @Override
        public String getUserId() {
            // No user id is stored by this fallback, so every caller gets null and must handle it.
            return null;
        }

        @Override
        public void getGlobalUser(@NonNull CallBackListener<GlobalUser> callBackListener) {

        }

        @Override
        public void bindPhoneToGlobalUser(@NonNull String phone, @NonNull CallBackListener<String> callBackListener, @Nullable CallBackErrorListener errorListener) {

        }
    }
}
