/*
 * Implements FunctionInnerBuy on top of InnerBuyModel, turning raw JSON responses into
 * CallBackListener and CallBackErrorListener calls with CommonResp codes. Ordering and subscribing
 * decrypt the server's signs field with AESUtils and hand the result to a payment service from
 * ServiceRegistry; each payment callback is reported as a pay_sdk_callback event. The global user
 * (server user id and bound phone) is cached in memory and in an MMKV store. The cache is tagged
 * with a key built from common request parameters, product id and net mode, and getGlobalUser
 * drops it when that key changes. userId is set by the caller and sent as the order identifier; it
 * is separate from the cached server user id.
 */
package com.xm.ark.support.functions.innerbuy;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.mmkv.MMKV;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.ali.IAliPayCallBack;
import com.xm.ark.base.beans.wx.PayCallback;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.services.IAliSdkService;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.IWeChatService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.services.function.FunctionInnerBuy;
import com.xm.ark.base.services.function.common.CallBackErrorListener;
import com.xm.ark.base.services.function.common.CallBackListener;
import com.xm.ark.base.services.function.common.CommonResp;
import com.xm.ark.base.utils.MmkvUtils;
import com.xm.ark.base.utils.TimeUtils;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.encode.AESUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerBuyPresenter implements FunctionInnerBuy {

    private static final String GLOBAL_USER_PREF_NAME = "INNER_GLOBAL_USER";
    private static final String KEY_USER_ID = "MMAP_KEY_USERID";
    private static final String KEY_PHONE = "MMAP_KEY_PHONE";
    private static final String KEY_REQUEST_TIME = "MMAP_KEY_REQUEST_TIME";
    /**
     * MMKV keys for the global-user cache; all of them live in the store named
     * GLOBAL_USER_PREF_NAME.
     */
    private static final String KEY_CACHE_KEY = "MMAP_KEY_CACHEKEY";

    /**
     * 用户ID
     */
    private String userId;
    /**
     * 数据IO
     */
    private InnerBuyModel model;

    /**
     * In-memory mirror of the MMKV store: the constructor loads it, and getGlobalUser, saveUserId
     * and bindPhoneToGlobalUser update both copies together.
     */
    private long cachedUserId;
    /**
     * Time of the last successful global-user request; 0 means none, and a same-day value
     * suppresses a new request even when the user id is 0.
     */
    private long cachedRequestTime;
    private String cachedPhone;
    private String cachedCacheKey;

    Application application;

    /**
     * Reads the cache eagerly so getGlobalUser can answer without I/O. A missing id reads as 0 and
     * a missing phone as an empty string. A missing cache key may be null, which getGlobalUser
     * treats as empty.
     */
    public InnerBuyPresenter(Application application) {
        this.application = application;
        this.model = new InnerBuyModel(application);
        MMKV preferences = MmkvUtils.getMmkv(GLOBAL_USER_PREF_NAME);
        this.cachedUserId = preferences.decodeLong(KEY_USER_ID, 0);
        this.cachedRequestTime = preferences.decodeLong(KEY_REQUEST_TIME);
        this.cachedPhone = preferences.decodeString(KEY_PHONE, "");
        this.cachedCacheKey = preferences.decodeString(KEY_CACHE_KEY);
    }

    private void clearGlobalUserCache() {
        // Clears only the MMKV store; callers must reset the in-memory fields themselves, as
        // getGlobalUser does.
        MmkvUtils.getMmkv(GLOBAL_USER_PREF_NAME).clearAll();
    }

    private String buildCacheKey() {
        // A change in the signature parameter, the product id or the net mode yields a different
        // key, which invalidates the cached user on the next getGlobalUser.
        return NetParams.buildCommonParams(application).optString("signatureD") + SceneAdSdk.getPrdid() + SceneAdSdk.getSceneAdParams().getNetMode();
    }

    /**
     * Called with the userId from each order or subscription response; it refreshes the cache key
     * but leaves phone and request time unchanged.
     */
    final void saveUserId(long userId) {
        cachedUserId = userId;
        MMKV preferences = MmkvUtils.getMmkv(GLOBAL_USER_PREF_NAME);
        preferences.encode(KEY_USER_ID, userId);
        cachedCacheKey = buildCacheKey();
        preferences.encode(KEY_CACHE_KEY, cachedCacheKey);

    }

    final void trackPayCallback(String orderId, int payType, int resultCode, String resultInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("pay_type", payType);
            jsonObject.put("result_code", resultCode);
            jsonObject.put("result_info", resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fired from both payment services' callbacks, with code 200 and empty info on success.
        ServiceRegistry.getService(IModuleSceneAdService.class).trackEvent("pay_sdk_callback", jsonObject);
    }


    @Override
    public void bindPhoneToGlobalUser(String phone, CallBackListener<String> listener, CallBackErrorListener errorListener) {
        // Only this check tolerates a null errorListener; the later paths call both listeners
        // directly, so both must be non-null.
        if (TextUtils.isEmpty(phone)) {
            if (errorListener != null) {
                errorListener.onError(new CommonResp(-1, "手机号不能为空"));
            }
            return;
        }

        // Once a phone is bound, the same number succeeds without a request and any other number
        // fails with code 2, the same code the server's bindResult uses for that case.
        if (!TextUtils.isEmpty(cachedPhone)) {
            if (cachedPhone.equals(phone)) {
                listener.onSuccess("绑定成功");
            } else {
                errorListener.onError(new CommonResp(2, "已绑定另一个手机号码"));
            }
            return;
        }


        model.bindPhoneToGlobalUser(phone, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // bindResult 1 binds and caches the phone; 2 and 3 map to errors with the
                        // same codes; anything else, including a missing field read as 0, becomes
                        // code 0.
                        int bindResult = response.optInt("bindResult");
                        switch (bindResult) {
                            case 1: {
                                cachedPhone = phone;
                                MmkvUtils.getMmkv(GLOBAL_USER_PREF_NAME).encode(KEY_PHONE, phone);
                                listener.onSuccess("绑定成功");
                                break;
                            }
                            case 2: {
                                errorListener.onError(new CommonResp(2, "已绑定另一个手机号码"));
                                break;
                            }
                            case 3: {
                                errorListener.onError(new CommonResp(3, "手机号格式不合法"));
                                break;
                            }
                            default: {
                                errorListener.onError(new CommonResp(0, "未知错误"));
                                break;
                            }

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures are reported as code 500 with Volley's message.
                        errorListener.onError(new CommonResp(500, volleyError.getMessage()));
                    }
                });
    }

    @Override
    public void getGlobalUser(CallBackListener<GlobalUser> listener) {
        // A key is compared only when one was stored; a null or empty key, meaning nothing is
        // cached yet, is never treated as stale.
        if (!TextUtils.isEmpty(cachedCacheKey) && !buildCacheKey().equals(cachedCacheKey)) {
            clearGlobalUserCache();
            cachedUserId = 0;
            cachedPhone = "";
            cachedRequestTime = 0;
            cachedCacheKey = "";
        }
        // A known user id is answered from cache without a request, however old it is.
        if (cachedUserId > 0) {
            GlobalUser globalUser = new GlobalUser();
            globalUser.setUserId(cachedUserId);
            globalUser.setPhone(cachedPhone);
            listener.onSuccess(globalUser);
            return;
        } else {
            // With no id, a request made earlier the same day is not repeated. The caller gets a
            // user with id 0 and the cached phone, so at most one lookup per day runs until an id
            // is saved.
            if (cachedRequestTime > 0 && TimeUtils.isSameDay(System.currentTimeMillis(),cachedRequestTime)) {
                GlobalUser globalUser = new GlobalUser();
                globalUser.setUserId(cachedUserId);
                globalUser.setPhone(cachedPhone);
                listener.onSuccess(globalUser);
                return;
            }
        }
        model.getGlobalUser(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    String phone = response.optString("phone");
                                    long userId = response.optLong("userId");
                                    // optString yields the text null for a JSON null phone, which
                                    // is mapped back to an empty string.
                                    if ("null".equals(phone)) {
                                        phone = "";
                                    }
                                    GlobalUser user = new GlobalUser();
                                    user.setUserId(userId);
                                    user.setPhone(phone);
                                    cachedUserId = userId;
                                    cachedPhone = phone;
                                    // The request time is stored even when userId is 0, which
                                    // enables the same-day shortcut above.
                                    cachedRequestTime = System.currentTimeMillis();
                                    MMKV preferences = MmkvUtils.getMmkv(GLOBAL_USER_PREF_NAME);
                                    preferences.encode(KEY_USER_ID, userId);
                                    preferences.encode(KEY_PHONE, phone);
                                    preferences.encode(KEY_REQUEST_TIME, cachedRequestTime);
                                    cachedCacheKey = buildCacheKey();
                                    preferences.encode(KEY_CACHE_KEY, cachedCacheKey);
                                    listener.onSuccess(user);
                                }
                            },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures still call onSuccess with id 0 and an empty phone, and nothing
                        // is cached, so the next call retries.
                        GlobalUser user = new GlobalUser();
                        user.setUserId(0);
                        user.setPhone("");
                        listener.onSuccess(user);
                    }
                });
    }

    @Override
    public String getUserId() {
        // Returns the caller-set identifier from setUserId, not the server id cached by
        // saveUserId.
        return userId;
    }

    @Override
    public void orderWithCommodity(OrderConfig orderConfig, CallBackListener<OrderResult> listener, CallBackErrorListener errorListener) {
        // Uses the current top activity and pay type 1.
        orderWithCommodity(ActivityUtils.getTopActivity(), 1, orderConfig, listener, errorListener);
    }

    @Override
    public void queryCommodityList(String commodityProperty, CallBackListener<JSONArray> listener, CallBackErrorListener errorListener) {
        model.queryCommodityList(commodityProperty, object -> {
            // A response without purchaseCommodities is reported as an error with code -1, so an
            // absent list never reaches onSuccess.
            JSONArray commodityList = object.optJSONArray("purchaseCommodities");
            if (commodityList != null) {
                listener.onSuccess(commodityList);
            } else {
                errorListener.onError(new CommonResp(-1, "数据为空"));
            }

        }, error -> {
            errorListener.onError(CommonResp.dealByVolleyError(error));
        });
    }

    @Override
    public void queryOrderHistoryList(CallBackListener<JSONArray> listener, CallBackErrorListener errorListener) {
        // Sends the caller-set userId as the identifier; if setUserId was never called it is null
        // and the model omits it.
        model.queryOrderHistoryList(userId, response -> {
            JSONArray orderList = response.optJSONArray("purchaseOrders");
            if (orderList != null) {
                listener.onSuccess(orderList);
            } else {
                errorListener.onError(new CommonResp(-1, "下发数据异常"));
            }

        }, error -> {
            errorListener.onError(CommonResp.dealByVolleyError(error));
        });
    }

    @Override
    public void queryOrderStatus(String orderId, CallBackListener<OrderStatus> listener, CallBackErrorListener errorListener) {
        model.queryOrderStatus(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // fastjson maps the whole response onto OrderStatus; only a null result counts as
                // bad data.
                OrderStatus orderStatus = JSON.parseObject(response.toString(), OrderStatus.class);
                if (orderStatus != null) {
                    listener.onSuccess(orderStatus);
                } else {
                    errorListener.onError(new CommonResp(-1, "下发数据异常"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onError(CommonResp.dealByVolleyError(error));
            }
        });
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void subscribeCommodityByAlipay(OrderConfig orderConfig, CallBackListener<OrderResult> listener, CallBackErrorListener errorListener) {
        // Fails fast with code -1 when the payment app package is not installed, before any order
        // is created.
        if (!DeviceUtils.isAppInstalled(application, "com.eg.android.AlipayGphone")) {
            errorListener.onError(new CommonResp(-1, "订阅失败，没有安装支付宝"));
            return;
        }
        // The value 2 goes to the model's signType parameter, which the model sends as type.
        model.subscribeWithCommodity(userId, orderConfig.getCommodityID(), 2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (object == null) {
                    errorListener.onError(new CommonResp(-1, "订阅接口无返回"));
                } else {
                    String payInfo = object.optString("signs");
                    String orderId = object.optString("innerNo");
                    long userId = object.optLong("userId");
                    // The user id is saved before decryption, so it persists even when the signs
                    // field fails to decrypt.
                    saveUserId(userId);
                    try {
                        String decodeData = AESUtils.decrypt(payInfo);
                        ServiceRegistry.getService(IAliSdkService.class).subscribe(SceneAdSdk.getApplication(), decodeData);
                        OrderResult orderResult = new OrderResult();
                        orderResult.setOrderId(orderId);
                        // Success is reported right after subscribe returns, without waiting for a
                        // result callback from IAliSdkService.
                        listener.onSuccess(orderResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorListener.onError(new CommonResp(-1, "订阅接口返回订阅数据异常"));
                    }
                }
            }
        }, (VolleyError error) -> {
            errorListener.onError(CommonResp.dealByVolleyError(error));
        });
    }

    @Override
    public void orderWithCommodity(Activity activity, int payType, OrderConfig orderConfig, CallBackListener<OrderResult> listener, CallBackErrorListener errorListener) {
        // Only 0, 1 and 2 are accepted; anything else is rejected with code -1 before any request.
        if (payType != 0 &&
                payType != 1 &&
                payType != 2) {
            errorListener.onError(new CommonResp(-1, "支付方式不对"));
            return;
        }
        // 0 falls back to WeChat pay
        if (payType == 0) {
            payType = 1;
        }
        // Final copy so the anonymous callbacks can read the normalized pay type.
        final int payTypeCopy = payType;
        model.orderWithCommodity(userId, orderConfig.getCommodityID(), orderConfig.getCommodityNum(), payType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (object == null) {
                            errorListener.onError(new CommonResp(-1, "下单接口无返回"));
                        } else {
                            String orderId = object.optString("orderId");
                            String payInfo = object.optString("signs");
                            long userId = object.optLong("userId");
                            saveUserId(userId);
                            try {
                                // Decryption or service errors land in the catch below as code -1,
                                // and no pay_sdk_callback event is tracked for them.
                                String decodeData = AESUtils.decrypt(payInfo);
                                if (payTypeCopy == 1) {
                                    // Pay type 1 goes to IWeChatService with the application
                                    // context; type 2 goes to IAliSdkService with the activity and
                                    // order id. Each callback reports to the caller first and then
                                    // tracks the result.
                                    ServiceRegistry.getService(IWeChatService.class).pay(application,
                                            decodeData,

                                            new PayCallback() {
                                                @Override
                                                public void payFail(int code, String msg) {
                                                    errorListener.onError(new CommonResp(code, msg));
                                                    trackPayCallback(orderId, payTypeCopy, code, msg);
                                                }

                                                @Override
                                                public void paySuccess() {
                                                    OrderResult orderResult = new OrderResult();
                                                    orderResult.setOrderId(orderId);
                                                    listener.onSuccess(orderResult);
                                                    trackPayCallback(orderId, payTypeCopy, 200, "");
                                                }
                                            });
                                } else if (payTypeCopy == 2) {
                                    ServiceRegistry.getService(IAliSdkService.class).pay(activity, decodeData, orderId, new IAliPayCallBack() {
                                        @Override
                                        public void paySuccess() {
                                            OrderResult orderResult = new OrderResult();
                                            orderResult.setOrderId(orderId);
                                            listener.onSuccess(orderResult);
                                            trackPayCallback(orderId, payTypeCopy, 200, "");
                                        }

                                        @Override
                                        public void payFail(int code, String msg) {
                                            errorListener.onError(new CommonResp(code, msg));
                                            trackPayCallback(orderId, payTypeCopy, code, msg);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                errorListener.onError(new CommonResp(-1, "下单接口返回订单数据异常"));
                            }
                        }
                    }
                }, error -> {
                    errorListener.onError(CommonResp.dealByVolleyError(error));
                });
    }

    @Override
    public void queryCommodityList(CallBackListener<JSONArray> listener, CallBackErrorListener errorListener) {
        // A null property makes the model send no body, so the list is requested without a filter.
        queryCommodityList(null, listener, errorListener);
    }


}
