/*
 * Sends statistics over the network. Events go to the shared EventUploader, either on the calling
 * thread or queued on TaskExecutor, and reward callback URLs are requested through the base
 * class's request builder.
 */
package com.xm.ark.statistics;

import android.content.Context;

import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

import unnamed.EventUploader;
import unnamed.TaskExecutor;

public class SceneStatSender extends BaseNetService {

    protected SceneStatSender(Context context) {
        super(context);
    }

    private void sendEventInternal(String eventName, JSONObject params) {
        uploadEvent(eventName, params);
    }

    public void uploadEvent(String eventName, JSONObject params) {
        EventUploader.getInstance(mContext).track(eventName, params);
    }

    public void sendEventAsync(String eventName, JSONObject params) {
        // The upload runs later on TaskExecutor, so params is read when the task runs, not at call
        // time.
        TaskExecutor.execute(() -> sendEventInternal(eventName, params));
    }

    public void sendRewardBackUrl(String url) {
        // Only success is logged for this request.
        requestBuilder().url(url)
                .method(0) // GET
                .requestData(null)
                .success(v -> LogUtils.logi(null, "回传广告展示给广告成功"))
                .build()
                .request();
    }

    @Override
    protected String getFunName() {
        return "scenead_shence_service";
    }
}
