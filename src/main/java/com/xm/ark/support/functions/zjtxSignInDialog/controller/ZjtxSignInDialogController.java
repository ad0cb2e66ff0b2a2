package com.xm.ark.support.functions.zjtxSignInDialog.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.beans.sign.SignInDoubleBean;
import com.xm.ark.base.beans.sign.SignInShowAdBean;
import com.xm.ark.support.functions.signInDialog.controller.SignDialogNetController;
import com.xm.ark.support.functions.zjtxSignInDialog.event.ZjtxSignInDataEvent;
import com.xm.ark.support.functions.zjtxSignInDialog.event.ZjtxSignInShowAdEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Process-wide singleton that turns the ZJTX sign-in dialog's network results into EventBus
 * events; it shares the sign-in dialog's net controller.
 */
public class ZjtxSignInDialogController {
    private static volatile ZjtxSignInDialogController instance;

    private final SignDialogNetController netController;

    private ZjtxSignInDialogController(Context context) {
        netController = new SignDialogNetController(context.getApplicationContext());
    }

    public static ZjtxSignInDialogController getIns(Context context) {
        if (instance == null) {
            synchronized (ZjtxSignInDialogController.class) {
                if (instance == null) {
                    instance = new ZjtxSignInDialogController(context);
                }
            }
        }
        return instance;
    }

    public void hasShowCloseAd(int coin) {
        EventBus.getDefault().post(new ZjtxSignInShowAdEvent(ZjtxSignInShowAdEvent.START));
        netController.requestIsShowAd(coin, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignInShowAdBean showAdBean = JSON.parseObject(response.toString(), SignInShowAdBean.class);
                EventBus.getDefault().post(new ZjtxSignInShowAdEvent(ZjtxSignInShowAdEvent.SUCCESS, showAdBean));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ZjtxSignInShowAdEvent(ZjtxSignInShowAdEvent.FAIL));
            }
        });
    }

    public void postDouble() {
        EventBus.getDefault().post(new ZjtxSignInDataEvent(ZjtxSignInDataEvent.START));
        netController.requestDoubleSignIn(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignInDoubleBean doubleBean = JSON.parseObject(response.toString(), SignInDoubleBean.class);
                EventBus.getDefault().post(new ZjtxSignInDataEvent(ZjtxSignInDataEvent.SUCCESS, doubleBean));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ZjtxSignInDataEvent(ZjtxSignInDataEvent.FAIL));
            }
        });
    }
}
