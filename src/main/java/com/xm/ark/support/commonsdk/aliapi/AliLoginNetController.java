/*
 * Sends the Alipay-related POST requests (method 1 is Volley's POST) to the commerce share host:
 * fetching the login sign, binding an Alipay account, and reporting a failed payment result. The
 * bind URL is built with "commerce_account_service", and the other two use "commerce_pay_service".
 * AliSdkService drives all three and supplies the listeners for the first two.
 */
package com.xm.ark.support.commonsdk.aliapi;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;

import org.json.JSONObject;

public class AliLoginNetController extends BaseNetService {
    private static final String TAG = "AliLoginNetController";
    private static final String SIGN_PATH = "/api/auth/getSign";
    private static final String BIND_ALI_PATH = "/api/account/bindAli";
    private static final String UPLOAD_ALIPAY_RESULT_PATH = "/api/sdk/error/alipay_trade_app_pay_response";

    public AliLoginNetController(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "commerce_pay_service";
    }

    /**
     * The body is {"aliOpenId","aliUserId"}. If a put fails, the error is only printed and the
     * request is still sent with whatever fields were added. Both outcomes go to the caller's
     * Volley listeners.
     */
    public void bindAli(String aliOpenId, String aliUserId, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JSONObject ali = new JSONObject();
        try {
            ali.put("aliOpenId", aliOpenId);
            ali.put("aliUserId", aliUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String String = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_account_service", BIND_ALI_PATH);
        requestBuilder().url(String).json(ali).success(successListener).fail(errorListener).method(1).build().request();
    }

    public void getAiLoginSign(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String String = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_pay_service", SIGN_PATH);
        // Sends no JSON body. AliSdkService reads the "sign" field from the success response.
        requestBuilder().url(String).json(null).success(successListener).fail(errorListener).method(1).build().request();
    }

    /**
     * 上传支付宝支付结果
     */
    public void uploadAlipayResult(String alipayResult, String orderId) {
        // The body carries the raw Alipay result string and the order id.
        String String = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_pay_service", UPLOAD_ALIPAY_RESULT_PATH);
        JSONObject data = new JSONObject();
        try {
            data.put("alipayResult", alipayResult);
            data.put("orderId", orderId);
        } catch (Exception e) {
        }
        // The response and error listeners are both empty, so the outcome of the upload is never
        // reported anywhere.
        requestBuilder().url(String).json(data).success(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }).fail(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }).method(1).build().request();
    }

}
