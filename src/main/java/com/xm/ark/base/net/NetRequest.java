/*
 * Builds, signs, logs and queues a Volley request whose JSON body is wrapped under "data" and
 * whose signed common parameters travel as a separate header string. A Builder collects the URL,
 * method, body, listeners, retry policy, flags and queue, and build() copies them into a
 * NetRequest. send() or sendSigned() then build the header, the body and a JsonRequest in that
 * order and add the request to the queue. Replies reach handleResponse or handleError, which log
 * the exchange and forward it to the listener if one was set.
 */
package com.xm.ark.base.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.encode.EncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest {

    protected static final String TAG = "xmscenesdk_NET_REQUEST";

    protected Context context;
    @NonNull
    protected String url;
    protected JSONObject requestData;
    /**
     * When non-empty, it replaces requestData as the body (see buildBody).
     */
    protected JSONArray requestArray;
    protected Response.Listener<JSONObject> responseListener;
    protected Response.ErrorListener errorListener;
    protected DefaultRetryPolicy retryPolicy;
    protected RequestQueue requestQueue;

    protected int method;
    /**
     * Passed unchanged to JsonRequest; it is 0 unless the builder set it.
     */
    protected int requestFlags;

    protected NetRequest(final Builder builder) {
        requestData = builder.data;
        requestArray = builder.array;
        url = builder.url;
        responseListener = builder.responseListener;
        errorListener = builder.errorListener;
        context = builder.context;
        retryPolicy = builder.retryPolicy;
        requestQueue = builder.requestQueue;
        method = builder.method;
        requestFlags = builder.flags;
    }

    /**
     * Reached through the error lambda in createRequest. Without an error listener, the failure is
     * only logged.
     */
    private void handleError(String hearerStr, VolleyError volleyError) {
        LogUtils.logv(TAG,"============================");
        LogUtils.logv(TAG,"拿到结果");
        LogUtils.logv(TAG,"Method:" + method);
        LogUtils.logv(TAG,"RequestUrl:" + url);
        LogUtils.logv(TAG,"RequestData:" + (requestData != null?requestData.toString():""));
        LogUtils.logv(TAG,"hearerStr:" + hearerStr);
        LogUtils.logv(TAG,"Response:" + (volleyError != null?volleyError.getMessage():""));
        LogUtils.logv(TAG,"============================");

        if (errorListener != null) {
            errorListener.onErrorResponse(volleyError);
        }
    }

    private void handleResponse(String hearerStr, JSONObject jsonObject) {
        LogUtils.logv(TAG,"============================");
        LogUtils.logv(TAG,"拿到结果");
        LogUtils.logv(TAG,"Method:" + method);
        LogUtils.logv(TAG,"RequestUrl:" + url);
        LogUtils.logv(TAG,"RequestData:" + (requestData != null?requestData.toString():""));
        LogUtils.logv(TAG,"hearerStr:" + hearerStr);
        LogUtils.logv(TAG,"Response:" + (jsonObject != null?jsonObject.toString():""));
        LogUtils.logv(TAG,"============================");

        if (responseListener != null) {
            responseListener.onResponse(jsonObject);
        }
    }

    /**
     * Uses the shared queue from RequestQueues.getQueue, whose default Volley delivery runs the
     * listeners on the main thread.
     */
    public static Builder newBuilder(Context context) {
        return Builder.create(context, RequestQueues.getQueue(context));
    }

    /**
     * If building the header throws a JSONException, nothing is queued and neither listener is
     * called; the printed stack trace is the only sign of it.
     */
    public final void send() {
        try {
            //组装header
            String hearer = buildHeader(false);

            //组装body
            JSONObject body = buildBody();

            //组装请求
            Request<?> request = createRequest(hearer, body);

            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Same as send(). */
    public final void request() {
        send();
    }

    /** Same as send(). */
    public final void start() {
        send();
    }

    /**
     * Same steps as send(), except the header is signed with generateVoiceSignature instead of
     * generateSignature.
     */
    public final void sendSigned() {
        try {
            //组装header
            String hearer = buildHeader(true);

            //组装body
            JSONObject body = buildBody();

            //组装请求
            Request<?> request = createRequest(hearer, body);

            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The timestamp is added before signing, so the signer sees it, while the
     * signature and the fields from RequestParamsHelper.appendExtraParams are added afterwards and
     * are not in the object passed to the signer. Each call takes a fresh timestamp.
     */
    protected String buildHeader(boolean isVoice) throws JSONException {
        JSONObject header = NetParams.buildCommonParams(context);
        long timeStamp = System.currentTimeMillis();
        header.put("timestamp", timeStamp);

        String signature = isVoice ? EncodeUtils.generateVoiceSignature(header) : EncodeUtils.generateSignature(header);
        header.put("signature", signature);

        RequestParamsHelper.appendExtraParams(header);

        return header.toString();
    }

    /**
     * A non-empty array wins over the object: with array [1] and data {"a":1} the body is
     * {"data":[1]}, while a null or empty array sends {"data":{"a":1}}. build() guarantees that
     * requestData is not null.
     */
    protected JSONObject buildBody() {
        return requestArray != null && requestArray.length() > 0
                ? NetParams.wrapArray(requestArray)
                : NetParams.wrapData(requestData);
    }

    protected Request<?> createRequest(String hearer, JSONObject body) {

        // The lambdas capture the header string, so the reply logs show the header that was
        // actually sent.
        Request<JSONObject> request = new JsonRequest(method, url, body, hearer,
            response -> handleResponse(hearer, response),
            error -> handleError(hearer, error), requestFlags);

        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        } else {
            // Without a policy from the builder, each request gets a 30-second timeout, one retry
            // and a backoff multiplier of 1, so the retry waits just as long.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        }

        LogUtils.logv(TAG,"============================");
        LogUtils.logv(TAG,"发起请求");
        LogUtils.logv(TAG,"Method:" + method);
        LogUtils.logv(TAG,"RequestUrl:" + url);

        // Logs the array whenever one is set, even an empty one that buildBody passed over in
        // favour of requestData.
        if(requestArray != null) {
            LogUtils.logv(TAG,"RequestArray:" + requestArray.toString());
        } else {
            LogUtils.logv(TAG,"RequestData:" + (requestData != null?requestData.toString():""));
        }

        LogUtils.logv(TAG,"hearerStr:" + hearer);
        LogUtils.logv(TAG,"============================");

        return request;
    }

    /**
     * Setters return this so calls chain. Every alias below delegates to a set method, so when two
     * aliases set the same field the last call wins; for example, data(a).json(b) sends b.
     */
    public static class Builder {

        private RequestQueue requestQueue;
        private Context context;
        private String url;
        private Response.Listener<JSONObject> responseListener;
        private Response.ErrorListener errorListener;
        private DefaultRetryPolicy retryPolicy;
        private int method;
        private JSONObject data;
        private JSONArray array;
        private int flags;

        /**
         * Method defaults to 1, which is Volley's Request.Method.POST, and flags to 0. The queue
         * is set only by the two-argument constructor or create().
         */
        protected Builder(Context context) {
            this.flags = 0;
            this.context = context;
            this.method = 1;
        }

        protected Builder(Context context, RequestQueue queue) {
            this(context);
            this.requestQueue = queue;
        }

        /**
         * Gives the same result as the two-argument constructor; newBuilder passes the shared
         * queue here.
         */
        static Builder create(Context context, RequestQueue queue) {
            Builder builder = new Builder(context);
            builder.requestQueue = queue;
            return builder;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setRetryPolicy(DefaultRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setResponseListener(Response.Listener<JSONObject> responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public Builder setArray(JSONArray array) {
            this.array = array;
            return this;
        }

        public Builder setData(JSONObject data) {
            this.data = data;
            return this;
        }

        public Builder url(String url) {
            return setUrl(url);
        }

        public Builder setRequestUrl(String url) {
            return setUrl(url);
        }

        public Builder method(int method) {
            return setMethod(method);
        }

        public Builder setRequestMethod(int method) {
            return setMethod(method);
        }

        public Builder data(JSONObject data) {
            return setData(data);
        }

        public Builder json(JSONObject data) {
            return setData(data);
        }

        public Builder body(JSONObject data) {
            return setData(data);
        }

        public Builder requestData(JSONObject data) {
            return setData(data);
        }

        public Builder setRequestData(JSONObject data) {
            return setData(data);
        }

        public Builder retryPolicy(DefaultRetryPolicy retryPolicy) {
            return setRetryPolicy(retryPolicy);
        }

        public Builder success(Response.Listener<JSONObject> responseListener) {
            return setResponseListener(responseListener);
        }

        public Builder responseListener(Response.Listener<JSONObject> responseListener) {
            return setResponseListener(responseListener);
        }

        public Builder fail(Response.ErrorListener errorListener) {
            return setErrorListener(errorListener);
        }

        public Builder error(Response.ErrorListener errorListener) {
            return setErrorListener(errorListener);
        }

        public Builder errorListener(Response.ErrorListener errorListener) {
            return setErrorListener(errorListener);
        }

        public NetRequest toRequest() {
            return build();
        }

        /**
         * Fills in an empty data object so that buildBody and the logging never see null. A
         * missing URL is rejected with IllegalArgumentException before any NetRequest exists.
         */
        public NetRequest build() {
            if(data == null) {
                data = new JSONObject();
            }

            if (url == null) {
                throw new IllegalArgumentException("Net request argument is null");
            }

            return new NetRequest(this);
        }
    }
}
