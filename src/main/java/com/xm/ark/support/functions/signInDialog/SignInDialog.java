/*
 * Shows a sign-in reward popup as an activity, driven by a SignInDialogBean taken from the
 * launching intent. After binding views in onCreate, it registers with EventBus, loads the config,
 * and renders one of two layouts: a three-count view when sign3WithCount parses to 1..3, or a
 * seven-day view otherwise. It then starts four ad workers (double reward, flow banner, close
 * popup, video reward). Rewarded-ad completions call SignInDialogController, and the results come
 * back as EventBus events handled on the main thread. Closing goes through the close-popup ad when
 * one has loaded; the back key is swallowed, and onDestroy releases the workers, the timer and the
 * EventBus registration.
 */
package com.xm.ark.support.functions.signInDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.beans.sign.SignInDialogBean;
import com.xm.ark.base.beans.sign.SignInJddAwardBean;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.qzxSignInDialog.controller.QzxSignInDialogController;
import com.xm.ark.support.functions.signInDialog.controller.SignInDialogController;
import com.xm.ark.support.functions.signInDialog.event.SignInDataEvent;
import com.xm.ark.support.functions.signInDialog.event.SignInJddDataEvent;
import com.xm.ark.support.functions.signInDialog.event.SignInShowAdEvent;
import com.xm.ark.support.views.ticker.TickerView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoadListener;
import unnamed.WebViewLauncher;

public class SignInDialog extends BaseActivity implements OnClickListener {
    public static final String CONFIG = "config";
    /**
     * Ad position ids passed to generateAdRequest for the close-popup, double-reward, flow banner
     * and video reward workers, in that order.
     */
    private final static String CLOSE_POSITION = "14";
    private final static String DOUBLE_POSITION = "15";
    private final static String FLOW_POSITION = "17";
    private final static String VIDEO_POSITION = "107";
    private final static String TAG = "SignInDialog";
    //最外层布局
    private RelativeLayout mDialogContent;
    //流量广告
    private LinearLayout mAdLayout;
    /**
     * Created only outside three-count mode and only when the config's showDouble() is true;
     * finishing its rewarded ad asks the controller to double the reward.
     */
    private AdWorker mDoubleAdWorker;
    private AdWorker mFlowAdworker;

    //点击广告播放reward广告
    private AdWorker mVideoAdWorker;
    /**
     * Set to this in onCreate, then cast back to BaseActivity to show and hide its loading dialog
     * around the double request.
     */
    private Context mContext;
    private Button mMoreBtn;
    private ImageView mHeadImage;
    private TextView mVideoAdBtn;
    private TextView mDoubleTv;
    private SceneAdPath mAdPath;
    /**
     * Becomes true in the double worker's onAdLoaded; the double button's click shows the ad only
     * once this is set.
     */
    private boolean hasOnAdLoaded;
    private TickerView mTickerView;
    /**
     * Becomes true in the video worker's onAdLoaded; until then the video button only shows a
     * toast.
     */
    private boolean hasOnVideoAdLoaded;
    private View mCoinRainIV;

    /**
     * Stays null when the intent carries neither config extra, and showViewFromConfig then
     * finishes the activity.
     */
    private SignInDialogBean mSignInDialogConfig;


    //是否有关闭的广告
    private boolean mCloseDialogHasOnLoad;
    //关闭弹窗广告
    private AdWorker mCloseDialogAdworker;
    /**
     * Intent extra keys: the string form is parsed as JSON with fastjson and wins over the
     * Serializable form when both are present.
     */
    public static final String CONFIG_STRING = "configString";
    public static final String CONFIG_JSON_OBJECT = "configJsonObject";
    /**
     * Index 0 is a placeholder so that signPoint[i] is the view for day i; the day loop reads
     * indices 1..6, and sign_point7 is handled separately as the red pack image.
     */
    private int[] signPoint = {0, R.id.sign_point1, R.id.sign_point2, R.id.sign_point3, R.id.sign_point4, R.id.sign_point5, R.id.sign_point6,
            R.id.sign_point7};

    /**
     * Text points for counts 1 and 2 only; the third step is drawn by the iv_sign_3day_point3
     * image.
     */
    private int[] sign3CountPoint = {R.id.tv_sign_3count_point1,R.id.tv_sign_3count_point2};

    //按钮倒计时
    private int mCloseDeleyTime = 0;
    /**
     * Created by createBtnCountDown, cancelled either when the countdown reaches zero or in
     * onDestroy.
     */
    private Timer mTimer;

    /**
     * Built on the thread that calls createBtnCountDown (the main thread, via onCreate), so
     * runnables posted from the timer thread update views on the UI thread.
     */
    private Handler mHandle;
    /**
     * 三次签到的已签次数，1~3 时展示三次签到视图，否则展示七天签到视图
     */
    private int mSignCount = 0;

    /**
     * True only for 1..3; it suppresses the double ad, the double button and the double-result
     * handling in three-count mode.
     */
    private boolean checkLoading3CountSign() {
        return mSignCount > 0 && mSignCount <= 3;
    }

    /**
     * The task runs at once and then every 1000 ms, decrementing before it updates the text.
     * Trace: 4→3 shows "3s", then "2s", then "1s", and the fourth tick reaches 0, shows "我知道了" and
     * stops the timer, so the button unlocks about 3 seconds after start.
     */
    private void createBtnCountDown() {
        //关闭按钮默认倒计时4秒
        mCloseDeleyTime = 4;
        mTimer = new Timer();
        mHandle = new Handler();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCloseDeleyTime--;
                // TimerTask runs on the Timer's own background thread, so the text update is
                // posted to the main-thread handler.
                mHandle.post(() -> updateCountDownText());

            }

            private void updateCountDownText() {
                if (mCloseDeleyTime <= 0) {
                    mMoreBtn.setText("我知道了");
                    // The null check covers the field after onDestroy has cleared it.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                } else {
                    mMoreBtn.setText(mCloseDeleyTime + "s");
                }
            }
        };

        mTimer.schedule(mTimerTask, 0, 1000);
    }


    /**
     * Loaded eagerly so the close ad is ready when the user dismisses the popup; closing the ad
     * finishes the activity, and mCloseDialogHasOnLoad tells the close paths whether to route
     * through it.
     */
    private void initCloseDialogAdworker() {
        if (mCloseDialogAdworker != null) {
            return;
        }
        mCloseDialogAdworker = new AdWorker(this, generateAdRequest(CLOSE_POSITION), null, new EmptyAdListener() {

            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdLoaded() {
                mCloseDialogHasOnLoad = true;
            }
        });
        mCloseDialogAdworker.load();
    }

    /**
     * Moves the coin rain view from one parent height above its position to one parent height
     * below over 1200 ms; fillAfter leaves it at the end point instead of snapping back.
     */
    private void initCoinAnim() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 1f);
        animation.setDuration(1200);
        animation.setFillAfter(true);
        mCoinRainIV.startAnimation(animation);
    }

    /**
     * Must run before any ad worker is built, because generateAdRequest reads mAdPath and the init
     * methods read mSignCount and the config.
     */
    private void initConfigFile() {
        Intent i = getIntent();
        if (i.getStringExtra(CONFIG_STRING) != null) {
            mSignInDialogConfig = JSON.parseObject(i.getStringExtra(CONFIG_STRING), SignInDialogBean.class);
        } else if (i.getSerializableExtra(CONFIG_JSON_OBJECT) != null) {
            mSignInDialogConfig = (SignInDialogBean) i.getSerializableExtra(CONFIG_JSON_OBJECT);
        } else {
            ToastUtils2.makeText(this, "没有配置参数...", Toast.LENGTH_LONG).show();
        }
        // A missing start_from extra falls back to an empty SceneAdPath, so generateAdRequest
        // always has a path to apply.
        Parcelable parcelableExtra = i.getParcelableExtra("start_from");
        if (parcelableExtra != null) {
            mAdPath = (SceneAdPath) parcelableExtra;
        } else {
            mAdPath = new SceneAdPath();
        }
        // Any failure here leaves mSignCount at 0 and selects the seven-day view: a null config,
        // or a null or non-numeric count, such as Integer.valueOf(null) throwing
        // NumberFormatException.
        try {
            mSignCount = Integer.valueOf(mSignInDialogConfig.getSign3WithCount());
        } catch (Exception e) {
        }
    }

    /**
     * Skipped entirely in three-count mode; the null check keeps repeat calls from creating a
     * second worker.
     */
    private void initDoubleAdWorker() {
        if (checkLoading3CountSign()) {
            return;
        }
        if (mDoubleAdWorker == null && mSignInDialogConfig != null && mSignInDialogConfig.showDouble()) {
            mDoubleAdWorker = new AdWorker(this, generateAdRequest(DOUBLE_POSITION), null, new EmptyAdListener() {
                @Override
                public void onRewardFinish() {
                    Log.i(TAG, "onRewardFinish");
                    setDoubleBtn(0);
                    ((BaseActivity) mContext).showDialog();
                    SignInDialogController.getIns(mContext).postDouble();
                }

                @Override
                public void onAdLoaded() {
                    hasOnAdLoaded = true;
                    // The double button becomes visible only once an ad is ready to show.
                    setDoubleBtn(1);
                    Log.i(TAG, "onAdLoaded");
                }
            });
            mDoubleAdWorker.load();
        }
    }

    private void initVideoAdWorker() {
        if (mVideoAdWorker != null) {
            return;
        }
        mVideoAdWorker = new AdWorker(this, generateAdRequest(VIDEO_POSITION), null, new EmptyAdListener() {

            @Override
            public void onRewardFinish() {
                // runOnUiThread makes the button change happen on the UI thread whichever thread
                // delivers the callback; the award result arrives later as a SignInJddDataEvent.
                runOnUiThread(() -> hideVideoAdButton());
                SignInDialogController.getIns(mContext).postJddSignInThreeTimesAward();
            }

            @Override
            public void onAdLoaded() {
                hasOnVideoAdLoaded = true;
            }

            private void hideVideoAdButton() {
                mVideoAdBtn.setVisibility(View.GONE);
            }
        });
        mVideoAdWorker.load();
    }

    /**
     * The banner renders into xmSceneAdContainer and is shown as soon as it loads; a close, a show
     * failure or a load failure all hide mAdLayout through setShowAd(0).
     */
    private void initflowAdworker(){
        if(null != mFlowAdworker){
            return;
        }
        AdWorkerParams awp = new AdWorkerParams();
        awp.setBannerContainer((ViewGroup) findViewById(R.id.xmSceneAdContainer));
        mFlowAdworker = new AdWorker(this, generateAdRequest(FLOW_POSITION), awp, new EmptyAdListener(){
            @Override
            public void onAdClicked() {
                selfClickStatistics("点击广告");
                Log.i(TAG, "onAdClicked");
            }

            @Override
            public void onAdShowed() {
                Log.i(TAG, "onAdShowed");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");
                setShowAd(0);
            }

            @Override
            public void onAdLoaded() {
                // Guards against a load callback arriving after onDestroy has nulled the worker.
                if(mFlowAdworker != null){
                    mFlowAdworker.showWithActivity(SignInDialog.this);
                    openFlowAdAnimation();
                    Log.i(TAG, "onAdLoaded");
                }
            }

            @Override
            public void onAdShowFailed(){
                Log.i(TAG, "onAdShowFailed");
                setShowAd(0);
            }

            @Override
            public void onAdFailed(String error) {
                Log.i(TAG, "onAdFailed " + error);
                setShowAd(0);
            }
        });
        mFlowAdworker.load();
    }

    /**
     * 0 means GONE and any other value means VISIBLE, applied on the UI thread because ad
     * callbacks may not run on it.
     */
    private void setShowAd(int visibility){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdLayout.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Reveals the ad background and plays its XML animation; called right after the banner is
     * shown.
     */
    public void openFlowAdAnimation() {
        View adbg = findViewById(R.id.sceneAdSd_ad_bg);
        adbg.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.sceneadsdk_ad_bg_anim);
        adbg.startAnimation(anim);
    }

    /**
     * Every worker's request carries the same mAdPath, taken from the intent in initConfigFile.
     */
    private SceneAdRequest generateAdRequest(String positionId) {
        SceneAdRequest loadAdRequest = new SceneAdRequest(positionId);
        loadAdRequest.applyPath(mAdPath);
        return loadAdRequest;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Fires only for counts 1..3. It wraps the three fields into a statistics object inside an
     * ownerJumpProtocol string and hands that to WebViewLauncher. For example, count 2 with
     * ("点击","关闭") produces check_in_window_number 2, check_in_window_event "点击" and click_object
     * "关闭".
     */
    private void notifyJDDStatisticsEvent(String signInAction, String signInWindowEvent) {
        if (mSignCount > 0 && mSignCount <= 3) {
            JSONObject reportOb = new JSONObject();
            try {
                // 签到第几次 1，2，3
                reportOb.put("check_in_window_number", mSignCount);
                reportOb.put("check_in_window_event", signInAction);
                reportOb.put("click_object", signInWindowEvent);
                String statics = "{type:\"ownerJumpProtocol\",\"param\":{\"statistics\":%s}}";
                String reportStr = String.format(statics, reportOb.toString());
                WebViewLauncher.launch(this, reportStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报原签到弹窗的展示与点击统计
     */
    private void qzxClick(String click) {
        // Exceptions are swallowed, so a statistics failure never interrupts the dialog; the
        // button element is added only for "pop_click".
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("pop_title", "现金页原签到弹窗");
            if (click.equals("pop_click")) {
                mJsonObject.put("pop_button_element", "我知道了");
            }
            QzxSignInDialogController.getIns(mContext).requestQzxStatistics(click, mJsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the reward, coin source and title from mSignInDialogConfig, so it needs a non-null
     * config.
     */
    private void selfClickStatistics(String event) {
        Map<String, String> param = new HashMap<>();
        param.put("cd_event", event);
        param.put("coin_count", String.valueOf(mSignInDialogConfig.getReward()));
        param.put("coin_from", mSignInDialogConfig.getCoinFrom());
        param.put("coin_page", mSignInDialogConfig.getFromTitle());
        StatReporter.getInstance(this).reportMapEvent("coin_dialog_event", param);
    }

    /**
     * A no-op in three-count mode; 0 hides the button and any other value shows it with the "立即翻倍"
     * text.
     */
    private void setDoubleBtn(int show) {
        if (checkLoading3CountSign()) {
            return;
        }
        mDoubleTv.setVisibility(show == 0 ? View.GONE : View.VISIBLE);
        mDoubleTv.setText("立即翻倍");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initConfigFile and showViewFromConfig because rendering writes
        // into them, and the config is loaded before the ad inits because they read mAdPath and
        // mSignCount.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceneadsdk_sign_in_dialog);

        hasOnAdLoaded = false;
        mCloseDialogHasOnLoad = false;
        mContext = this;

        mDialogContent = findViewById(R.id.sceneadsdk_generalWinningDialogContent);
        mTickerView = findViewById(R.id.sceneAdSdk_ticker_view);
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "font/DIN Alternate Bold.ttf");
        mTickerView.setTypeface(mTypeface);
        mHeadImage = findViewById(R.id.sceneadsdk_headImage);

        mDoubleTv = findViewById(R.id.sceneAdSd_double_btn);
        mDoubleTv.setOnClickListener(this);
        mMoreBtn = findViewById(R.id.sceneAdSd_more_btn);
        mMoreBtn.setOnClickListener(this);
        mVideoAdBtn = findViewById(R.id.sceneAdSd_video_ad_btn);
        mVideoAdBtn.setOnClickListener(this);
        mAdLayout = findViewById(R.id.sceneAdSdk_ad_linner_layout);
        mCoinRainIV = findViewById(R.id.sceneadsdk_winning_dialog_anim_img);

        // Registered before any worker or controller call so that the double, award and close-ad
        // events can reach the @Subscribe handlers.
        EventBus.getDefault().register(this);

        initConfigFile();
        showViewFromConfig();
        initDoubleAdWorker();
        initflowAdworker();
        initCloseDialogAdworker();
        initVideoAdWorker();
        qzxClick("pop_show");
    }

    private void showViewFromConfig() {
        if (mSignInDialogConfig == null) {
            finish();
            return;
        }
        String showNum = String.valueOf(mSignInDialogConfig.getReward());
        // First sets an unanimated string of zeros with the same width, then animates to the real
        // value. For example, a reward of 120 formats "%03d" to "000" and then ticks up to "120".
        mTickerView.setText(String.format("%0" + (showNum.length()) + "d", 0), false);
        mTickerView.setText(showNum);
        TextView generalWinningUnit = findViewById(R.id.general_winning_unit1);
        // A null unit hides the unit label instead of leaving it blank.
        if (mSignInDialogConfig.getRewardUnit() != null) {
            generalWinningUnit.setText(mSignInDialogConfig.getRewardUnit());
        } else {
            ViewUtils.hide(generalWinningUnit);
        }
        if (mSignCount > 0 && mSignCount <= 3) {
            show3CountSignView();
        } else {
            show7DaysSignView();
        }
        initCoinAnim();
        // The pop-show report is sent only when the config names a window.
        if(!TextUtils.isEmpty(mSignInDialogConfig.getWindowName())){
            StatReporter.getInstance(getApplicationContext()).reportPopShow(mSignInDialogConfig.getWindowName());
        }
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // At count 3 this button opens withdraw and finishes. Otherwise it acts only once the
        // countdown is at 0: it routes through the close ad when loaded, or finishes, then
        // reports. Clicks during the countdown are ignored.
        if (v.getId() == R.id.sceneAdSd_more_btn) {
            if (mSignCount == 3) {
                notifyJDDStatisticsEvent("点击", "查看我的现金红包");
                String callOwnerWithdraw = "{type:\"withdraw\",\"param\":{\"from\":\"finish3countSign\"}}";
                WebViewLauncher.launch(this, callOwnerWithdraw);
                finish();
            } else {
                if (mCloseDeleyTime <= 0) {
                    if (mCloseDialogHasOnLoad) {
                        // Rather than finishing here, this relies on a SignInShowAdEvent with what
                        // 1 to either show the close ad or finish.
                        SignInDialogController.getIns(this).hasShowCloseAd(3);
                    } else {
                        finish();
                    }
                    qzxClick("pop_click");
                    selfClickStatistics("点X关闭");
                    notifyJDDStatisticsEvent("点击", "我知道了");
                }
            }
        }

        if (v.getId() == R.id.sceneAdSd_double_btn) {
            selfClickStatistics("点击翻倍");
            StatReporter.getInstance(this).reportSaClick(mSignInDialogConfig.getFromTitle(), "奖励弹窗-金币翻倍", "");
            // Both the loaded flag and a live worker are required; otherwise a "no ad" toast is
            // shown.
            if (hasOnAdLoaded && null != mDoubleAdWorker) {
                mDoubleAdWorker.showWithActivity(this);
            } else {
                ToastUtils2.showLongToast(this, getString(R.string.sceneadsdk_winning_dialog_no_ad_tip));
            }
        }
        if (v.getId() == R.id.sceneAdSd_video_ad_btn) {
            selfClickStatistics("看视频领500现金豆");
            StatReporter.getInstance(this).reportSaClick(mSignInDialogConfig.getFromTitle(), "奖励弹窗-看视频领500现金豆", "");
            if (hasOnVideoAdLoaded && mVideoAdWorker != null) {
                mVideoAdWorker.showWithActivity(this);
            } else {
                ToastUtils2.showLongToast(this, "暂无广告展示");
            }
            notifyJDDStatisticsEvent("点击", "看视频领500现金豆");
        }
        // This close button is made visible and wired only in the three-count view at count 3.
        if (v.getId() == R.id.iv_dialog_close_btn) {
            if (mCloseDialogHasOnLoad) {
                SignInDialogController.getIns(this).hasShowCloseAd(3);
            } else {
                finish();
            }
            notifyJDDStatisticsEvent("点击", "关闭");
        }
        // Called for every click, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        // Each worker is destroyed and nulled, and the timer is cancelled so no tick posts to a
        // destroyed activity's views.
        super.onDestroy();
        if (mDoubleAdWorker != null) {
            mDoubleAdWorker.destroyAsync();
            mDoubleAdWorker = null;
        }
        if (mFlowAdworker != null) {
            mFlowAdworker.destroyAsync();
            mFlowAdworker = null;
        }
        if (mVideoAdWorker != null) {
            mVideoAdWorker.destroyAsync();
            mVideoAdWorker = null;
        }
        if (mCloseDialogAdworker != null) {
            mCloseDialogAdworker.destroyAsync();
            mCloseDialogAdworker = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the popup can only be left through its buttons or the
        // close-ad flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCloseAdEvent(SignInShowAdEvent event) {
        if (event == null) {
            return;
        }
        // Only what 1 is handled. When the data says show (isShow == 1) and the close ad is
        // loaded, the ad is shown and the content set INVISIBLE, so it keeps its layout while
        // hidden. The ad's onAdClosed then finishes. Any other outcome finishes at once.
        switch (event.getWhat()) {
            case 1:
                if (event.getData().getIsShow() == 1 && mCloseDialogHasOnLoad && mCloseDialogAdworker != null) {
                    mCloseDialogAdworker.showWithActivity(this);
                    mDialogContent.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 展示三次签到得到的奖励
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showJddAward(SignInJddDataEvent event) {
        if (event == null) {
            return;
        }
        // what 3 and a null bean both mean no eligibility. With a bean, count 3 shows a toast with
        // the amount; counts 1..2 add it to the ticker. For example, reward 100 plus coinCount 500
        // shows 600.
        switch (event.getWhat()) {
            case 3:
                Toast.makeText(getApplicationContext(), "暂无资格", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                SignInJddAwardBean model = event.getData();
                if (model == null) {
                    ToastUtils2.showLongToast(this, "暂无资格");
                    return;
                }
                int addCoin = model.getCoinCount();
                if (mSignCount == 3) {
                    ToastUtils2.showLongToast(this, String.format("恭喜获得%s现金豆", addCoin));
                } else {
                    mTickerView.setText(String.valueOf(mSignInDialogConfig.getReward() + addCoin));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(SignInDataEvent event) {
        if (event == null) {
            return;
        }
        // what 1 is the double result: ignored in three-count mode, otherwise the loading dialog
        // is hidden and the ticker shows twice the reward (150 becomes 300). what 2 only hides the
        // dialog.
        switch (event.getWhat()) {
            case 1:
                if (checkLoading3CountSign()) {
                    return;
                }
                ((BaseActivity) mContext).hideDialog();
                mTickerView.setText(String.valueOf(mSignInDialogConfig.getReward() * 2));
                mMoreBtn.setText("更多赚钱任务");
                break;
            case 2:
                ((BaseActivity) mContext).hideDialog();
                break;
            default:
                break;
        }
    }

    private void show3CountSignView() {
        // Records the show event first, then reveals the three-count layout; the head image
        // switches to the success art only at count 3.
        notifyJDDStatisticsEvent("展示", "");
        View signInView = findViewById(R.id.sceneadsdk_signIn_3count);
        signInView.setVisibility(View.VISIBLE);
        mHeadImage.setImageResource(mSignCount == 3 ? R.mipmap.sceneadsdk_signin_title_sign_success : R.mipmap.sceneadsdk_signin_title_sign);
        mVideoAdBtn.setVisibility(View.VISIBLE);
        String unitStr = "现金豆";
        // The unit comes from the SDK params when set, and falls back to "现金豆" when those params
        // are absent or give an empty unit.
        if (SceneAdSdk.getSceneAdParams() != null) {
            unitStr = SceneAdSdk.getSceneAdParams().getRewardUnit();
        }
        mVideoAdBtn.setText(String.format("看视频领500%s", TextUtils.isEmpty(unitStr) ? "现金豆" : unitStr));
        TextView mSignInTxt = findViewById(R.id.sceneadsdk_signInTxt);

        // Count 3 shows the next-goal text, retitles the more button and exposes the close button.
        // Counts 1..2 show progress with the count inserted into the HTML string.
        if (mSignCount == 3) {
            mSignInTxt.setText(Html.fromHtml("再连续签到<font color='#FF3E13'>7</font>天再领大礼"));
            mMoreBtn.setText("查看我的现金红包");
            View closeBtn = findViewById(R.id.iv_dialog_close_btn);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(this);
        } else {
            String str = String.format("已签到<font color='#FF3E13'>%d</font>次，24小时内签到3次得<font color='#FF3E13'>5</font>元红包",
                    mSignCount);
            mSignInTxt.setTextSize(13);
            mSignInTxt.setText(Html.fromHtml(str));
        }
        // Point i+1 is lit when mSignCount ≥ i+1. For example, count 1 lights point 1 only, and
        // count 2 lights both points.
        for (int i = 0; i < sign3CountPoint.length; i++) {
            TextView tv = findViewById(sign3CountPoint[i]);
            tv.setText(String.valueOf(i + 1));
            try {
                if (mSignCount >= (i + 1)) {
                    tv.setBackgroundResource(R.mipmap.scenesdk_signin_3day_signin_icon);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tv.setBackgroundResource(R.mipmap.scenesdk_signin_3day_no_signin_icon);
                    tv.setTextColor(Color.parseColor("#ABABAB"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ImageView point3ImageView = findViewById(R.id.iv_sign_3day_point3);
        // The third step shows the opened red pack only at count 3.
        point3ImageView.setBackgroundResource(mSignCount == 3 ? R.mipmap.scenesdk_open_5rmb_redpack : R.mipmap.scenesdk_signin_5yuan_award);

        // Pulses between 0.9 and 1.2 scale around the image centre every 300 ms, reversing
        // forever.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        point3ImageView.setAnimation(scaleAnimation);
    }

    private void show7DaysSignView() {
        View signInView = findViewById(R.id.sceneadsdk_signIn);
        signInView.setVisibility(View.VISIBLE);

        // The success header is chosen by showDouble(), the same flag that decides whether the
        // double ad worker is created.
        if (mSignInDialogConfig.showDouble()) {
            mHeadImage.setImageResource(R.mipmap.sceneadsdk_signin_title_sign_success);
        } else {
            mHeadImage.setImageResource(R.mipmap.sceneadsdk_signin_title_sign);
        }

        TextView mSignInTxt = findViewById(R.id.sceneadsdk_signInTxt);

        if (mSignInDialogConfig.getSignDay() == 7) {
            ForegroundColorSpan orangespan = new ForegroundColorSpan(Color.parseColor("#FF3E13"));
            SpannableString mSpan1 = new SpannableString(String.format(Locale.CHINA, "再连续签到%d天再领大礼", 7));
            // The span 5..6 covers the "7" in "再连续签到7天再领大礼".
            mSpan1.setSpan(orangespan, 5, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mSignInTxt.setText(mSpan1);
        } else {
            ForegroundColorSpan orangespan = new ForegroundColorSpan(Color.parseColor("#FF3E13"));
            ForegroundColorSpan yellowspan = new ForegroundColorSpan(Color.parseColor("#FF3E13"));
            // The span offsets hold only for a single-digit signDay. For example, signDay 3 with
            // rmb "5" gives "已签3天 连续签7天得5元", and the spans colour index 2 ("3"), index 8 ("7") and
            // 11..12 ("5").
            SpannableString mSpan1 = new SpannableString(String.format(Locale.CHINA, "已签%d天 连续签%d天%s", mSignInDialogConfig.getSignDay(),
                    7, mSignInDialogConfig.getRmb() == null ? "领大礼" : "得" + mSignInDialogConfig.getRmb() + "元"));
            mSpan1.setSpan(orangespan, 2, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mSpan1.setSpan(yellowspan, 8, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (mSignInDialogConfig.getRmb() != null) {
                ForegroundColorSpan AfterSpan = new ForegroundColorSpan(Color.parseColor("#FF3E13"));
                mSpan1.setSpan(AfterSpan, 11, 11 + mSignInDialogConfig.getRmb().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mSignInTxt.setText(mSpan1);
        }

        // Days 1..6 are lit up to signDay; day 7 is the red pack image below.
        for (int i = 1; i <= 6; i++) {
            TextView mSignInPoint = findViewById(signPoint[i]);
            mSignInPoint.setText(String.valueOf(i));
            if (mSignInDialogConfig.getSignDay() >= i) {
                mSignInPoint.setBackgroundResource(R.mipmap.sceneadsdk_signin_point_light);
                mSignInPoint.setTextColor(Color.parseColor("#ffffff"));
            } else {
                mSignInPoint.setTextColor(Color.parseColor("#C6A854"));
                mSignInPoint.setBackgroundResource(R.mipmap.sceneadsdk_signin_point);
            }
        }
        final ImageView redPackImage = findViewById(R.id.sign_point7);

        // A configured URL is loaded asynchronously into the image. Without one, signDay 7 shows
        // the opened gift and any other day the closed gift.
        if (mSignInDialogConfig.getRedPackUrl() != null) {
            ImageLoader.getInstance().loadImage(mSignInDialogConfig.getRedPackUrl(), new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (redPackImage != null) {
                        redPackImage.setImageBitmap(loadedImage);
                    }
                }
            });
        } else if (mSignInDialogConfig.getSignDay() == 7) {
            redPackImage.setBackgroundResource(R.mipmap.sceneadsdk_signin_gift_open);
        } else {
            redPackImage.setBackgroundResource(R.mipmap.sceneadsdk_signin_gift);
        }
        // The countdown starts only in the seven-day view; in three-count mode mCloseDeleyTime
        // stays 0, so the more button acts on the first click.
        createBtnCountDown();
    }
}
