/*
 * Concrete request whose response arrives as a raw string. Its builder requires a URL.
 * createRequest wraps Volley's own StringRequest with listeners that log the exchange when logging
 * is on and then forward to the caller's callbacks. newBuilder binds the builder to the
 * RequestQueues queue for the given context.
 */
package com.xm.ark.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

public final class StringRequest extends BaseRequest<StringRequest, String> {

    /**
     * Private, so newBuilder is the only way to obtain one.
     */
    private static class StringRequestBuilder extends RequestBuilder<StringRequest, String> {

        protected StringRequestBuilder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @Override
        public StringRequest build2() {
            // URL is the only required field, and missing listeners are tolerated because delivery
            // checks them for null.
            if (url == null) {
                throw new IllegalArgumentException("Net request argument is null");
            }

            return new StringRequest(this);
        }
    }

    protected StringRequest(RequestBuilder<StringRequest, String> builder) {
        super(builder);
    }

    public static RequestBuilder<StringRequest, String> newBuilder(Context context) {
        return new StringRequestBuilder(context, RequestQueues.getQueue(context));
    }

    /**
     * Logs method, URL, params, header and response between separator lines when logging is
     * enabled, printing null values as empty strings. It then hands the response to the listener
     * if one was set.
     */
    private void deliverSuccess(String hearerStr, String response) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(LOG_TAG, "============================");
            LogUtils.logv(LOG_TAG, "拿到结果");
            LogUtils.logv(LOG_TAG, "Method:" + method);
            LogUtils.logv(LOG_TAG, "RequestUrl:" + url);
            LogUtils.logv(LOG_TAG, "RequestData:" + (params != null ? params.toString() : ""));
            LogUtils.logv(LOG_TAG, "hearerStr:" + hearerStr);
            LogUtils.logv(LOG_TAG, "Response:" + (response != null ? response : ""));
            LogUtils.logv(LOG_TAG, "============================");
        }

        if (this.listener != null) {
            this.listener.onResponse(response);
        }
    }

    /**
     * Failure counterpart of deliverSuccess, where the response line shows the error's message.
     */
    private void deliverError(String hearerStr, VolleyError error) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(LOG_TAG, "============================");
            LogUtils.logv(LOG_TAG, "拿到结果");
            LogUtils.logv(LOG_TAG, "Method:" + method);
            LogUtils.logv(LOG_TAG, "RequestUrl:" + url);
            LogUtils.logv(LOG_TAG, "RequestData:" + (params != null ? params.toString() : ""));
            LogUtils.logv(LOG_TAG, "hearerStr:" + hearerStr);
            LogUtils.logv(LOG_TAG, "Response:" + (error != null ? error.getMessage() : ""));
            LogUtils.logv(LOG_TAG, "============================");
        }

        if (this.errorListener != null) {
            this.errorListener.onErrorResponse(error);
        }
    }

    @Override
    protected Request<?> createRequest(String hearerStr, JSONObject bodyStr) {

        // Both lambdas capture hearerStr so each callback can log the header that send built for
        // this request.
        Response.Listener listener = (Response.Listener<String>) response -> deliverSuccess(hearerStr, response);
        Response.ErrorListener errorListener = error -> deliverError(hearerStr, error);

        return new com.android.volley.toolbox.StringRequest(
                Request.Method.GET,
                this.url,
                listener,
                errorListener
        );
    }
}
