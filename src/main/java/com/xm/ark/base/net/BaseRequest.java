/*
 * Generic base for one-shot signed requests sent through Volley. A concrete builder collects the
 * params, URL, method, listeners and timing. build yields the request, and send then assembles a
 * signed header string and a wrapped body and queues the Volley request made by createRequest. T
 * lets the builder return the concrete request type, and U is the response type given to the
 * listener. The constructor copies the builder's fields, so setter calls made on the builder
 * afterwards do not change the request.
 */
package com.xm.ark.base.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.xm.ark.base.utils.TimeUtils;
import com.xm.ark.encode.EncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T extends BaseRequest<T, U>, U> {
    /**
     * Same text as LogConfigE.NET_REQUEST's value.
     */
    protected static final String LOG_TAG = "xmscenesdk_NET_REQUEST";

    /**
     * Only one of params and arrayParams reaches the body, because buildBody prefers a non-empty
     * arrayParams.
     */
    protected JSONObject params;
    protected JSONArray arrayParams;

    protected Context context;
    protected RequestQueue requestQueue;

    @NonNull
    protected String url;
    protected int method;
    /**
     * Stays 0 when the builder never set it.
     */
    protected int timeoutMs;

    protected RetryPolicy retryPolicy;
    protected Response.Listener<U> listener;
    protected Response.ErrorListener errorListener;

    /**
     * Fluent builder whose method defaults to 1, which is POST in Volley's numbering. Every setter
     * returns the builder so calls can chain.
     */
    public abstract static class RequestBuilder<T extends BaseRequest<T, U>, U> {
        /** 网络请求参数 */
        protected JSONObject params;
        /** Body多段json */
        protected JSONArray arrayParams;
        /** 网络请求方法 get or post */
        protected int method = 1;
        /** 网络请求的地址 */
        protected String url;
        /** 网络请求接口 */
        protected Response.Listener<U> listener;
        /** 网络错误接口 */
        protected Response.ErrorListener errorListener;
        /** 网络请求重试策略 */
        protected RetryPolicy retryPolicy;
        /** 连接超时时间 */
        protected int timeoutMs;
        protected Context context;
        protected RequestQueue requestQueue;

        protected RequestBuilder(Context context, RequestQueue requestQueue) {
            this.context = context;
            this.requestQueue = requestQueue;
        }

        public RequestBuilder<T, U> setParams(JSONObject params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<T, U> setArrayParams(JSONArray arrayParams) {
            this.arrayParams = arrayParams;
            return this;
        }

        public RequestBuilder<T, U> setMethod(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder<T, U> setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder<T, U> setListener(Response.Listener<U> listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder<T, U> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public RequestBuilder<T, U> setRetryPolicy(RetryPolicy policy) {
            this.retryPolicy = policy;
            return this;
        }

        public RequestBuilder<T, U> setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        /**
         * url, success and fail are aliases for setUrl, setListener and setErrorListener.
         */
        public RequestBuilder<T, U> url(String url) {
            return setUrl(url);
        }

        public RequestBuilder<T, U> success(Response.Listener<U> listener) {
            return setListener(listener);
        }

        public RequestBuilder<T, U> fail(Response.ErrorListener errorListener) {
            return setErrorListener(errorListener);
        }

        /**
         * Each concrete builder validates its fields and constructs the request here, and build
         * only delegates to it.
         */
        public abstract T build2();

        public T build() {
            return build2();
        }
    }

    protected BaseRequest(RequestBuilder<T, U> builder) {
        this.params = builder.params;
        this.arrayParams = builder.arrayParams;
        this.url = builder.url;
        this.listener = builder.listener;
        this.errorListener = builder.errorListener;
        this.context = builder.context;
        this.retryPolicy = builder.retryPolicy;
        this.requestQueue = builder.requestQueue;
        this.method = builder.method;
        this.timeoutMs = builder.timeoutMs;
    }

    /**
     * Receives the header string from buildParams and the body from buildBody, and send queues the
     * request it returns.
     */
    protected abstract Request<?> createRequest(String hearerStr, JSONObject bodyStr);

    /**
     * Takes the common parameters, adds a timestamp, then signs them. The signature is computed
     * from what is present before appendExtraParams runs. isBasic selects the basic signature, and
     * send always passes false.
     */
    protected String buildParams(boolean isBasic) throws JSONException {
        JSONObject params = NetParams.buildCommonParams(context);
        params.put("timestamp", TimeUtils.getTimestamp());
        params.put("signature", isBasic ? EncodeUtils.generateBasicSignature(params) : EncodeUtils.generateSignature(params));
        RequestParamsHelper.appendExtraParams(params);
        return params.toString();
    }

    protected JSONObject buildBody() {
        // A non-empty array wins. An empty array falls through, and params goes to wrapData even
        // when null.
        if (arrayParams != null && arrayParams.length() > 0) {
            return NetParams.wrapArray(arrayParams);
        }
        return NetParams.wrapData(params);
    }

    /**
     * A JSONException while building the header or body stops the request before it is queued, and
     * neither listener is called.
     */
    public final void send() {
        // 请求
        try {
            String headerStr = buildParams(false);
            JSONObject body = buildBody();

            Request<?> request = createRequest(headerStr, body);
            requestQueue.add(request);
        } catch (JSONException e) {
            // 转换json异常 输出堆栈
            e.printStackTrace();
        }
    }

    /** Same as send(). */
    public final void execute() {
        send();
    }
}
