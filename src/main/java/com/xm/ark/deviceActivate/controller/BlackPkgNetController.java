/*
 * Posts risk-related package and identifier data to the commerce_attribution_service endpoints
 * under the SDK base URL. Every method builds a JSON body, wraps it in a POST through
 * RequestBuilder, and hands the caller's listeners to the request; fetchPkgNames alone converts
 * the JSON response to a string before passing it on. A JSONException while filling a body is
 * printed and the request is still sent with whatever fields were already added.
 */
package com.xm.ark.deviceActivate.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单相关网络请求
 */
public class BlackPkgNetController extends BaseNetService {

    public BlackPkgNetController(Context context) {
        super(context);
    }

    /**
     * Sends an empty JSON body; the caller receives the response's toString() text rather than the
     * JSON object.
     */
    public void fetchPkgNames(Response.Listener<String> success, Response.ErrorListener error) {
        String url = getUrl("/api/risk/listPkgNames");
        JSONObject body = new JSONObject();
        ((RequestBuilder) RequestBuilder
                .from(mContext)
                .url(url)
                .body(body)
                .success(response -> success.onResponse(response.toString()))
                .error(error)
                .method(Request.Method.POST)
                .build())
                .send();
    }

    /**
     * The installed market package list goes under "pkgNameTest" only when it is non-null and
     * non-empty, so an empty list leaves the key out instead of sending [].
     */
    public void uploadPkgName(String hitSdkBlackListPkgName, List<String> installedMarketPkgName, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        String url = getUrl("/api/risk/uploadPkgName");
        JSONObject body = new JSONObject();

        try {
            body.put("pkgName", hitSdkBlackListPkgName);
            if (installedMarketPkgName != null && installedMarketPkgName.size() > 0) {
                body.put("pkgNameTest", new JSONArray(installedMarketPkgName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((RequestBuilder) RequestBuilder.from(mContext)
                .url(url)
                .body(body)
                .method(Request.Method.POST)
                .success(success)
                .error(error)
                .build())
                .send();
    }

    /**
     * Sends the id as "smid"; a null id is passed straight to JSONObject.put.
     */
    public void uploadSmid(String smId, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        String url = getUrl("/api/risk/uploadSmid");
        JSONObject body = new JSONObject();

        try {
            body.put("smid", smId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((RequestBuilder) RequestBuilder.from(mContext)
                .url(url)
                .body(body)
                .method(Request.Method.POST)
                .success(success)
                .error(error)
                .build())
                .send();
    }

    /**
     * The value goes under the key "blackBox" with that capital B.
     */
    public void uploadBlackbox(String blackbox, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        String url = getUrl("/api/risk/uploadBlackbox");
        JSONObject body = new JSONObject();

        try {
            body.put("blackBox", blackbox);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((RequestBuilder) RequestBuilder.from(mContext)
                .url(url)
                .body(body)
                .method(Request.Method.POST)
                .success(success)
                .error(error)
                .build())
                .send();
    }

    @Override
    protected String getUrl(String action) {
        String url = NetParams.buildUrl(NetParams.getSdkUrl(), getFunName(), action);
        return url;
    }

    @Override
    protected String getFunName() {
        return "commerce_attribution_service";
    }

}
