package com.xm.ark.support.functions.coin;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.services.function.common.CallBackErrorListener;
import com.xm.ark.base.services.function.common.CallBackListener;
import com.xm.ark.base.services.function.common.CommonResp;
import com.xm.ark.support.functions.coin.bean.CoinConfig;
import com.xm.ark.support.functions.coin.bean.OperateCoinInfo;
import com.xm.ark.support.functions.coin.bean.UserCoinInfo;
import com.xm.ark.support.functions.withdraw.controller.WithdrawNetController;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分(金币)体系: coin balance, add / subtract, coin configs and the points withdraw lists. Every
 * call is asynchronous; the answer goes to the success listener, a failed request to the error
 * listener as a CommonResp.
 */
public class CoinProvider extends BaseNetService {

    private static final String PATH_USER_COIN_DETAIL = "/api/points/detail";
    private static final String PATH_USER_COIN_INFO = "/api/points/userInfo";
    private static final String PATH_ADD_COIN = "/api/points/add";
    private static final String PATH_SUBTRACT_COIN = "/api/points/subtract";
    private static final String PATH_COIN_CONFIG = "/api/points/config";
    private static final String PATH_COIN_CONFIG_LIST = "/api/points/configList";
    private static final String PATH_GENERATE_COIN = "/api/points/generate";

    /**
     * Volatile for the double-checked lock in getInstance.
     */
    private static volatile CoinProvider instance;

    private final WithdrawNetController withdrawNetController;

    private CoinProvider(Context context) {
        super(context);
        withdrawNetController = new WithdrawNetController(context);
    }

    public static CoinProvider getInstance() {
        if (instance == null) {
            synchronized (CoinProvider.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton never holds an Activity.
                    instance = new CoinProvider(SceneAdSdk.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    protected String getFunName() {
        return "commerce_pay_service";
    }

    @Override
    protected String getHost() {
        return NetParams.getCommerceShareUrl();
    }

    private void post(String path, JSONObject params, Response.Listener<JSONObject> listener,
                      CallBackErrorListener errorListener) {
        // Method 1 is POST in Volley's Request.Method.
        requestBuilder()
                .setUrl(getUrl(path))
                .setData(params)
                .setMethod(1)
                .setResponseListener(listener)
                .setErrorListener(error -> notifyError(errorListener, error))
                .build()
                .send();
    }

    /**
     * Null listeners are allowed everywhere; the result is then dropped.
     */
    private static void notifyError(CallBackErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            errorListener.onError(CommonResp.dealByVolleyError(error));
        }
    }

    private static void notifyError(CallBackErrorListener errorListener, String message) {
        if (errorListener != null) {
            // Data errors found on this side use code -1 and a fixed message.
            errorListener.onError(new CommonResp(-1, message));
        }
    }

    private static <T> void notifySuccess(CallBackListener<T> listener, T data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    /**
     * Lists travel under "list"; a missing list is reported as bad data.
     */
    private static void deliverList(JSONObject response, CallBackListener<JSONArray> listener,
                                    CallBackErrorListener errorListener) {
        // optJSONArray gives null for a missing key or a non-array value; both cases, and a null
        // response, go to the error listener.
        JSONArray list = response != null ? response.optJSONArray("list") : null;
        if (list != null) {
            notifySuccess(listener, list);
        } else {
            notifyError(errorListener, "下发数据异常");
        }
    }

    private static <T> void deliverBean(JSONObject response, Class<T> clazz, CallBackListener<T> listener,
                                        CallBackErrorListener errorListener) {
        // An object without the expected keys still parses into a bean of defaults and counts as
        // success.
        T bean = response != null ? JSON.parseObject(response.toString(), clazz) : null;
        if (bean != null) {
            notifySuccess(listener, bean);
        } else {
            notifyError(errorListener, "下发数据异常");
        }
    }

    private static JSONObject params(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments are read as key, value pairs; a trailing key without a value is dropped,
            // e.g. params("a", 1, "b") gives {"a":1}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // JSONObject.put drops a key whose value is null, so optional fields stay out.
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A NaN or infinite Double makes put throw, and the pairs after it are then left out.
            e.printStackTrace();
        }
        return json;
    }

    public void getUserCoinDetailInfo(String creditTypeList, CallBackListener<JSONArray> listener,
                                      CallBackErrorListener errorListener) {
        post(PATH_USER_COIN_DETAIL, params("creditTypeList", creditTypeList),
                response -> deliverList(response, listener, errorListener), errorListener);
    }

    /**
     * @param coinAmount null lets the server use the amount configured for the action
     */
    public void addCoin(String action, int coinType, Double coinAmount, String remark,
                        CallBackListener<OperateCoinInfo> listener, CallBackErrorListener errorListener) {
        // creditType is sent as a number here but as a String in the other calls.
        post(PATH_ADD_COIN, params("action", action, "creditType", coinType, "coin", coinAmount, "remark", remark),
                response -> deliverBean(response, OperateCoinInfo.class, listener, errorListener), errorListener);
    }

    public void subtractCoin(String action, int coinType, Double coinAmount,
                             CallBackListener<OperateCoinInfo> listener, CallBackErrorListener errorListener) {
        post(PATH_SUBTRACT_COIN, params("action", action, "creditType", coinType, "coin", coinAmount),
                response -> deliverBean(response, OperateCoinInfo.class, listener, errorListener), errorListener);
    }

    public void getUserCoinInfo(String creditTypeList, CallBackListener<UserCoinInfo> listener,
                                CallBackErrorListener errorListener) {
        post(PATH_USER_COIN_INFO, params("creditTypeList", creditTypeList),
                response -> deliverBean(response, UserCoinInfo.class, listener, errorListener), errorListener);
    }

    public void getCoinConfig(String creditType, CallBackListener<CoinConfig> listener,
                              CallBackErrorListener errorListener) {
        post(PATH_COIN_CONFIG, params("creditType", creditType),
                response -> deliverBean(response, CoinConfig.class, listener, errorListener), errorListener);
    }

    public void getCoinConfigList(CallBackListener<List<CoinConfig>> listener, CallBackErrorListener errorListener) {
        // Sends no parameters; the list is parsed with fastjson into CoinConfig beans.
        post(PATH_COIN_CONFIG_LIST, new JSONObject(), response -> {
            JSONArray list = response != null ? response.optJSONArray("list") : null;
            if (list != null) {
                notifySuccess(listener, JSON.parseArray(list.toString(), CoinConfig.class));
            } else {
                notifyError(errorListener, "下发数据异常");
            }
        }, errorListener);
    }

    /**
     * 提现列表 of the credit type (its sysCode).
     */
    public void getWithdrawList(String creditType, CallBackListener<JSONArray> listener,
                                CallBackErrorListener errorListener) {
        // Goes through WithdrawNetController instead of post, but answers the same way as the
        // other list calls.
        withdrawNetController.pointsWithdrawPage(creditType,
                response -> deliverList(response, listener, errorListener),
                error -> notifyError(errorListener, error));
    }

    /**
     * 所有的提现列表 (V2) of the credit type.
     */
    public void getAllWithdrawList(String creditType, CallBackListener<JSONArray> listener,
                                   CallBackErrorListener errorListener) {
        withdrawNetController.pointsAllWithdrawPage(creditType,
                response -> deliverList(response, listener, errorListener),
                error -> notifyError(errorListener, error));
    }

    /**
     * @param extraParam JSON with optional fields of the apply; an "accountType" there picks the
     *                   account the money goes to
     */
    public void withdrawApplyWithdrawId(int withdrawId, String creditType, String extraParam,
                                        CallBackListener<CommonResp> listener, CallBackErrorListener errorListener) {
        Response.Listener<JSONObject> onResponse = response -> notifyApplyResult(response, listener);
        Response.ErrorListener onError = error -> notifyError(errorListener, error);
        // An empty or unparsable extraParam falls back to the apply without an account type.
        JSONObject extra = null;
        if (!TextUtils.isEmpty(extraParam)) {
            try {
                extra = new JSONObject(extraParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (extra != null && extra.has("accountType")) {
            // optInt turns a non-numeric accountType into 0.
            withdrawNetController.withdrawApplyWithdrawId(extra.optInt("accountType"), creditType,
                    String.valueOf(withdrawId), onResponse, onError);
        } else {
            withdrawNetController.withdrawApplyWithdrawId(creditType, String.valueOf(withdrawId), onResponse, onError);
        }
    }

    public void withdrawApplyWithdrawId(String creditType, String withdrawTypeCode,
                                        CallBackListener<CommonResp> listener, CallBackErrorListener errorListener) {
        withdrawNetController.withdrawApplyWithdrawId(creditType, withdrawTypeCode,
                response -> notifyApplyResult(response, listener),
                error -> notifyError(errorListener, error));
    }

    private static void notifyApplyResult(JSONObject response, CallBackListener<CommonResp> listener) {
        // Whatever code the server returns goes to the success listener as a CommonResp; a null
        // response gives code 0 and an empty message, so callers must check the code.
        JSONObject body = response != null ? response : new JSONObject();
        notifySuccess(listener, new CommonResp(body.optInt("code"), body.optString("msg")));
    }

    public void generateCoin(String creditType, int sourceId, CallBackListener<JSONObject> listener,
                             CallBackErrorListener errorListener) {
        // The raw response, possibly null, goes to the listener unchecked.
        post(PATH_GENERATE_COIN, params("creditType", creditType, "sourceId", sourceId),
                response -> notifySuccess(listener, response), errorListener);
    }
}
