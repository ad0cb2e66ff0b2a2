/*
 * Shows a full-screen hint once account cancellation or personal-info clearing has been requested.
 * It picks a pending view that can still be withdrawn or a finished view, using flags in the
 * "scene_adk_account" prefs. start() works inside AsyncRunner: it sets the device flag, runs an
 * optional pre-hint hook built by reflection from the SDK params, then launches this activity in a
 * new task. Confirming a withdrawal sends a cancel request, and on success it saves a false/zero
 * cancel state and calls StopServiceManager.resolvePending(true). Both exit buttons call
 * resolvePending(false) instead and finish every activity.
 */
package com.xm.ark.adcore.logout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.R;
import com.xm.ark.adcore.ad.controller.LogoutRequestController;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.logout.LogoutUiStyle;
import com.xm.ark.base.utils.ViewUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;
import com.xm.ark.deviceActivate.operation.StopServiceManager;

import org.json.JSONObject;

import unnamed.AsyncRunner;
import unnamed.DateUtils;
import unnamed.PrefsStore;

public class LogoutHintActivity extends BaseActivity {
    private View mLogoutingView;
    private View mLogoutedView;
    private View mCancelConfirmView;

    /**
     * Back is swallowed, so the screen can only be left through the exit buttons or a successful
     * withdrawal.
     */
    @Override
    public void onBackPressed() {
        // 注销提示界面不允许 返回
    }

    private void initView() {
        mLogoutingView = findViewById(R.id.view_logouting);
        mLogoutedView = findViewById(R.id.view_logouted);
        mCancelConfirmView = findViewById(R.id.view_cancel_confirm);

        TextView tvLogoutingTitle = findViewById(R.id.tv_logouting_title);
        TextView tvLogoutedTitle = findViewById(R.id.tv_logouted_title);

        // The InfoClear style swaps the wording from account cancellation to personal-info
        // clearing, and other styles keep the text from the layout.
        if (SceneAdSdk.getLogoutUiStyle() == LogoutUiStyle.InfoClear) {
            tvLogoutingTitle.setText("个人信息清除中");
            tvLogoutedTitle.setText("个人信息清除成功");
            TextView tvCancelDesc = findViewById(R.id.tv_cancel_desc);
            tvCancelDesc.setText("确定撤销您的个人信息清除申请吗?");
            ViewUtils.adjustTextView(tvCancelDesc);
        }

        ViewUtils.adjustTextView(tvLogoutingTitle);
        ViewUtils.adjustTextView(tvLogoutedTitle);

        // 取消注销确认面板
        ViewUtils.adjustTextView((TextView) findViewById(R.id.tv_cancel_confirm_title));

        findViewById(R.id.btn_logouting_exit).setOnClickListener(v -> {
            exit();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView tvBtnLogoutingCancel = findViewById(R.id.btn_logouting_cancel);
        if (SceneAdSdk.getLogoutUiStyle() == LogoutUiStyle.InfoClear) {
            tvBtnLogoutingCancel.setText("取消申请");
        }
        tvBtnLogoutingCancel.setOnClickListener(v -> {
            // The pending view is hidden with INVISIBLE rather than GONE, so it keeps its layout
            // space while the confirm panel overlays it.
            mLogoutingView.setVisibility(View.INVISIBLE);
            mCancelConfirmView.setVisibility(View.VISIBLE);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Backing out of the confirm panel restores the pending view, and no request is sent.
        findViewById(R.id.btn_cancel_cancel).setOnClickListener(v -> {
            mLogoutingView.setVisibility(View.VISIBLE);
            mCancelConfirmView.setVisibility(View.INVISIBLE);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.btn_cancel_ok).setOnClickListener(v -> {
            cancelLogout();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.btn_logouted_exit).setOnClickListener(v -> {
            exit();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // 申请注销的账户
        PrefsStore prefsStore = new PrefsStore(SceneAdSdk.getApplication(), "scene_adk_account");
        // This flag alone picks the pending or the finished view, and because it defaults to false
        // a missing entry shows the finished view.
        boolean isCanCancel = prefsStore.getBoolean("ACCOUNT_IS_CAN_CANCEL_LOGOUT", false);
        long cancelTime = prefsStore.getLong("ACCOUNT_CANCEL_TIME");
        if (isCanCancel) {
            mLogoutingView.setVisibility(View.VISIBLE);
            StringBuffer desc = new StringBuffer();
            desc.append("您已于");

            // The same stored time is used in both branches, giving for example "您已于" + date +
            // "申请注销账号", then a newline and the 15-day notice.
            String date = DateUtils.formatDate(cancelTime, "yyyy年M月d日");
            desc.append(date);

            if (SceneAdSdk.getLogoutUiStyle() == LogoutUiStyle.InfoClear) {
                desc.append("清除个人信息");
                desc.append("\n");
                desc.append("15天内可取消申请");
            } else {
                desc.append("申请注销账号");
                desc.append("\n");
                desc.append("15天内可取消申请");
            }
            ((TextView) findViewById(R.id.tv_logouting_desc)).setText(desc);
        } else {
            // The finished view has no withdraw button, only an exit, so the stored flag decides
            // whether the user can still cancel.
            mLogoutedView.setVisibility(View.VISIBLE);
            StringBuffer desc = new StringBuffer();
            desc.append("您已于");

            String date = DateUtils.formatDate(cancelTime, "yyyy年M月d日");
            desc.append(date);

            if (SceneAdSdk.getLogoutUiStyle() == LogoutUiStyle.InfoClear) {
                desc.append("清除个人信息");
            } else {
                desc.append("注销账号");
            }
            ((TextView) findViewById(R.id.tv_logouted_desc)).setText(desc);
        }
    }

    private void cancelLogout() {
        // This runs before the request is sent and is not undone in the error listener, so it
        // holds even when the withdrawal fails.
        PrivacyAgreementManager.getInstance().setEnabled(false, false);
        LogoutRequestController.create(this).requestCancel(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 撤销成功
                StopServiceManager.getInstance().saveCancelState(false, false, 0L);
                // The activity finishes before the shown flag is cleared and the pending work is
                // released with true.
                LogoutHintActivity.this.finish();
                StopServiceManager.getInstance().setStopActivityShown(false);
                StopServiceManager.getInstance().resolvePending(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown and the confirm panel stays visible, so the
                // user can retry or go back.
                Toast.makeText(LogoutHintActivity.this, "取消失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears the shown flag and releases pending work with false before finishing every activity
     * in the app through ActivityUtils.
     */
    private void exit() {
        StopServiceManager.getInstance().setStopActivityShown(false);
        StopServiceManager.getInstance().resolvePending(false);
        ActivityUtils.finishAllActivities();
    }

    public static void logoutOperating(Context context) {
        // Sets the SDK device flag to true, and start() calls it before the hook and before
        // launching.
        SceneAdSdk.setDeviceFlag(true);
    }

    public static void start(final Context context) {
        AsyncRunner.execute(() -> {
            logoutOperating(context);
            try {
                // getBeforeLogoutHint() supplies a class that is instantiated reflectively. Any
                // exception (no class, no usable constructor, failed cast, or one thrown by run)
                // is logged, and the activity still starts.
                IBeforeLogoutHint hint = (IBeforeLogoutHint) SceneAdSdk.getSceneAdParams().getBeforeLogoutHint().newInstance();
                hint.run();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logw(null, e.getMessage());
            }
            Intent it = new Intent(context, LogoutHintActivity.class);
            // NEW_TASK is required because the context may not be an Activity, for example the
            // application context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_hint_sceneadsdk);
        // initView looks up views, so it must run after setContentView.
        initView();
    }
}
