/*
 * Sends protobuf-encoded requests over Volley and delivers typed protobuf responses. Callers
 * configure a Builder with the response template, URL, method, body, listeners and an optional raw
 * mode; start then hands off to the base send. createRequest builds a ProtoRequest that carries
 * the header string as the Authorization value. ProtoRequest keeps the body as bytes and decodes
 * it on delivery, either as the template's type directly or as a NetProtobuf.Response envelope
 * whose code chooses between decoding its data and reporting a server error. Both outcomes are
 * logged here before they reach the builder's listeners.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.googlecode.protobuf.format.JsonFormat;
import com.xm.ark.base.net.BaseRequest;
import com.xm.ark.base.net.RequestQueues;
import com.xm.ark.base.net.StarbabaServerError;
import com.xm.ark.base.net.proto.bean.NetProtobuf;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProtoNetRequest<T extends Message> extends BaseRequest<ProtoNetRequest<T>, T> {

    /**
     * Volley request whose parse step keeps the raw response bytes and leaves protobuf decoding to
     * deliverResponse. The typed result goes to the listener, and decode or server errors go to
     * the error listener.
     */
    public static class ProtoRequest<T extends Message> extends Request<byte[]> {

        public static final int NO_FLAGS = 0;

        /**
         * Guards the read of listener in deliverParsed.
         */
        private final Object lock = new Object();

        private final String authToken;

        /**
         * Serialized as the HTTP body; null means the request has no body.
         */
        private final MessageLite requestBody;

        private final Response.Listener<T> listener;

        /**
         * Only its type matters: each response is built from a fresh builder of this type.
         */
        private final T responseTemplate;
        /**
         * True when the body is the response message itself, false when it is wrapped in a
         * NetProtobuf.Response envelope.
         */
        private final boolean rawBytes;

        public ProtoRequest(int method,
                            String url,
                            String authToken,
                            MessageLite requestBody,
                            T responseTemplate,
                            boolean rawBytes,
                            Response.Listener<T> listener,
                            @Nullable Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.authToken = authToken;
            this.requestBody = requestBody;
            this.listener = listener;
            this.responseTemplate = responseTemplate;
            this.rawBytes = rawBytes;
        }

        /**
         * Decodes the bytes into a new message of the template's type and hands it to the
         * listener. With no listener the bytes are not decoded at all, so a malformed body then
         * raises no error.
         */
        @SuppressWarnings("unchecked")
        private void deliverParsed(ByteString byteString) throws InvalidProtocolBufferException {
            if (listener != null) {
                Response.Listener<T> tmpListener;
                synchronized (lock) {
                    tmpListener = listener;
                }
                tmpListener.onResponse((T) responseTemplate.newBuilderForType().mergeFrom(byteString).build());
            }
        }

        /**
         * Returns the body bytes unchanged, with cache metadata parsed from the headers; any
         * exception becomes a ParseError.
         */
        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * In raw mode a body holding a serialized T goes straight to deliverParsed. In envelope
         * mode, code 0 decodes the envelope's data field as T; any other code, say 7 with msg "x",
         * becomes a StarbabaServerError carrying 7 and "x" for the error listener.
         */
        @Override
        protected void deliverResponse(byte[] bytes) {
            try {
                if (rawBytes) {
                    deliverParsed(ByteString.copyFrom(bytes));
                } else {
                    NetProtobuf.Response response = NetProtobuf.Response.parseFrom(bytes);
                    if (LogUtils.isLogEnable()) {
                        LogUtils.logi("xmscenesdk_NET_REQUEST", "NetResponse : " + new JsonFormat().printToString(response));
                    }
                    if (response.getCode() == 0) {
                        deliverParsed(response.getData());
                    } else {
                        StarbabaServerError starBabaServerError = new StarbabaServerError();
                        starBabaServerError.setErrorCode(response.getCode());
                        starBabaServerError.setMessage(response.getMsg());
                        deliverError(starBabaServerError);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Decode failures in either mode, including failures in the inner data, end up
                // here and are reported as a ParseError that keeps the original stack trace.
                if (LogUtils.isLogEnable()) {
                    e.printStackTrace();
                }
                ParseError error = new ParseError(e);
                error.setStackTrace(e.getStackTrace());
                deliverError(error);
            }
        }

        /**
         * Sent as the Content-Type for the bytes produced by getBody.
         */
        @Override
        public String getBodyContentType() {
            return "application/x-protobuf;charset=UTF-8";
        }

        @Override
        public byte[] getBody() {
            if (requestBody != null) {
                return requestBody.toByteArray();
            }
            // 没有正文
            return null;
        }


        /**
         * A non-empty token yields a map holding only the Authorization header in place of the
         * base headers; an empty or null token falls back to the base class.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (!TextUtils.isEmpty(authToken)) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authToken);
                return headers;
            }
            return super.getHeaders();
        }
    }

    private final Message requestMessage;
    private final T responseTemplate;
    private boolean rawBytes;

    protected ProtoNetRequest(Builder<T> builder) {
        super(builder);
        requestMessage = builder.requestMessage;
        responseTemplate = builder.responseTemplate;
        rawBytes = builder.rawBytes;
        // Replaces the timeoutMs value set by the base constructor; the Volley timeout itself
        // comes from the retry policy chosen in createRequest.
        timeoutMs = 0;
    }

    /**
     * Entry point: uses the shared Volley queue for the context and fixes the response type, which
     * callers cannot change later because setResponseType is private.
     */
    public static <T extends Message> Builder<T> newBuilder(Context context, T responseTemplate) {
        return new Builder<T>(context, RequestQueues.getQueue(context))
                .setResponseType(responseTemplate);
    }

    /**
     * Same as newBuilder.
     */
    public static <T extends Message> Builder<T> create(Context context, T responseTemplate) {
        return newBuilder(context, responseTemplate);
    }

    public final void start() {
        send();
    }

    /**
     * hearerStr becomes the Authorization header of the ProtoRequest. The listeners wrap this
     * object's own deliver methods, so every result is logged before it reaches the caller's
     * listeners.
     */
    @Override
    protected Request<?> createRequest(String hearerStr, final JSONObject requestJson) {
        Response.Listener<T> requestListener = response -> deliverResponse(hearerStr, response);
        final Response.ErrorListener errorListener = error -> deliverError(hearerStr, error);

        ProtoRequest<T> request = new ProtoRequest<>(method, url, hearerStr, requestMessage, responseTemplate, rawBytes, requestListener, errorListener);
        // Default policy: the first attempt times out at 30000 ms and one retry is allowed; with
        // multiplier 1.0 Volley doubles the timeout, so the retry waits up to 60000 ms.
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        }
        if (LogUtils.isLogEnable()) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + method);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + url);
            // When arrayParams is set it is logged in place of the protobuf message, although
            // getBody sends only the message.
            if (arrayParams != null) {
                LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestArray:" + arrayParams.toString());
            } else {
                LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (requestMessage != null ? new JsonFormat().printToString(requestMessage) : ""));
            }
            // the header value is the Authorization credential, so it is masked
            LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + (TextUtils.isEmpty(hearerStr) ? "" : "******"));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        }
        return request;
    }

    /**
     * Logs the exchange with the header masked, then passes the response to the builder's listener
     * through an unchecked raw cast.
     */
    @SuppressWarnings("unchecked")
    private void deliverResponse(String hearerStr, Message response) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + method);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + url);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (requestMessage != null ? new JsonFormat().printToString(requestMessage) : ""));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + (TextUtils.isEmpty(hearerStr) ? "" : "******"));
            // Bodies of AdAutoStrategyResponse messages are never printed; every other non-null
            // response is printed as JSON.
            if (response != null && !response.getClass().getSimpleName().equals("AdAutoStrategyResponse")) {
                LogUtils.logv("xmscenesdk_NET_REQUEST", "Response:" + new JsonFormat().printToString(response));
            }
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        }
        if (listener != null) {
            ((Response.Listener) listener).onResponse(response);
        }
    }

    /**
     * Logs the same details as a success, with the error message in place of the body, and
     * forwards the error only if an error listener was set.
     */
    private void deliverError(String hearerStr, VolleyError error) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + method);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + url);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (requestMessage != null ? new JsonFormat().printToString(requestMessage) : ""));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + (TextUtils.isEmpty(hearerStr) ? "" : "******"));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Response:" + (error != null ? error.getMessage() : ""));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        }
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Collects the settings for one request; build checks them and creates the ProtoNetRequest.
     */
    public static class Builder<T extends Message> extends BaseRequest.RequestBuilder<ProtoNetRequest<T>, T> {

        private T responseTemplate;
        private Message requestMessage;
        /**
         * Off by default, so responses are expected inside the envelope unless enableRaw is
         * called.
         */
        private boolean rawBytes = false;

        private Builder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @SuppressWarnings("unchecked")
        private Builder<T> setResponseType(T responseTemplate) {
            this.responseTemplate = responseTemplate;
            return (Builder<T>) this;
        }

        @SuppressWarnings("unchecked")
        public <M extends Message> Builder<T> setRequestMessage(M requestMessage) {
            this.requestMessage = requestMessage;
            return (Builder<T>) this;
        }

        /**
         * A missing params object becomes an empty JSONObject. A null URL throws
         * IllegalArgumentException, so setUrl or setRequestUrl has to be called before building.
         */
        @Override
        public ProtoNetRequest<T> build2() {
            if (params == null) {
                params = new JSONObject();
            }
            if (url == null) {
                throw new IllegalArgumentException("Net request argument is null");
            }
            return new ProtoNetRequest<>(this);
        }

        /**
         * Alias of setRequestMessage; setRequestUrl and setRequestMethod below likewise forward to
         * setUrl and setMethod.
         */
        public <M extends Message> Builder<T> setRequestBody(M requestMessage) {
            return setRequestMessage(requestMessage);
        }

        public Builder<T> setRequestUrl(String url) {
            return setUrl(url);
        }

        public Builder<T> setRequestMethod(int method) {
            return setMethod(method);
        }

        /**
         * Stores the typed listener in the inherited field that deliverResponse reads.
         */
        public Builder<T> setResponseListener(Response.Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        @Override
        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Left unset, createRequest applies its default policy.
         */
        @Override
        public Builder<T> setRetryPolicy(RetryPolicy policy) {
            this.retryPolicy = policy;
            return this;
        }

        public ProtoNetRequest<T> build() {
            return build2();
        }

        /**
         * Makes ProtoRequest decode the whole body as the response type and skip the envelope's
         * code check.
         */
        public Builder<T> enableRaw() {
            this.rawBytes = true;
            return this;
        }
    }
}
