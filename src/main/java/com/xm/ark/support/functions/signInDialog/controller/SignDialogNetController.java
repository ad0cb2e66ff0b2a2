/*
 * Builds and sends three sign-in dialog requests through the BaseNetService request builder, each
 * with an empty JSON body and caller-supplied Volley success and failure listeners. Results reach
 * the caller only through those listeners. Any exception thrown while building or sending is
 * logged under LOG_TAG and swallowed, and in that case neither listener is called.
 */
package com.xm.ark.support.functions.signInDialog.controller;

import android.content.Context;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

public class SignDialogNetController extends BaseNetService {

    private static final String LOG_TAG = "ZjtxSignDialogNetController";

    /**
     * The two sign-in requests below call getUrl with a path only, while requestIsShowAd passes
     * its own service name explicitly.
     */
    @Override
    protected String getFunName() {
        return "scenead_core_service";
    }

    public SignDialogNetController(Context context) {
        super(context);
    }

    /**
     * The coin value goes into the path unchanged, so coin 50 yields "/api/ad/isShowAd/50". This
     * request uses method code 0, while the other two use 1.
     */
    public void requestIsShowAd(int coin, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String url = getUrl("scenead_config_service", "/api/ad/isShowAd/" + coin);
        try {
            final JSONObject params = new JSONObject();
            requestBuilder()
                    .url(url)
                    .data(params)
                    .success(listener)
                    .fail(errorListener)
                    .method(0)
                    .build()
                    .request();
        } catch (Exception e) {
            LogUtils.loge(LOG_TAG, e);
        }
    }

    /**
     * Takes no arguments beyond the listeners. The server gets an empty JSON object and method
     * code 1.
     */
    public void requestDoubleSignIn(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String url = getUrl("/api/signIn/double");
        try {
            final JSONObject params = new JSONObject();
            requestBuilder()
                    .url(url)
                    .data(params)
                    .success(listener)
                    .fail(errorListener)
                    .method(1)
                    .build()
                    .request();
        } catch (Exception e) {
            LogUtils.loge(LOG_TAG, e);
        }
    }

    /**
     * Package-private, so only classes in this package, such as SignInDialogController, can start
     * this request.
     */
    void requestJddSignInThreeTimesAward(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String url = getUrl("/api/jddSignInThreeTimesAward");
        try {
            final JSONObject params = new JSONObject();
            requestBuilder()
                    .url(url)
                    .data(params)
                    .success(listener)
                    .fail(errorListener)
                    .method(1)
                    .build()
                    .request();
        } catch (Exception e) {
            LogUtils.loge(LOG_TAG, e);
        }
    }
}
