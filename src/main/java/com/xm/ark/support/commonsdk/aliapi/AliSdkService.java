/*
 * Runs Alipay authorization login and payment for the SDK. For login, callAliLoginAuthorize
 * returns the stored Alipay user id if the account is already bound. Otherwise it fetches a
 * compressed sign from the server, decompresses it and adds the halfScreenAuth setting, then runs
 * AuthTask.authV2 on a TaskExecutor worker. The result is handed back to the main thread through
 * AsyncRunner, and on success the account is bound on the server. Payment follows the same
 * worker-then-main pattern with PayTask.payV2. Each stage reports to the caller's callback and
 * tracks an analytics event. init must run first, because it creates the network controller every
 * server call uses.
 */
package com.xm.ark.support.commonsdk.aliapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.ali.AliLoginInfo;
import com.xm.ark.base.beans.ali.IAliCallback;
import com.xm.ark.base.beans.ali.IAliPayCallBack;
import com.xm.ark.base.services.IAliSdkService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.support.commonsdk.aliapi.util.CompressorUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArkBaseService;
import unnamed.AsyncRunner;
import unnamed.TaskExecutor;

/**
 * 支付宝授权登录业务类
 */
@Keep
public class AliSdkService extends ArkBaseService implements IAliSdkService {

    private static final String TAG = "xm_AliLoginService";
    /**
     * Assigned only in init; it stays null until then.
     */
    private AliLoginNetController aliLoginNetController;

    /**
     * The blocking Alipay call runs off the main thread. Class.forName checks at runtime whether
     * the Alipay SDK is packaged, and if not the failure is reported on the main thread instead.
     */
    private void aliLogin(Activity activity, String signString, final IAliCallback callBack) {

        TaskExecutor.execute(() -> {
            try {
                Class.forName("com.alipay.sdk.app.AuthTask");
                if (DeviceUtils.isAlipayInstalled(activity.getApplicationContext())) {//app版本
                    aliLoginTrack(1, "拉起支付宝授权API-app版本", null, null);
                } else {//h5版本
                    aliLoginTrack(1, "拉起支付宝授权API-H5版本", null, null);
                }
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(activity);
                // 调用授权接口，获取授权结果
                Map<String, String> authResultMap = authTask.authV2(signString, true);
                // The result is interpreted, and the callback invoked, on the main thread.
                AsyncRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        AuthResult authResult = new AuthResult(authResultMap, true);
                        String resultStatus = authResult.getResultStatus();
                        LogUtils.logi(TAG, "收到支付宝回调 " + resultStatus);
                        // 判断resultStatus 为“9000”则代表授权成功
                        if ("9000".equals(resultStatus)) {
                            String alipayOpenId = authResult.getAlipayOpenId();
                            String aliUserId = authResult.getUserId();
                            aliLoginTrack(2, "支付宝授权成功，进行服务器绑定", aliUserId, alipayOpenId);
                            //授权成功，进行服务器绑定ali account
                            aliLoginNetController.bindAli(alipayOpenId, aliUserId, (response) -> {
                                onBindSuccess(aliUserId, callBack, alipayOpenId, response);
                            }, (error) -> {
                                onBindFailure(callBack, aliUserId, alipayOpenId, error);
                            });
                        } else {
                            // 判断resultStatus 为非"9000"则代表授权失败
                            String failReason = String.format("支付宝授权失败 resultStatus = %s  memo = %s",
                                    resultStatus, authResult.getMemo());
                            callBack.onLoginFailure("支付宝授权失败 resultStatus = " + resultStatus);
                            aliLoginTrack(3, failReason, null, null);

                        }
                    }

                    // The VolleyError's text becomes the failure reason for both the callback and
                    // a binding event with Is_Binding false.
                    private void onBindFailure(IAliCallback callBack, String aliUserId, String alipayOpenId, VolleyError error) {
                        String failReason = "服务器绑定支付宝失败原因 " + error.toString();
                        LogUtils.logi(TAG, failReason);
                        callBack.onLoginFailure(failReason);
                        bindingAliUserIdTrack(false, failReason, aliUserId, alipayOpenId);
                    }

                    // Saves the Alipay user id to the account before notifying the caller, then
                    // tracks a successful binding.
                    private void onBindSuccess(String aliUserId, IAliCallback callBack, String alipayOpenId, JSONObject response) {
                        ServiceRegistry.getService(IUserService.class).saveAliInfoToAccount(aliUserId);
                        AliLoginInfo info = new AliLoginInfo();
                        info.setAliUserId(aliUserId);
                        callBack.onLoginSuccessful(info);
                        LogUtils.logi(TAG, "服务器绑定成功");
                        bindingAliUserIdTrack(true, "服务器绑定成功", aliUserId, alipayOpenId);
                    }
                });
            } catch (ClassNotFoundException e) {
                AsyncRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoginFailure("没有携带支付宝sdk");
                        aliLoginTrack(3, "没有携带支付宝sdk", null, null);
                    }
                });
            }

        });
    }

    /**
     * Callers use state 1 when the auth API is launched, 2 on authorization success and 3 on
     * failure. Null or empty ids are left out of the event.
     */
    private void aliLoginTrack(int state, String failReason, String aliUserId, String alipayOpenId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Authorize_State", state);
            jsonObject.put("Authorize_Reason", failReason);
            jsonObject.put("Authorize_Platform", "支付宝");
            if (!TextUtils.isEmpty(aliUserId)) {
                jsonObject.put("Aliuserid", aliUserId);
            }
            if (!TextUtils.isEmpty(alipayOpenId)) {
                jsonObject.put("Alipayopenid", alipayOpenId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SceneAdSdk.trackEvent("withdraw_Authorize", jsonObject);
    }

    /**
     * Used both for the server binding outcome and for the already-bound shortcut in
     * callAliLoginAuthorize.
     */
    private void bindingAliUserIdTrack(boolean isBinding, String failReason, String aliUserId, String alipayOpenId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Is_Binding", isBinding);
            jsonObject.put("Binding_Reason", failReason);
            if (!TextUtils.isEmpty(aliUserId)) {
                jsonObject.put("Aliuserid", aliUserId);
            }
            if (!TextUtils.isEmpty(alipayOpenId)) {
                jsonObject.put("Alipayopenid", alipayOpenId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SceneAdSdk.trackEvent("withdraw_binding", jsonObject);
    }

    /**
     * Time of the last sign request in milliseconds; 0 means none has been made yet.
     */
    private long aiLoginTime;

    /**
     * 获取支付宝登录的签名参数
     */
    private void getAiLoginSign(Activity activity, boolean isHalfScreen, IAliCallback callBack) {
        // Throttles repeat requests: one within 1000 ms of the previous is dropped without calling
        // the callback. For example, with a request at t=5000, another at 5600 (diff 600) is
        // ignored, while one at 6100 proceeds.
        if (aiLoginTime != 0) {
            if (System.currentTimeMillis() - aiLoginTime < 1000) {
                LogUtils.logi(TAG, "请不要过于频繁登录");
                return;
            }
        }
        // The timestamp is taken before the request is sent, so failed attempts also start the
        // 1000 ms window.
        aiLoginTime = System.currentTimeMillis();
        aliLoginNetController.getAiLoginSign((response) -> {
            try {
                if (response != null && response.has("sign")) {

                    String s = response.getString("sign");
                    // The server sends the sign compressed, and it is decompressed before use.
                    String sign = CompressorUtils.decompress(s);
                    String sign1 = sign;
                    //如果不包含halfScreenAuth
                    if (!sign1.contains("halfScreenAuth=")) {
                        if (isHalfScreen) {
                            sign1 += "&halfScreenAuth=true";
                        } else {
                            sign1 += "&halfScreenAuth=false";
                        }
                    }
                    aliLogin(activity, sign1, callBack);
                } else {
                    // Reached when the response is null or has no "sign" field.
                    loginSignFailure("获取指定参数失败，出现空指针", callBack);
                }
            } catch (JSONException j) {
                j.printStackTrace();
                loginSignFailure("获取指定参数失败，解析json出现异常", callBack);
            }
        }, (error) -> {
            loginSignFailure("获取指定参数失败", callBack);
        });
    }

    //参数获取失败内部统一处理
    private void loginSignFailure(String failReason, IAliCallback callBack) {
        // Reports the same reason to the caller and as a state-3 authorization event.
        callBack.onLoginFailure(failReason);
        aliLoginTrack(3, failReason, null, null);
    }

    @Override
    public void pay(Activity activity, String payInfo, String orderId, IAliPayCallBack payCallBack) {
        // payV2 runs on a worker thread, and the result is reported on the main thread as either
        // paySuccess or payFail(code, message).
        TaskExecutor.execute(() -> {
            try {

                // Presence of the AuthTask class is used as the gate for the Alipay SDK. If it is
                // absent, the caller gets payFail with code 501.
                Class.forName("com.alipay.sdk.app.AuthTask");
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                final Map<String, String> payResult = alipay.payV2(payInfo, true);
                AsyncRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (payResult != null) {
                            String resultStatus = payResult.get("resultStatus");
                            String memo = payResult.get("memo");
                            if ("9000".equals(resultStatus)) {
                                payCallBack.paySuccess();
                            } else {
                                try {
                                    // A non-9000 status is passed on as the numeric code; for
                                    // example, "6001" becomes payFail(6001, memo). A null or
                                    // non-numeric status makes parseInt throw, which yields code
                                    // 500.
                                    int i = Integer.parseInt(resultStatus);
                                    payCallBack.payFail(i, memo);
                                } catch (Exception e) {
                                    payCallBack.payFail(500, "支付宝其他错误");
                                }
                                try {
                                    // The raw "result" string is considered for upload separately
                                    // from the callback, and any exception while doing so is
                                    // ignored.
                                    String result = payResult.get("result");
                                    uploadFailResult(result, orderId);
                                } catch (Exception e) {
                                    //上传失败暂不处理
                                }
                            }
                        } else {
                            // A null result map is reported as code 502.
                            payCallBack.payFail(502, "支付宝返回结果为null");
                        }
                    }
                });
            } catch (ClassNotFoundException e) {
                //没有携带支付宝sdk
                AsyncRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        payCallBack.payFail(501, "没有携带支付宝sdk");
                    }
                });
            }

        });
    }

    private void uploadFailResult(String result, String orderId) {
        // An upload happens only when the result parses and alipay_trade_app_pay_response.code is
        // something other than "10000". An empty result skips everything, and a missing object or
        // code throws JSONException, so nothing is uploaded.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObject1 = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                String code = jsonObject1.getString("code");
                if (!"10000".equals(code)) {
                    aliLoginNetController.uploadAlipayResult(result, orderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void callAliLoginAuthorize(Activity activity, boolean isHalfScreen, IAliCallback callBack) {
        IUserService userService = ServiceRegistry.getService(IUserService.class);
        // Already-bound accounts succeed at once with the stored Alipay user id and make no
        // network call. The binding event is tracked with no open id.
        if (userService.hasBindAliInfo()) {//已绑定过支付宝
            bindingAliUserIdTrack(true, "已绑定过支付宝，直接返回成功", userService.getWxUserInfo().getAliUserId(), null);
            AliLoginInfo info = new AliLoginInfo();
            info.setAliUserId(userService.getWxUserInfo().getAliUserId());
            callBack.onLoginSuccessful(info);
        } else {//未绑定
            getAiLoginSign(activity, isHalfScreen, callBack);
        }
    }

    @Override
    public void subscribe(Context context, String id) {
        // The id must be a full URI string; it is opened with ACTION_VIEW in a new task.
        Uri uri = Uri.parse(id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // The controller is built from mApplication after super.init has run.
        aliLoginNetController = new AliLoginNetController(mApplication);
    }

}
