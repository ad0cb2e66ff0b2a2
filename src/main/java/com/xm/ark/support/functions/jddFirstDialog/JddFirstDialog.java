/*
 * Runs as a dialog-style Activity that shows the coins expected from this claim in a ticker view
 * and counts down to the next reward. It also loads a flow ad into its container, hides the ad
 * area if the ad fails or closes, and offers close and "more activities" buttons. Callers start it
 * through open, which packs the coin count, the remaining time and an ad path into the Intent.
 * onCreate then reads those extras, starts the countdown, resolves the ad path and only then
 * builds the ad worker, because the ad request needs that path. onDestroy releases the ad worker
 * and stops the timer.
 */
package com.xm.ark.support.functions.jddFirstDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.support.R;
import com.xm.ark.support.views.ticker.TickerView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 京豆多第一次弹窗
 */
public class JddFirstDialog extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JddFirstDialog";

    /**
     * These are Intent extra keys written by open and read back in onCreate. The coin extra is an
     * int and the time extra is a long in milliseconds; both default to 0 when absent.
     */
    public static final String USER_GET_COIN = "USER_GET_COIN";
    public static final String USER_TIME = "USER_TIME";

    private LinearLayout mAdLayout;
    private CountDownTimer countDownTimer;

    private TickerView mTickerView;
    private TextView vCountDownText;

    private AdWorker mFlowAdworker;
    private SceneAdPath mAdPath;
    private final static int businessType = 10036;
    /**
     * This is the ad position id passed to SceneAdRequest together with mAdPath.
     */
    private static final String FLOW_POSITION = "17";

    /**
     * This holds the remaining milliseconds taken from the Intent. mTargetTime below is the
     * matching deadline on the elapsedRealtime clock, so changes to the wall clock do not move it.
     */
    private long mMillisUntilFinished;
    private long mTargetTime;

    /**
     * The ad worker is built at most once because of the null check. It renders into
     * xmSceneAdContainer and uses mAdPath, so it must run after onCreate has set that path.
     */
    private void initflowAdworker() {
        if (mFlowAdworker == null) {
            AdWorkerParams adWorkerParams = new AdWorkerParams();
            adWorkerParams.setBannerContainer((ViewGroup) findViewById(R.id.xmSceneAdContainer));

            SceneAdRequest mAdRequest = new SceneAdRequest(FLOW_POSITION, mAdPath);
            mFlowAdworker = new AdWorker(this,
                    mAdRequest,
                    adWorkerParams,
                    new EmptyAdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mFlowAdworker != null) {
                                mFlowAdworker.showWithActivity(JddFirstDialog.this);
                                Log.i(TAG, "onAdLoaded");
                            }
                        }

                        @Override
                        public void onAdFailed(String errorInfo) {
                            Log.i(TAG, "onAdFailed " + errorInfo);
                            // Load failure, close and show failure all collapse the ad area
                            // through setShowAd(0), so no empty frame is left on screen.
                            setShowAd(0);
                        }

                        @Override
                        public void onAdClosed() {
                            Log.i(TAG, "onAdClosed");
                            setShowAd(0);
                        }

                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "onAdClicked");

                        }

                        @Override
                        public void onAdShowFailed() {
                            Log.i(TAG, "onAdShowFailed");
                            setShowAd(0);
                        }

                        @Override
                        public void onAdShowed() {
                            Log.i(TAG, "onAdShowed");

                        }

                        @Override
                        public void onStimulateSuccess() {
                        }

                        @Override
                        public void onVideoFinish() {
                        }
                    });
            // load only starts the request. The ad is shown later, in onAdLoaded, through
            // showWithActivity.
            mFlowAdworker.load();
        }
    }


    /**
     * 京豆多第一次弹窗
     *
     * @param activity     上下文
     * @param userGetCoin  本次预计获取的金币数
     * @param userTime     距离下一次领取金币还剩的时间
     * @param mAdPath      广告路径
     */
    public static void open(Context activity, int userGetCoin, long userTime, SceneAdPath mAdPath) {
        // FLAG_ACTIVITY_NEW_TASK lets the given Context be a non-Activity, such as the
        // Application, which Android requires for starting an Activity from outside one.
        Intent intent = new Intent(activity, JddFirstDialog.class);
        intent.putExtra(USER_GET_COIN, userGetCoin);
        intent.putExtra(USER_TIME, userTime);
        // The ad path is stored under the literal key "start_from", and onCreate reads it back
        // with the same literal.
        intent.putExtra("start_from", mAdPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * An argument of 0 hides the ad layout (GONE) and any other value shows it. The change is
     * posted with runOnUiThread so it runs on the main thread whatever thread the ad listener
     * calls from.
     */
    private void setShowAd(int isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdLayout.setVisibility(isShow == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * @param time  剩余时间
     */
    private void startCountDown(long time) {
        mTargetTime = SystemClock.elapsedRealtime() + time;
        // The timer ticks every 1000 ms from the given duration. onFinish is empty, so the last
        // text shown stays on screen.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
                // seconds, displayed as 01:02:05. Hours are not wrapped, so 25 hours shows as 25.
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
                vCountDownText.setText(String.format(Locale.CHINA, "距离下次记账奖励还有：%02d:%02d:%02d", hours, minutes, seconds));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Close just finishes the Activity. The more button opens an SDK web page described by
        // JSON of the form
        // {"type":"jumpSignIn","param":{"activityEntrance":moduleId,"activityId":activityId}},
        // with both values taken from mAdPath.
        if (v.getId() == R.id.sceneAdSdk_close) {
            finish();
        } else if (v.getId() == R.id.sceneAdSd_more_btn) {
            //点击更多活动
            try {
                JSONObject object = new JSONObject();
                object.put("type", "jumpSignIn");
                JSONObject param = new JSONObject();
                //定义签到入口
                param.put("activityEntrance", mAdPath.getModuleId());
                // 活动ID
                param.put("activityId", mAdPath.getActivityId());
                object.put("param", param);
                SceneAdSdk.openWebPage(this, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Click tracking runs for every click, after whichever branch above has handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdd_first_dialog);
        mAdLayout = findViewById(R.id.sceneAdSdk_ad_linner_layout);
        mTickerView = findViewById(R.id.sceneAdSdk_ticker_view);
        vCountDownText = findViewById(R.id.sceneadsdk_show_tip);
        // The ticker digits use a font loaded from the app assets under this exact path.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/DIN Alternate Bold.ttf");
        mTickerView.setTypeface(typeface);

        TextView textView = findViewById(R.id.general_winning_unit1);
        ViewUtils.setTextStyle(textView);

        findViewById(R.id.sceneAdSdk_close).setOnClickListener(this);
        findViewById(R.id.sceneAdSd_more_btn).setOnClickListener(this);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            int userGetCoin = mIntent.getIntExtra(USER_GET_COIN, 0);
            mTickerView.setText(String.valueOf(userGetCoin));
            mMillisUntilFinished = mIntent.getLongExtra(USER_TIME, 0L);
            // The countdown starts only for a positive time. With 0 or a negative value, the tip
            // text keeps whatever the layout defines.
            if (mMillisUntilFinished > 0) {
                startCountDown(mMillisUntilFinished);
            }
            Parcelable path = mIntent.getParcelableExtra("start_from");
            if (path != null){
                mAdPath = (SceneAdPath) path;
            }else {
                mAdPath = new SceneAdPath();
            }

        } else {
            finish();
        }
        // This runs last in onCreate because the ad request built inside depends on mAdPath being
        // resolved above.
        initflowAdworker();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the ad worker and cancelling the timer here keeps ticks and ad callbacks from
        // touching views of a destroyed Activity.
        if (mFlowAdworker != null) {
            mFlowAdworker.destroyAsync();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
