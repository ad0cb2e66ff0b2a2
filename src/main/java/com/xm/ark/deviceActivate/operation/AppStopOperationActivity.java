/*
 * Shows a blocking notice that the service has stopped. Its title and HTML body come from the
 * "APP_OPERATION_STATUS" preferences that StopServiceManager writes. start posts the launch to a
 * thread pool, so an application context can open it. The back key is ignored, and the exit button
 * closes every activity. onDestroy clears the manager's shown flag so a later check can open the
 * screen again.
 */
package com.xm.ark.deviceActivate.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.blankj.utilcode.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.R;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.view.FakeBoldTextView;

import unnamed.PrefsStore;
import unnamed.ThreadPools;

public class AppStopOperationActivity extends BaseActivity {

    private String operation_title;
    private String operation_detail;

    public static void start(Context context) {
        ThreadPools.execute(() -> {
            Intent intent = new Intent(context, AppStopOperationActivity.class);
            // Needed because showStopActivity passes the Application context, and starting an
            // activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenead_app_stop_operation_layout);

        // This is the only way to leave, since back is disabled; it finishes every activity in the
        // app, not just this notice.
        findViewById(R.id.operation_exit_app).setOnClickListener(v -> {
            ActivityUtils.finishAllActivities();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Same file and keys that StopServiceManager.saveOperationState writes, so the text is
        // from the last successful activation response.
        PrefsStore prefs = new PrefsStore(SceneAdSdk.getApplication(), "APP_OPERATION_STATUS");
        // 公告标题
        operation_title = prefs.getString("APP_STOP_OPERATION_TITLE");
        // 公告内容
        operation_detail = prefs.getString("APP_STOP_OPERATION_CONTENT");

        // 标题
        FakeBoldTextView title = findViewById(R.id.operation_title);
        title.setText(operation_title);
        // 页面显示内容
        WebView webView = findViewById(R.id.operation_detail);
        // html格式
        webView.loadDataWithBaseURL(null, operation_detail, "text/html", "utf-8", null);
        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, null, operation_detail, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        // Resets the flag set by showStopActivity, so getStopActivityShown reports false once the
        // notice is gone.
        StopServiceManager.getInstance().setStopActivityShown(false);
        super.onDestroy();
    }

    // 禁止返回键关闭页面
    @Override
    public void onBackPressed() {

    }
}
