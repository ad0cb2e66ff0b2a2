/*
 * Serves a single shared controller for the floating coin widget, making two GET requests (Volley
 * method 0) against the SDK base URL. getConfig parses the response into JindouFloatConfig and
 * caches its coin value, which getCoin then returns. requestReward parses the same type, notifies
 * the caller and broadcasts the remaining value as an IntegerPayload on the default EventBus.
 * Network errors reach the callback as the error message only.
 */
package com.xm.ark.support.functions.jindou_pendant.controller;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.net.ResultNotifier;
import com.xm.ark.support.functions.jindou_pendant.data.JindouFloatConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.IntegerPayload;

public class JindouFloatController {

    /**
     * This is 0 until a getConfig response arrives. It is volatile because it is written from the
     * response listener and read through getCoin from other callers.
     */
    private volatile int coin;

    private volatile static JindouFloatController instance;

    private JindouFloatController(){}

    /**
     * Double-checked locking: the volatile instance and the second null check inside the lock
     * ensure only one controller is created, even when threads race on first use.
     */
    public static JindouFloatController getInstance(){
        if (instance == null){
            synchronized (JindouFloatController.class){
                if (instance == null){
                    instance = new JindouFloatController();
                }
            }
        }
        return instance;
    }

    public int getCoin(){
        return coin;
    }

    /**
     * 获取配置数据
     * @param callback 回调
     */
    public void getConfig(final ResultCallback<JindouFloatConfig> callback){
        final String targetUrl = NetParams.getBaseUrl() + "scenead_core_service/api/sdkWidgets/config";
        NetRequest.newBuilder(SceneAdSdk.getApplication())
                .url(targetUrl)
                .method(0)
                .responseListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JindouFloatConfig config = JSON.parseObject(response.toString(), JindouFloatConfig.class);
                        // The coin is cached before the callback is notified, so a callback that
                        // calls getCoin already sees the new value.
                        coin = config.getCoin();
                        ResultNotifier.notifySuccess(callback,config);
                    }
                })
                .errorListener(error -> ResultNotifier.notifyFail(callback,error.getMessage()))
                .build()
                .send();
    }

    public void requestReward(final ResultCallback<JindouFloatConfig> callback){
        final String targetUrl = NetParams.getBaseUrl() + "scenead_core_service/api/sdkWidgets/getCoin";
        NetRequest.newBuilder(SceneAdSdk.getApplication())
                .url(targetUrl)
                .method(0)
                .responseListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JindouFloatConfig config = JSON.parseObject(response.toString(), JindouFloatConfig.class);
                        ResultNotifier.notifySuccess(callback,config);
                        // The EventBus post happens after the caller's callback, so subscribers
                        // receive the remain value from this reward response second.
                        EventBus.getDefault().post(new IntegerPayload(config.getRemain()));
                    }
                })
                .errorListener(error -> ResultNotifier.notifyFail(callback,error.getMessage()))
                .build()
                .send();
    }
}
