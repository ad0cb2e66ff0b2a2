package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;

import org.json.JSONObject;

/**
 * 注销相关请求：撤销注销
 */
public class LogoutRequestController extends BaseNetService {

    /**
     * 撤销注销
     */
    private static final String CANCEL_LOGOUT_PATH = "/api/sdk/cancelLogout";

    /**
     * The constructor is private. Each create call returns a new instance rather than a shared
     * one.
     */
    private LogoutRequestController(Context context) {
        super(context);
    }

    public static LogoutRequestController create(Context context) {
        return new LogoutRequestController(context);
    }

    /**
     * 撤销注销申请
     */
    public void requestCancel(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The request body is an empty JSON object. The request carries no fields of its own.
        RequestBuilder.create(mContext)
                .setRequestUrl(getUrl(CANCEL_LOGOUT_PATH))
                .setRequestData(new JSONObject())
                .setResponseListener(listener)
                .setErrorListener(errorListener)
                .setRequestMethod(Request.Method.POST)
                .build()
                .start();
    }

    @Override
    protected String getHost() {
        return NetParams.getSdkUrl();
    }

    @Override
    protected String getFunName() {
        return "commerce_attribution_service";
    }
}
