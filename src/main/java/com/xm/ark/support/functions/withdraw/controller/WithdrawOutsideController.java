/*
 * Provides a fluent, stateful request chain for the outside-task and customized withdrawal
 * endpoints. A chain starts with newRequest, which creates a builder and an empty params object.
 * param, success and fail then add to them, and withdraw, withdrawTasks or customizeWithdrawApply
 * sends the request. Sending clears both fields, so each newRequest allows exactly one send.
 * Reaching param, a send method, or a non-null success/fail without a prior newRequest throws
 * NullPointerException via requireRequest. Because the builder and params are instance fields, run
 * one chain at a time per instance.
 */
package com.xm.ark.support.functions.withdraw.controller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.support.functions.withdraw.data.IWithdrawConstants.INetPath;
import com.xm.ark.support.functions.withdraw.data.WithdrawError;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawOutsideController extends BaseNetService implements IWithdraw {

    /**
     * Non-null only between newRequest and the next send.
     */
    private NetRequest.Builder requestBuilder;
    private JSONObject params;
    private ResultCallback<JSONObject> successListener;
    private ResultCallback<WithdrawError> failListener;

    public WithdrawOutsideController(Context mContext) {
        super(mContext);
    }

    /**
     * Throws NullPointerException with this message when the chain was not started by newRequest.
     */
    private void requireRequest(@Nullable Object object) {
        Objects.requireNonNull(object, "you must call newRequest first");
    }

    private void sendRequest(String url) {
        requestBuilder.setMethod(1)
                .setUrl(url)
                .setData(params)
                .build()
                .send();
        // Clearing here means a second send without a fresh newRequest fails in requireRequest
        // instead of resending old data.
        requestBuilder = null;
        params = null;
    }

    @Override
    public void customizeWithdrawApply(int accountType, double withdrawMoney, int withdrawType) {
        // Passing null sysCode means the isEmpty check below leaves sysCode out of the encrypted
        // body.
        customizeWithdrawApply(null, accountType, withdrawMoney, withdrawType);
    }

    @Override
    protected String getNewUrl(String path) {
        // Every path is resolved against the commerce share URL under getFunName, that is
        // "commerce_pay_service".
        return NetParams.buildUrl(NetParams.getCommerceShareUrl(), getFunName(), path);
    }

    public WithdrawOutsideController param(String k, Object v) {
        requireRequest(params);
        try {
            // A JSONException, for example from a NaN or infinite number, is only logged, and the
            // chain goes on without that key.
            params.put(k, v);
        } catch (JSONException e) {
            LogUtils.loge("WithdrawOutside", e);
        }
        return this;
    }

    @Override
    public void withdraw() {
        requireRequest(requestBuilder);
        String url = getNewUrl(INetPath.WITHDRAW_OUTSIDE);
        sendRequest(url);
    }

    @Override
    public void withdrawTasks() {
        requireRequest(requestBuilder);
        String url = getNewUrl(INetPath.WITHDRAW_OUTSIDE_TASKS);
        sendRequest(url);
    }

    @Override
    public void customizeWithdrawApply(String sysCode, int accountType, double withdrawMoney, int withdrawType) {
        // The three fields, plus sysCode if non-empty, are serialized and AES-encrypted into one
        // "encrypt" parameter next to any set with param. For example, accountType 1,
        // withdrawMoney 0.3 and withdrawType 2 give a JSON object with those three keys, and its
        // encrypted text becomes the value of "encrypt".
        requireRequest(requestBuilder);
        String url = getNewUrl(INetPath.WITHDRAW_CUSTOMIZE_WITH_DRAW_APPLY);
        try {
            JSONObject json = new JSONObject();
            json.put("accountType", accountType);
            json.put("withdrawMoney", withdrawMoney);
            json.put("withdrawType", withdrawType);
            if (!TextUtils.isEmpty(sysCode)) {
                json.put("sysCode", sysCode);
            }
            String encrypt = AESUtils.encrypt(json.toString());
            params.put("encrypt", encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is sent even if building or encrypting failed above, and in that case the
        // body has no "encrypt" field.
        sendRequest(url);
    }

    @Override
    public WithdrawOutsideController fail(ResultCallback<WithdrawError> listener) {
        // A null listener returns before requireRequest, so fail(null) never throws even outside a
        // chain.
        if (listener == null) {
            return this;
        }
        requireRequest(requestBuilder);
        failListener = listener;
        requestBuilder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // Every network failure is reported with code 11 and the Volley message, which
                    // may be null.
                    listener.onResult(new WithdrawError(11, error.getMessage()));
                }
            }
        });
        return this;
    }

    @Override
    public WithdrawOutsideController newRequest() {
        // Calling newRequest again discards any builder and params not yet sent.
        requestBuilder = requestBuilder();
        params = new JSONObject();
        return this;
    }

    @Override
    public WithdrawOutsideController success(ResultCallback<JSONObject> listener) {
        // A null listener returns before requireRequest, so success(null) never throws even
        // outside a chain.
        if (listener == null) {
            return this;
        }
        requireRequest(requestBuilder);
        successListener = listener;
        // The listener is captured per request, so a later success call on this object does not
        // replace it for requests still in flight.
        requestBuilder.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        });
        return this;
    }

    @Override
    protected String getFunName() {
        return "commerce_pay_service";
    }
}
