/*
 * Connects stat recording to network upload. Recorded events and flush requests go to one
 * StatHelper, which is the only state these methods share. upload posts a JSON body to the
 * subclass's event URL through a StatCacheRequest. Requests built by newRequestBuilder carry a
 * cache listener, so after a success response the body that was sent is handed to the helper's
 * onUploadSuccess. Error responses are only logged.
 */
package com.xm.ark.statistics.cache.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

import unnamed.StatConfig;
import unnamed.StatHelper;
import unnamed.StatSink;

abstract class StatCacheNetBase extends BaseNetService implements StatConfig, StatSink {

    /**
     * Created in a field initializer, which runs before the constructor body. The helper is shared
     * by record, flush and the cache listener of every request built here.
     */
    private final StatHelper statHelper = new StatHelper(this);

    protected StatCacheNetBase(Context context) {
        super(context);
    }

    @Override
    public final void record(String eventName, JSONObject event) {
        statHelper.record(eventName, event);
    }

    @Override
    public void upload(JSONObject requestData) {
        newRequestBuilder()
                .setUrl(getEventUrl())
                .setParams(requestData)
                .setMethod(com.android.volley.Request.Method.POST)
                .setSuccessListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtils.logd("xmscenesdk_STAT_UPLOAD", "上传成功 ----- ");
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logd("xmscenesdk_STAT_UPLOAD", "上传失败 ----- " + error.getMessage());
                    }
                })
                .build().send();
    }

    protected final StatCacheRequest.StatCacheRequestBuilder newRequestBuilder() {
        // hands the sent request body back to the stat cache once the upload succeeded
        return new StatCacheRequest.StatCacheRequestBuilder(mContext)
                .setCacheListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject cached) {
                        statHelper.onUploadSuccess(cached);
                    }
                });
    }

    @Override
    public void flush() {
        statHelper.flush();
    }

    /**
     * The full endpoint that upload posts to.
     */
    protected abstract String getEventUrl();

    @Override
    protected final String getFunName() {
        return "scenead_shence_service";
    }
}
