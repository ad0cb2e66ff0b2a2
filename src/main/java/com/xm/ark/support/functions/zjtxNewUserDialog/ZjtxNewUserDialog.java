/*
 * Shows a full-screen dialog Activity whose title and exchange text come from a
 * ZjtxNewUserDialogBean passed in the launching Intent. The bean is read from a JSON string extra,
 * which wins, or else from a serializable extra. With neither, a toast is shown and the Activity
 * finishes before any view is filled. Tapping the close or open image reports a coin_dialog_event
 * with the bean's reward fields and then finishes. The back key is swallowed, so only these
 * buttons dismiss it.
 */
package com.xm.ark.support.functions.zjtxNewUserDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.zjtxNewUserDialog.data.ZjtxNewUserDialogBean;

import java.util.HashMap;

public class ZjtxNewUserDialog extends BaseActivity implements View.OnClickListener {

    public static final String CONFIG = "config";
    public static final String CONFIG_STRING = "configString";
    public static final String CONFIG_JSON_OBJECT = "configJsonObject";


    private static final String TAG = "ZjtxNewUserDialog";

    private ImageView mClose;
    private TextView mExchange;
    private ImageView mOpen;

    private ZjtxNewUserDialogBean mNewUserDialogBean;


    /**
     * CONFIG_STRING is checked first, so a bean parsed from it wins even when CONFIG_JSON_OBJECT
     * is also set.
     */
    private void getConfigFile() {
        Intent intent;
        intent = getIntent();
        if (intent.getStringExtra(CONFIG_STRING) != null) {
            mNewUserDialogBean = JSON.parseObject(intent.getStringExtra(CONFIG_STRING), ZjtxNewUserDialogBean.class);
        } else if (intent.getSerializableExtra(CONFIG_JSON_OBJECT) != null) {
            mNewUserDialogBean = (ZjtxNewUserDialogBean) intent.getSerializableExtra(CONFIG_JSON_OBJECT);
        } else {
            ToastUtils2.makeText(ZjtxNewUserDialog.this, "没有配置参数...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the bean for every field, and the reward is sent as its String.valueOf text.
     */
    private void selfClickStatistics(String str) {
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("cd_event", str);
        stringMap.put("coin_count", String.valueOf(mNewUserDialogBean.getReward()));
        stringMap.put("coin_from", mNewUserDialogBean.getCoinFrom());
        stringMap.put("coin_page", mNewUserDialogBean.getFromTitle());
        StatReporter.getInstance(this).reportMapEvent("coin_dialog_event", stringMap);
    }

    private void setConfigStatus() {
        // The bean is null when neither extra was given. finish() does not stop onCreate, which
        // still goes on to register the click listeners.
        if (mNewUserDialogBean == null) {
            finish();
            return;
        }

        TextView titleTv = (TextView) findViewById(R.id.sceneadAdSdk_redpack_title);
        titleTv.setText(mNewUserDialogBean.getRedpackTitle());

        TextView exchangeVale = (TextView) findViewById(R.id.sceneAdSdk_zjtx_new_user_exchange);
        exchangeVale.setText(mNewUserDialogBean.getExchange());
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding the transition with 0, 0 right after super.finish removes the exit animation
        // on every path that closes this screen.
        overridePendingTransition(0, 0);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each click finishes the screen. Only the close and open ids send a statistic first, each
        // with its own event label.
        if (v.getId() == R.id.sceneAdSdk_zjtx_new_user_close) {
            selfClickStatistics("点X关闭");
        } else if (v.getId() == R.id.sceneAdSdk_zjtx_new_user_open) {
            selfClickStatistics("点击拆");
        }
        finish();
        // The click is recorded for auto-tracking after finish() has been requested.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define the close, open, exchange and title ids looked up here and in
        // setConfigStatus.
        setContentView(R.layout.sceneadsdk_zjtx_new_user_dialog);
        mClose = (ImageView) findViewById(R.id.sceneAdSdk_zjtx_new_user_close);
        mExchange = (TextView) findViewById(R.id.sceneAdSdk_zjtx_new_user_exchange);
        mOpen = (ImageView) findViewById(R.id.sceneAdSdk_zjtx_new_user_open);
        // Reading the config must come before setConfigStatus, which fills the views from the bean
        // or finishes when it is missing.
        getConfigFile();
        setConfigStatus();
        mClose.setOnClickListener(this);
        mOpen.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, while every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
