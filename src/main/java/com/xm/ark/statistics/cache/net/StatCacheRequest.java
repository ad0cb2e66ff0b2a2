/*
 * Network request for stat uploads that keeps the JSON body it sends, so callers can tell which
 * data a success response belongs to. buildBody stores the body in cachedBody. On success, the
 * combined responseListener first passes that stored body to the cache listener, then passes the
 * server response to the success listener. createRequest wraps this in a JsonRequest whose
 * callbacks log the exchange and route to those listeners. The nested builder collects settings in
 * a NetRequest builder plus the two listeners, and build() creates the request.
 */
package com.xm.ark.statistics.cache.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.net.JsonRequest;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatCacheRequest extends NetRequest {

    private final Response.Listener<JSONObject> successListener;
    private final Response.Listener<JSONObject> cacheListener;

    /**
     * Holds the body returned by buildBody. It stays null until buildBody has run, and the cache
     * listener receives whatever it holds at response time.
     */
    private JSONObject cachedBody;

    protected StatCacheRequest(StatCacheRequestBuilder builder) {
        super(builder.requestBuilder);
        this.successListener = builder.successListener;
        this.cacheListener = builder.cacheListener;
        // Replaces the inherited responseListener so one success response reaches both listeners
        // in a fixed order: cacheListener with the stored request body, then successListener with
        // the server response. Either listener may be absent.
        this.responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (cacheListener != null) {
                    cacheListener.onResponse(cachedBody);
                }
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        };
    }

    /**
     * Success callback of the JsonRequest built in createRequest. It logs method, URL, request
     * data, hearerStr and response before forwarding; with no listener set, the call simply ends
     * after logging.
     */
    private void handleResponse(String hearerStr, JSONObject jsonObject) {
        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        LogUtils.logv("xmscenesdk_NET_REQUEST", "拿到结果");
        LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + method);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + url);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (requestData != null ? requestData.toString() : ""));
        LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + hearerStr);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "Response:" + (jsonObject != null ? jsonObject.toString() : ""));
        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");

        Response.Listener<JSONObject> listener = responseListener;
        if (listener != null) {
            listener.onResponse(jsonObject);
        }
    }

    /**
     * Error callback of the same JsonRequest. It logs the error message instead of a response and
     * forwards to the error listener set through the builder.
     */
    private void handleError(String hearerStr, VolleyError volleyError) {
        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        LogUtils.logv("xmscenesdk_NET_REQUEST", "拿到结果");
        LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + method);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + url);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (requestData != null ? requestData.toString() : ""));
        LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + hearerStr);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "Response:" + (volleyError != null ? volleyError.getMessage() : ""));
        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");

        Response.ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onErrorResponse(volleyError);
        }
    }

    @Override
    protected Request<?> createRequest(String hearerStr, JSONObject jsonObject) {
        // The jsonObject passed in is the body sent. Both callbacks capture hearerStr so the
        // result logs show it next to the response.
        Request<JSONObject> request = new JsonRequest(method, url, jsonObject,
                hearerStr, response -> handleResponse(hearerStr, response), error -> handleError(hearerStr, error), requestFlags);
        // A policy set through the builder takes precedence. Otherwise DefaultRetryPolicy(30000,
        // 0, 1.0f) gives a 30000 ms timeout, 0 retries and a backoff multiplier of 1, so a
        // timed-out upload fails at once rather than being resent.
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        }
        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        LogUtils.logv("xmscenesdk_NET_REQUEST", "发起请求");
        LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + method);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + url);
        // Logs the array body when one was set and the object data otherwise.
        if (requestArray != null) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestArray:" + requestArray.toString());
        } else {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (requestData != null ? requestData.toString() : ""));
        }
        LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + hearerStr);
        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        return request;
    }

    @Override
    protected JSONObject buildBody() {
        // Keeps the exact body handed to the network so the cache listener can later report what
        // this request carried.
        cachedBody = super.buildBody();
        return cachedBody;
    }

    /**
     * Builder class for standard Requests.
     */
    public static class StatCacheRequestBuilder {
        /**
         * Holds URL, method, data, flags, error listener and retry policy. The two response
         * listeners are kept in fields of their own because the request wraps them in its combined
         * listener.
         */
        private final Builder requestBuilder;
        private Response.Listener<JSONObject> successListener;
        private Response.Listener<JSONObject> cacheListener;

        public StatCacheRequestBuilder(Context context) {
            this.requestBuilder = newBuilder(context);
        }

        public StatCacheRequestBuilder setErrorListener(Response.ErrorListener errorListener) {
            requestBuilder.setErrorListener(errorListener);
            return this;
        }

        /**
         * Sets the option params to use for this Request
         */
        public StatCacheRequestBuilder setParams(JSONObject params) {
            requestBuilder.setData(params);
            return this;
        }

        /**
         * Sets the option params to use for this Request
         */
        public StatCacheRequestBuilder setArray(JSONArray params) {
            requestBuilder.setArray(params);
            return this;
        }

        /**
         * Sets the method to use for this request
         */
        public StatCacheRequestBuilder setMethod(int method) {
            requestBuilder.setMethod(method);
            return this;
        }

        /**
         * sets the successful response listener for the request
         */
        public StatCacheRequestBuilder setSuccessListener(Response.Listener<JSONObject> successListener) {
            // Stored here and not passed to requestBuilder, because StatCacheRequest calls it only
            // after the cache listener.
            this.successListener = successListener;
            return this;
        }

        public StatCacheRequestBuilder setFlags(int flags) {
            requestBuilder.setFlags(flags);
            return this;
        }

        public StatCacheRequestBuilder setUrl(String url) {
            requestBuilder.setUrl(url);
            return this;
        }

        /**
         * Builds a StatCacheRequest
         */
        public StatCacheRequest build() {
            return new StatCacheRequest(this);
        }

        /**
         * sets the RetryPolicy
         */
        public StatCacheRequestBuilder setRetryPolicy(DefaultRetryPolicy retryPolicy) {
            requestBuilder.setRetryPolicy(retryPolicy);
            return this;
        }

        /**
         * Package-private, so only classes in this package, such as StatCacheNetBase, can attach
         * the listener that receives the sent body.
         */
        StatCacheRequestBuilder setCacheListener(Response.Listener<JSONObject> cacheListener) {
            this.cacheListener = cacheListener;
            return this;
        }
    }
}
