/*
 * Process-wide singleton that turns sign-in dialog network calls into events on the default
 * EventBus. Each public method calls the matching SignDialogNetController request and parses the
 * JSON response into a bean with fastjson. It then posts a typed event that subscribers react to,
 * so nothing is returned to the caller directly. The show-ad and double flows post START before
 * the request, then SUCCESS with the bean or FAIL without data.
 */
package com.xm.ark.support.functions.signInDialog.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.beans.sign.SignInDoubleBean;
import com.xm.ark.base.beans.sign.SignInJddAwardBean;
import com.xm.ark.base.beans.sign.SignInShowAdBean;
import com.xm.ark.support.functions.signInDialog.event.SignInDataEvent;
import com.xm.ark.support.functions.signInDialog.event.SignInJddDataEvent;
import com.xm.ark.support.functions.signInDialog.event.SignInShowAdEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SignInDialogController {
    /**
     * The volatile field and the double-checked locking in getIns make sure other threads see only
     * a fully constructed instance.
     */
    private static volatile SignInDialogController instance;

    private final SignDialogNetController netController;
    private Context appContext;

    /**
     * Keeps the application context rather than the caller's context, so the long-lived singleton
     * does not pin an Activity. One net controller is shared by all calls.
     */
    private SignInDialogController(Context context) {
        appContext = context.getApplicationContext();
        netController = new SignDialogNetController(appContext);
    }

    /**
     * The context only matters on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static SignInDialogController getIns(Context context) {
        if (instance == null) {
            synchronized (SignInDialogController.class) {
                if (instance == null) {
                    instance = new SignInDialogController(context);
                }
            }
        }
        return instance;
    }

    /**
     * START is posted before the request so a subscriber can show progress. On a response, the
     * parsed bean is posted with SUCCESS without any null or content check. A network error posts
     * FAIL and drops the VolleyError.
     */
    public void hasShowCloseAd(int coin) {
        EventBus.getDefault().post(new SignInShowAdEvent(SignInShowAdEvent.START));

        netController.requestIsShowAd(coin, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignInShowAdBean signInShowAdBean = JSON.parseObject(response.toString(), SignInShowAdBean.class);
                EventBus.getDefault().post(new SignInShowAdEvent(SignInShowAdEvent.SUCCESS, signInShowAdBean));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SignInShowAdEvent(SignInShowAdEvent.FAIL));
            }
        });
    }

    /**
     * Follows the same START, SUCCESS or FAIL pattern as hasShowCloseAd, carrying a
     * SignInDoubleBean on success.
     */
    public void postDouble() {
        EventBus.getDefault().post(new SignInDataEvent(SignInDataEvent.START));
        netController.requestDoubleSignIn(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignInDoubleBean signInDoubleBean = JSON.parseObject(response.toString(), SignInDoubleBean.class);
                EventBus.getDefault().post(new SignInDataEvent(SignInDataEvent.SUCCESS, signInDoubleBean));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SignInDataEvent(SignInDataEvent.FAIL));
            }
        });
    }

    /**
     * No event is posted before this request. A null bean or a coin count of 0 counts as failure,
     * so a response with coinCount 0 posts JDD_AWARD_FAIL just like a network error. A response
     * with coinCount 30 posts JDD_AWARD_SUCCESS with the bean.
     */
    public void postJddSignInThreeTimesAward() {
        netController.requestJddSignInThreeTimesAward(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignInJddAwardBean signInJddAwardBean = JSON.parseObject(response.toString(), SignInJddAwardBean.class);
                if (signInJddAwardBean == null || signInJddAwardBean.getCoinCount() == 0) {
                    EventBus.getDefault().post(new SignInJddDataEvent(SignInJddDataEvent.JDD_AWARD_FAIL));
                } else {
                    EventBus.getDefault().post(new SignInJddDataEvent(SignInJddDataEvent.JDD_AWARD_SUCCESS, signInJddAwardBean));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SignInJddDataEvent(SignInJddDataEvent.JDD_AWARD_FAIL));
            }
        });
    }
}
