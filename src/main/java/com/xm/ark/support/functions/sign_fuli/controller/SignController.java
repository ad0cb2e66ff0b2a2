/*
 * Singleton that fetches sign-in info through SignNetController and hands it to a ResultCallback.
 * The Volley response is parsed into a SignInfoBean with fastjson. Both success and failure are
 * delivered to the callback through AsyncRunner.post. If the callback is null, the request still
 * runs but its result is dropped.
 */
package com.xm.ark.support.functions.sign_fuli.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.support.functions.sign_fuli.data.SignInfoBean;

import org.json.JSONObject;

import unnamed.AsyncRunner;

public class SignController {

    private static volatile SignController instance;

    private final SignNetController netController;
    private Context appContext;
    
    /**
     * Because the constructor is public, instances can also be created outside getsIns, and each
     * builds its own net controller.
     */
    public SignController(Context context) {
        appContext = context.getApplicationContext();
        netController = new SignNetController(appContext);
    }
    
    /**
     * The context only matters on the first call. Later calls get the existing instance.
     */
    public static SignController getsIns(Context context) {
        if (instance == null) {
            synchronized (SignController.class) {
                if (instance == null) {
                    instance = new SignController(context);
                }
            }
        }
        return instance;
    }
    
    public void getSignInfo(ResultCallback<SignInfoBean> callback) {
        netController.requestSignInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                 // Parsing runs on the listener's thread before posting, so only the callback call
                 // itself goes through AsyncRunner.
                 final SignInfoBean infoBean = JSON.parseObject(response.toString(), SignInfoBean.class);
                if(callback != null){
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(infoBean);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if(callback != null){
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the error message string is passed on, and it may be null.
                            callback.onFail(error.getMessage());
                        }
                    });
                }
            }
        });
    }

}
