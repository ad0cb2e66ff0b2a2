/*
 * Builds and sends the two POST requests for the auto-strategy list: one with an empty JSON body
 * and one with an empty protobuf request. Both go to paths under the "commerce_adp_service"
 * function name. Responses and errors go straight to the listeners the caller supplies, which are
 * AutoStrategyManager's success and error handlers.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;

import org.json.JSONObject;

import unnamed.ProtoNetRequest;

public class AutoStrategyNetController extends BaseNetService {
    protected AutoStrategyNetController(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    protected String getFunName() {
        return "commerce_adp_service";
    }


    public void fetchStrategyJson(Response.Listener<JSONObject> listener,
                                  Response.ErrorListener error) {
        // getStrategyPath(false) selects the JSON endpoint, and the empty JSONObject is sent as
        // the body.
        String urlPath = getNewUrl(getStrategyPath(false));
        JSONObject jsonObject = new JSONObject();

        // Uses a 30-second timeout, up to 3 retries and the default backoff multiplier; the
        // protobuf variant sets no retry policy here.
        RequestBuilder.create(SceneAdSdk.getApplication())
                .setRequestUrl(urlPath)
                .setRequestData(jsonObject)
                .setResponseListener(listener)
                .setErrorListener(error)
                .setRequestMethod(Request.Method.POST)
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                .build()
                .start();
    }

    public void fetchStrategyPb(Response.Listener<AdAutoStrategyProto.AdAutoStrategyResponse> listener,
                                Response.ErrorListener error) {
        String urlPath = getNewUrl(getStrategyPath(true));
        // No fields are set, so the request body is an empty message.
        AdAutoStrategyProto.AdAutoStrategyRequest.Builder builder = AdAutoStrategyProto.AdAutoStrategyRequest.newBuilder();
        ProtoNetRequest.create(SceneAdSdk.getApplication(), AdAutoStrategyProto.AdAutoStrategyResponse.getDefaultInstance())
                .setRequestBody(builder.build())
                .setRequestUrl(urlPath)
                .setRequestMethod(Request.Method.POST)
                .setResponseListener(listener)
                .setErrorListener(error)
                .build()
                .start();
    }


    @Override
    protected String getNewUrl(String fun) {
        // Joins host, function name and path through NetParams.buildUrl, so every path here lands
        // under "commerce_adp_service".
        return NetParams.buildUrl(NetParams.getHostUrl(), getFunName(), fun);
    }

    /**
     * true gives the protobuf endpoint; false gives the JSON group-config endpoint.
     */
    private String getStrategyPath(boolean isPb) {
        if (isPb) {
            return "/api/pb/autoStrategyList";
        }
        return "/api/ad/group/config/v2/autoStrategyList";
    }
}
