/*
 * Builds the POST requests that deliver analytics data through BaseNetService's request builder:
 * two user-property uploads to one endpoint and an event upload to another. Each method wraps its
 * input in a new JSONObject, logs it, and sends it with the same Volley retry policy. Success and
 * failure go to the caller's listeners. The event path encrypts properties with AESUtils and sends
 * them in clear under "params" if that fails.
 */
package com.xm.ark.sensorsdata;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.utils.StringCodec;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.encode.AESUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SensorsDataUploadNetController extends BaseNetService {
    private static final String LOG_TAG = "xmscenesdk_INNER_SENSORS_DATA";

    @Override
    protected String getFunName() {
        return "commerce_shence_service";
    }

    public SensorsDataUploadNetController(Context context) {
        super(context);
    }

    /**
     * 上传用户属性
     */
    public void uploadUserProperty(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String URL = getHostCommerceNew("/api/common/uploadShenceUserProperty");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("params", properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.logd(LOG_TAG, StringCodec.format(jsonObject.toString()));


        // After each failure Volley adds timeout × multiplier, so the attempts time out at 2500,
        // 5000, 10000 and 20000 ms: one try plus three retries.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 3, 1.0f);

        requestBuilder().url(URL).json(jsonObject).retryPolicy(retryPolicy).success(listener).fail(errorListener).method(Request.Method.POST).build().request();
    }

    /**
     * 上传用户属性，带 create 标记
     */
    public void createUserProperty(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String URL = getHostCommerceNew("/api/common/uploadShenceUserProperty");
        JSONObject jsonObject = new JSONObject();
        try {
            // The only difference from uploadUserProperty is this "create": true flag in the body.
            jsonObject.put("create", true);
            jsonObject.put("params", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.logd(LOG_TAG, StringCodec.format(jsonObject.toString()));


        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 3, 1.0f);

        requestBuilder().url(URL).json(jsonObject).retryPolicy(retryPolicy).success(listener).fail(errorListener).method(Request.Method.POST).build().request();
    }

    /**
     * 上传事件，属性加密后放入 body
     */
    public void uploadEvent(String eventName, JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String URL = getHostCommerceNew("/api/common/uploadShenceData");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventName", eventName);
            // Null properties send eventName alone, with neither body nor flag.
            if (properties != null) {
                String encrypt = AESUtils.encrypt(properties.toString());
                jsonObject.put("body", encrypt);
                // flag marks that body holds the encrypted form.
                jsonObject.put("flag", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //异常时直接传params
            try {
                jsonObject.put("params", properties);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The plain properties are logged only when SceneAdSdk.isDebug() is true and they are not
        // null.
        if (SceneAdSdk.isDebug()) {
            if (properties != null) {
                try {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("eventName", eventName);
                    jsonObject2.put("properties", properties);
                    LogUtils.logd(LOG_TAG, StringCodec.format(jsonObject2.toString()));
                } catch (Exception e) {
                }
            }
        }

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 3, 1.0f);

        requestBuilder().url(URL).json(jsonObject).retryPolicy(retryPolicy).success(listener).fail(errorListener).method(Request.Method.POST).build().request();
    }

}
