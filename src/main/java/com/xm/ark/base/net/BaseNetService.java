/*
 * Base for network services. It ties each service to the application context and a Volley queue
 * from RequestQueues, and builds endpoint URLs from a host, the subclass's getFunName and an
 * action. Its typed GET and POST calls are forwarded to ApiClient. Subclasses supply only the
 * service name. After destroy cancels everything on the queue, the context and queue are null.
 */
package com.xm.ark.base.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;

import unnamed.Callback;
import unnamed.ResultWrapper;

/**
 * 描述：网络服务基类
 *
 */
public abstract class BaseNetService {

    protected Context mContext;
    protected RequestQueue mRequestQueue;

    protected BaseNetService(Context context) {
        // Holds the application context rather than the caller's, so a passed-in Activity is not
        // retained.
        this.mContext = context.getApplicationContext();
        this.mRequestQueue = RequestQueues.getQueue(mContext);
    }

    public void destroy() {
        if (this.mRequestQueue != null) {
            // The filter accepts every request, so all requests on this queue are cancelled, not
            // just this service's.
            this.mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            this.mRequestQueue = null;
        }
        this.mContext = null;
    }

    public <T extends BaseModel> void get(Object requestTag, String url, Class<T> clazz,
                                          @Nullable Callback<JSONObject> errorCallback, @NonNull Callback<ResultWrapper<T>> callback) {
        // 0 and 1 are Volley's Request.Method codes for GET and POST.
        ApiClient.requestModel(this, requestTag, 0, url, clazz, errorCallback, callback);
    }

    public <T extends BaseModel> void post(Object requestTag, String url, Class<T> clazz, @Nullable Callback<JSONObject> errorCallback, @NonNull Callback<ResultWrapper<T>> callback) {
        ApiClient.requestModel(this, requestTag, 1, url, clazz, errorCallback, callback);
    }

    protected String getUrl(String action) {
        // Goes through getHost, so a subclass overriding getHost changes these URLs, while the
        // Xmsensors, CommerceNew and getNewUrl variants keep their own hosts.
        return getUrl(this.getFunName(), action);
    }

    protected String getUrl(String fun, String action) {
        return NetParams.buildUrl(this.getHost(), fun, action);
    }

    protected String getHost() {
        return NetParams.getBaseUrl();
    }

    protected String getHostXmsensors(String action) {
        return NetParams.buildUrl(NetParams.getSensorsUrl(), getFunName(), action);
    }

    protected String getHostCommerceNew(String action) {
        return NetParams.buildUrl(NetParams.getCommerceShareUrl(), getFunName(), action);
    }

    protected String getNewUrl(String action) {
        return NetParams.buildUrl(NetParams.getCommerceUrl(), getFunName(), action);
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    /** 获取服务名 */
    protected abstract String getFunName();

    /**
     * The builder uses this service's context and queue, and both are null after destroy.
     */
    protected NetRequest.Builder requestBuilder() {
        return NetRequest.Builder.create(mContext, mRequestQueue);
    }
}
