/*
 * Requests the global ad configuration from the "commerce_adp_assist_service" function, either as
 * JSON or as protobuf. Both variants send the group-package support flag and the current operation
 * count from OperationCounter. Both use POST with a 30-second timeout and 3 retries. The JSON
 * variant hands the raw JSONObject to the caller. The protobuf variant first converts the response
 * to GlobalConfigBean with ProtoConverter.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.adcore.ad.data.pb.GlobalConfigBeanPb;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OperationCounter;
import unnamed.ProtoNetRequest;

public class GlobalConfigNetController extends BaseNetService {
    private static final String TAG = "AdNetController";

    public GlobalConfigNetController(Context applicationContext) {
        super(applicationContext);
    }

    public void fetchCombinedGlobalConfig(
            Response.Listener<JSONObject> listener,
            Response.ErrorListener listener1) {
        String urlPath = getNewUrl("/api/ad/config/v2/combineGlobalConfig");
        // The object is created before any put, so even if a put throws and the catch ignores it,
        // a non-null, partly filled body is still sent.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("supportGroupPackages", SceneAdSdk.getParams().isSupportGroupPackages());
            jsonObject.put("operationCount", OperationCounter.getInstance().getCount());
        } catch (JSONException e) {
            // 空实现
        }

        RequestBuilder.create(SceneAdSdk.getApplication())
                .setRequestUrl(urlPath)
                .setRequestData(jsonObject)
                .setResponseListener(listener)
                .setErrorListener(listener1)
                .setRequestMethod(Request.Method.POST)
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                .build()
                .start();
    }

    public void fetchGlobalConfigPb(Response.Listener<GlobalConfigBean> listener,
                                    Response.ErrorListener listener1) {
        String urlPath = getNewUrl("/api/pb/globalConfig");

        GlobalConfigBeanPb.Req.Builder requestBuilder = GlobalConfigBeanPb.Req.newBuilder()
                .setOperationCount((int) OperationCounter.getInstance().getCount())
                .setSupportGroupPackages(SceneAdSdk.getParams().isSupportGroupPackages());

        ProtoNetRequest.create(SceneAdSdk.getApplication(), GlobalConfigBeanPb.Resp.getDefaultInstance())
                .setRequestBody(requestBuilder.build())
                .setRequestUrl(urlPath)
                .setRequestMethod(Request.Method.POST)
                .setResponseListener(new Response.Listener<GlobalConfigBeanPb.Resp>() {
                    @Override
                    public void onResponse(GlobalConfigBeanPb.Resp resp) {
                        // With a null listener the converted config is dropped; errors still go to
                        // listener1.
                        if (listener != null) {
                            listener.onResponse(ProtoConverter.toGlobalConfigBean(resp));
                        }
                    }
                }).setErrorListener(listener1)
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                .build()
                .start();

    }

    @Override
    protected String getFunName() {
        return "commerce_adp_assist_service";
    }

    @Override
    protected String getNewUrl(String urlPath) {
        // Builds the same way as the other controllers, but under this class's own function name.
        return NetParams.buildUrl(NetParams.getHostUrl(), getFunName(), urlPath);
    }
}
