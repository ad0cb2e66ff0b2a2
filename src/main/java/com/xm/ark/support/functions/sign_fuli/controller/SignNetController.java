/*
 * Issues the sign-in info GET-style request for SignController: path "/api/signIn", an empty JSON
 * body, method code 0. There is no try/catch here, so builder exceptions propagate to the caller.
 */
package com.xm.ark.support.functions.sign_fuli.controller;

import android.content.Context;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;

import org.json.JSONObject;

public class SignNetController extends BaseNetService {
    @Override
    protected String getFunName() {
        return "scenead_core_service";
    }

    /**
     * Protected, which lets SignController in this package create it.
     */
    protected SignNetController(Context context) {
        super(context);
    }

    void requestSignInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String url = getUrl("/api/signIn");
        final JSONObject params = new JSONObject();
        requestBuilder()
                .url(url)
                .data(params)
                .success(listener)
                .fail(errorListener)
                .method(0)
                .build()
                .request();
    }

}
