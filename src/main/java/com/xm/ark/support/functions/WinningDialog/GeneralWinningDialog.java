package com.xm.ark.support.functions.WinningDialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.beans.GeneralWinningDialogBean;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;
import com.xm.ark.support.views.ticker.TickerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用中奖弹窗: shows the reward of a GeneralWinningDialogBean (passed as the JSON string
 * "configString" or as the bean "configJsonObject") with a flow ad below it.
 */
public class GeneralWinningDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys callers put the config under; CONFIG_STRING is read first.
     */
    public static final String CONFIG_STRING = "configString";
    public static final String CONFIG_JSON_OBJECT = "configJsonObject";

    private static final String TAG = "GeneralWinningDialog";
    /**
     * Ad position sent with the flow ad request.
     */
    private static final String FLOW_POSITION = "17";

    private GeneralWinningDialogBean mConfig;
    private SceneAdPath mAdPath;
    private AdWorker mFlowAdworker;
    private LinearLayout mAdLayout;

    /**
     * Overridden by other styles; every id looked up in this class must exist in each layout.
     */
    protected int getLayoutId() {
        return R.layout.sceneadsdk_general_winning_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById, and uses getLayoutId so that a subclass's layout is
        // inflated.
        setContentView(getLayoutId());
        mAdLayout = findViewById(R.id.sceneAdSdk_ad_linner_layout);
        findViewById(R.id.sceneAdSd_more_btn).setOnClickListener(this);
        getConfigFile();
        // Everything after this point reads mConfig without null checks.
        if (mConfig == null) {
            finish();
            return;
        }
        showViewFromConfig();
        initFlowAdworker();
    }

    /**
     * The JSON string wins over the bean; without either only a toast is shown and the page
     * closes.
     */
    private void getConfigFile() {
        Intent intent = getIntent();
        if (intent.getStringExtra(CONFIG_STRING) != null) {
            mConfig = JSON.parseObject(intent.getStringExtra(CONFIG_STRING), GeneralWinningDialogBean.class);
        } else if (intent.getSerializableExtra(CONFIG_JSON_OBJECT) != null) {
            mConfig = (GeneralWinningDialogBean) intent.getSerializableExtra(CONFIG_JSON_OBJECT);
        } else {
            ToastUtils2.makeText(this, "没有配置参数...", Toast.LENGTH_LONG).show();
        }
        // A missing start_from gives an empty SceneAdPath, so the ad request always has a path to
        // apply.
        Parcelable from = intent.getParcelableExtra("start_from");
        mAdPath = from != null ? (SceneAdPath) from : new SceneAdPath();
    }

    private void showViewFromConfig() {
        TickerView tickerView = findViewById(R.id.sceneAdSdk_ticker_view);
        tickerView.setTypeface(Typeface.createFromAsset(getAssets(), "font/DIN Alternate Bold.ttf"));
        // The zero width comes from the decimal text: a reward of 250 starts from 000.
        String reward = String.valueOf(mConfig.getReward());
        // Zeros of the same width first, so the digits roll up to the reward.
        tickerView.setText(String.format("%0" + reward.length() + "d", 0), false);
        tickerView.setText(reward);

        TextView unit = findViewById(R.id.general_winning_unit1);
        if (mConfig.getRewardUnit() != null) {
            unit.setText(mConfig.getRewardUnit());
        } else {
            unit.setVisibility(View.GONE);
        }

        View coinRain = findViewById(R.id.sceneadsdk_winning_dialog_anim_img);
        // Falls from one parent height above to one parent height below over 1.2 s, with no
        // sideways move; fillAfter leaves it at the end position, below the view.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 1f);
        animation.setDuration(1200);
        animation.setFillAfter(true);
        coinRain.startAnimation(animation);

        // Reported only when a window name is configured.
        if (!TextUtils.isEmpty(mConfig.getWindowName())) {
            StatReporter.getInstance(getApplicationContext()).reportPopShow(mConfig.getWindowName());
        }
    }

    private void initFlowAdworker() {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer((ViewGroup) findViewById(R.id.xmSceneAdContainer));
        SceneAdRequest request = new SceneAdRequest(FLOW_POSITION);
        request.applyPath(mAdPath);
        mFlowAdworker = new AdWorker(this, request, params, new EmptyAdListener() {
            @Override
            public void onAdLoaded() {
                // Null once onDestroy has run, so a load that ends after the page closed shows
                // nothing.
                if (mFlowAdworker != null) {
                    mFlowAdworker.showWithActivity(GeneralWinningDialog.this);
                    openFlowAdAnimation();
                }
            }

            @Override
            public void onAdClicked() {
                selfClickStatistics("点击广告");
            }

            @Override
            public void onAdFailed(String error) {
                Log.i(TAG, "onAdFailed " + error);
                hideAdLayout();
            }

            @Override
            public void onAdShowFailed() {
                hideAdLayout();
            }

            @Override
            public void onAdClosed() {
                hideAdLayout();
            }
        });
        mFlowAdworker.load();
    }

    private void hideAdLayout() {
        // runOnUiThread lets the ad callbacks hide the layout from any thread.
        runOnUiThread(() -> mAdLayout.setVisibility(View.GONE));
    }

    private void openFlowAdAnimation() {
        View adBg = findViewById(R.id.sceneAdSd_ad_bg);
        adBg.setVisibility(View.VISIBLE);
        adBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sceneadsdk_ad_bg_anim));
    }

    private void selfClickStatistics(String event) {
        Map<String, String> param = new HashMap<>();
        param.put("cd_event", event);
        param.put("coin_count", String.valueOf(mConfig.getReward()));
        param.put("coin_from", mConfig.getCoinFrom());
        param.put("coin_page", mConfig.getFromTitle());
        StatReporter.getInstance(this).reportMapEvent("coin_dialog_event", param);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sceneAdSd_more_btn) {
            // The button listener is set before the config is read, so the click stat needs this
            // guard.
            if (mConfig != null) {
                selfClickStatistics("点X关闭");
            }
            finish();
        }
        // Called for every click, also after finish, so Sensors still records it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the sign-in dialogs, the page closes only through its button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed; only the close button finishes the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the close animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFlowAdworker != null) {
            mFlowAdworker.destroyAsync();
            // Cleared so that an onAdLoaded arriving after destroy does nothing.
            mFlowAdworker = null;
        }
    }
}
