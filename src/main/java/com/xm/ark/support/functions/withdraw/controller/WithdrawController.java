/*
 * Starts a withdrawal for the current user identity and reports its progress as
 * WithdrawStatusEvent posts on the default EventBus instead of returning a result. A single shared
 * instance holds the application context and one WithdrawNetController, which sends the request.
 * The success path parses the whole response into a WithdrawBean, posts it with status 2, then
 * toasts its message if it has one. The error path shows the network error and posts status 3.
 */
package com.xm.ark.support.functions.withdraw.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.NetErrorHelper;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.support.functions.withdraw.data.WithdrawBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.WithdrawStatusEvent;

public class WithdrawController {

    /**
     * volatile makes sure a thread that reads a non-null instance outside the lock sees a fully
     * constructed object.
     */
    private static volatile WithdrawController instance = null;

    private WithdrawNetController netController;

    private Context appContext;

    private WithdrawController(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // passed in by a caller.
        appContext = context.getApplicationContext();
        netController = new WithdrawNetController(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used, and later contexts are ignored. The outer check
     * skips locking once the instance exists. The inner check stops two threads that both saw null
     * from each building one.
     */
    public static WithdrawController getIns(Context context) {
        if (instance == null) {
            synchronized (WithdrawNetController.class) {
                if (instance == null) {
                    instance = new WithdrawController(context);
                }
            }
        }
        return instance;
    }

    /**
     * No result is returned, and callers learn the outcome only from the posted status events.
     */
    public void withdraw() {
        String accessToken = SceneAdSdk.getUserIdentify();
        // 1: start, 2: success, 3: failure
        EventBus.getDefault().post(new WithdrawStatusEvent(1));

        // The start event is posted before the request is sent, so a subscriber always sees status
        // 1 before status 2 or 3.
        netController.withDraw(accessToken,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WithdrawBean withdrawBean = JSON.parseObject(response.toString(), WithdrawBean.class);
                        EventBus.getDefault().post(new WithdrawStatusEvent(2, withdrawBean));

                        // The toast follows the event post and appears only when the message is
                        // neither null nor empty.
                        if (!TextUtils.isEmpty(withdrawBean.getMsg())) {
                            ToastUtils2.makeText(appContext, withdrawBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        NetErrorHelper.showError(appContext, volleyError);

                        // The error is shown to the user first, and only then is the failure
                        // status posted.
                        EventBus.getDefault().post(new WithdrawStatusEvent(3));
                    }
                }
        );
    }

}
