package com.xm.ark.support.functions.withdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.withdraw.controller.WithdrawController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.WithdrawStatusEvent;

/**
 * 提现页: the button starts a withdrawal through WithdrawController and the page follows its
 * WithdrawStatusEvent (1 start, 2 success, 3 failure); the controller shows the server's message.
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView mWithdrawBtn;
    private TextView mTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceneadsdk_activity_withdraw);
        findViewById(R.id.sceneadsdk_withdraw_back).setOnClickListener(this);
        mWithdrawBtn = findViewById(R.id.sceneadsdk_withdraw_btn);
        mWithdrawBtn.setOnClickListener(this);
        mTipText = findViewById(R.id.sceneadsdk_withdraw_tip);
        // Stays registered until onDestroy, so events also arrive while the page is in the
        // background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sceneadsdk_withdraw_back) {
            finish();
        } else if (v.getId() == R.id.sceneadsdk_withdraw_btn) {
            // Only starts the request; the outcome comes back as a WithdrawStatusEvent.
            WithdrawController.getIns(this).withdraw();
        }
        // Every click is tracked, the back button included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * MAIN mode, because the handler changes views whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWithdrawStatus(WithdrawStatusEvent event) {
        if (event == null) {
            return;
        }
        // Codes other than 1, 2 and 3 are ignored.
        switch (event.getWhat()) {
            case 1:
                // A second tap while the request runs would start another withdrawal.
                mWithdrawBtn.setEnabled(false);
                showDialog();
                break;
            case 2:
                hideDialog();
                // Re-enabled on success and on failure alike, so the user can try again.
                mWithdrawBtn.setEnabled(true);
                mTipText.setText("提现申请已提交");
                break;
            case 3:
                hideDialog();
                mWithdrawBtn.setEnabled(true);
                mTipText.setText("提现失败，请稍后重试");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
