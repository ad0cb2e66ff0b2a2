/*
 * Shows a sign-in reward popup as an activity: it reads a ZjtxSignInDialogBean from the launching
 * intent, renders the reward amount, a seven-day progress row and a gift image, and plays a
 * falling coin animation. Three AdWorkers load side by side: a feed ad shown as soon as it loads,
 * a reward ad behind the double button, and a close ad offered when the user dismisses the popup.
 * A countdown driven by a Timer and a main-thread Handler locks the close button, and the back key
 * is consumed, so the user cannot leave with the back key. Replies for the double and close-ad
 * flows arrive as EventBus events handled on the main thread, which update the ticker or finish
 * the activity.
 */
package com.xm.ark.support.functions.zjtxSignInDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.qzxSignInDialog.controller.QzxSignInDialogController;
import com.xm.ark.support.functions.zjtxSignInDialog.controller.ZjtxSignInDialogController;
import com.xm.ark.support.functions.zjtxSignInDialog.data.ZjtxSignInDialogBean;
import com.xm.ark.support.functions.zjtxSignInDialog.event.ZjtxSignInDataEvent;
import com.xm.ark.support.functions.zjtxSignInDialog.event.ZjtxSignInShowAdEvent;
import com.xm.ark.support.views.ticker.TickerView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoadListener;

/**
 * Acts both as the popup screen and as the click listener for the double and close buttons;
 * mContext is set to this in onCreate so the anonymous ad listeners can reach the activity.
 */
public class ZjtxSignInDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; getConfigFile reads CONFIG_STRING first and CONFIG_JSON_OBJECT second.
     */
    public static final String CONFIG = "config";
    public static final String CONFIG_STRING = "configString";
    public static final String CONFIG_JSON_OBJECT = "configJsonObject";
    public static final String TYPE = "type";

    private View mCoinRainIV;
    private LinearLayout mAdLayout;
    private RelativeLayout mDialogContent;

    private Timer mTimer;
    private Handler mHandle;
    /**
     * Seconds left before the close button works. It starts at 4 and the first tick, fired with no
     * delay, drops it to 3, so the button unlocks after about three seconds; onClick ignores the
     * button until the value reaches 0.
     */
    private int mCloseDeleyTime = 4;

    /**
     * Set by the close ad's onAdLoaded; onClick only asks for the close ad when this is true and
     * otherwise finishes directly.
     */
    private boolean mCloseDialogHasOnLoad;

    private TextView mDoubleTv;
    private Button mMoreBtn;
    /**
     * Set once the double reward ad has loaded; a double click before then only shows a toast.
     */
    private boolean hasOnAdLoaded;
    private AdWorker mAdWorker;
    private AdWorker mFlowAdworker;

    private ImageView mHeadImage;

    private TickerView mTickerView;

    private ZjtxSignInDialogBean signInDialogBean;

    /**
     * Indexed by sign day, so slot 0 is a placeholder and day i maps to signPoint[i];
     * setConfigStatus reads slots 1 to 6, while the seventh point is an ImageView looked up
     * directly.
     */
    private int[] signPoint = new int[]{0, R.id.sign_point1, R.id.sign_point2, R.id.sign_point3, R.id.sign_point4, R.id.sign_point5, R.id.sign_point6, R.id.sign_point7};
    /**
     * Ad path applied to every request built by generateAdRequest.
     */
    private SceneAdPath mAdPath;

    private Context mContext;
    private AdWorker mCloseDialogAdworker;

    /**
     * The string extra wins over the serializable one; if neither is present only a toast is shown
     * and signInDialogBean stays null, which makes setConfigStatus finish the activity.
     */
    private void getConfigFile() {
        Intent intent = getIntent();
        if (intent.getStringExtra(CONFIG_STRING) != null) {
            signInDialogBean = JSON.parseObject(intent.getStringExtra(CONFIG_STRING), ZjtxSignInDialogBean.class);
        } else if (intent.getSerializableExtra(CONFIG_JSON_OBJECT) != null) {
            signInDialogBean = (ZjtxSignInDialogBean) intent.getSerializableExtra(CONFIG_JSON_OBJECT);
        } else {
            ToastUtils2.makeText(this, "没有配置参数...", Toast.LENGTH_LONG).show();
        }

        // Without a start_from extra an empty SceneAdPath is used, so generateAdRequest never
        // applies a null path.
        Parcelable parcelableStartFrom = intent.getParcelableExtra("start_from");
        if (parcelableStartFrom != null) {
            mAdPath = (SceneAdPath) parcelableStartFrom;
        } else {
            mAdPath = new SceneAdPath();
        }
    }

    /**
     * Created only when the bean asks for the double option and no worker exists yet; the double
     * button stays hidden until onAdLoaded calls setDoubleBtn(1).
     */
    private void initAdWorker() {
        if (signInDialogBean != null && signInDialogBean.showDouble() && mAdWorker == null) {
            mAdWorker = new AdWorker(this, generateAdRequest(DOUBLE_POSITION), null, new EmptyAdListener() {
                @Override
                public void onAdClicked() {
                    Log.i(TAG, "onAdClicked");
                }

                @Override
                public void onAdFailed(String s) {
                    Log.i(TAG, "onAdFailed " + s);
                }

                @Override
                public void onAdLoaded() {
                    hasOnAdLoaded = true;
                    setDoubleBtn(1);
                    Log.i(TAG, "onAdLoaded");
                }

                @Override
                public void onAdShowFailed() {
                    Log.i(TAG, "onAdShowFailed");
                }

                @Override
                public void onAdShowed() {
                    Log.i(TAG, "onAdShowed");
                }

                @Override
                public void onRewardFinish() {
                    Log.i(TAG, "onRewardFinish");
                    setDoubleBtn(0);
                    ((BaseActivity) mContext).showDialog();
                    ZjtxSignInDialogController.getIns(mContext).postDouble();
                }

                @Override
                public void onVideoFinish() {
                }
            });
            mAdWorker.load();
        }
    }

    private SceneAdRequest generateAdRequest(String positionId) {
        SceneAdRequest sceneAdRequest = new SceneAdRequest(positionId);
        sceneAdRequest.applyPath(mAdPath);
        return sceneAdRequest;
    }

    /**
     * Built and loaded unconditionally at start so the close ad can be ready when the countdown
     * ends; its onAdClosed finishes the activity, ending the popup once the ad is dismissed.
     */
    private void initCloseDialogAdworker() {
        mCloseDialogAdworker = new AdWorker(this, generateAdRequest(CLOSE_POSITION), null, new EmptyAdListener() {
            @Override
            public void onAdClicked() {
                Log.i(TAG, "onAdClicked");
            }

            @Override
            public void onAdFailed(String s) {
                Log.i(TAG, "onAdFailed " + s);
            }

            @Override
            public void onAdLoaded() {
                mCloseDialogHasOnLoad = true;
            }

            @Override
            public void onAdShowFailed() {
                Log.i(TAG, "onAdShowFailed");
            }

            @Override
            public void onAdShowed() {
                Log.i(TAG, "onAdShowed");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");
                finish();
            }

            @Override
            public void onStimulateSuccess() {
            }

            @Override
            public void onVideoFinish() {
            }
        });
        mCloseDialogAdworker.load();
    }

    /**
     * 0 hides the double button with GONE; any other value makes it visible and sets its label.
     */
    private void setDoubleBtn(int visibility) {
        mDoubleTv.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
        mDoubleTv.setText("立即翻倍");
    }

    /**
     * Same 0-or-other rule for the ad container, posted through runOnUiThread so ad callbacks can
     * call it from any thread.
     */
    private void setShowAd(int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdLayout.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Passes 0 for both animations so the popup closes without a window transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * what 1 means doubling succeeded: the ticker shows twice the reward, e.g. 125 becomes 250,
     * and the close button is relabelled; what 2 only calls hideDialog. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ZjtxSignInDataEvent event) {
        if (event == null) return;
        switch (event.getWhat()) {
            case 1:
                ((BaseActivity) mContext).hideDialog();
                mTickerView.setText(String.valueOf(signInDialogBean.getReward() * 2));
                mMoreBtn.setText("更多赚钱任务");
                break;
            case 2:
                ((BaseActivity) mContext).hideDialog();
                break;
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // While the countdown is still running the close button does nothing.
        if (v.getId() == R.id.sceneAdSd_more_btn) {
            if (mCloseDeleyTime <= 0) {
                //showAd
                if (mCloseDialogHasOnLoad) {
                    ZjtxSignInDialogController.getIns(this).hasShowCloseAd(3);
                } else {
                    finish();
                }
                // Both close statistics are reported whether or not an ad follows.
                qzxClick("pop_click");
                selfClickStatistics("点X关闭");
            }
        } else if (v.getId() == R.id.sceneAdSd_double_btn) {
            selfClickStatistics("点击翻倍");
            StatReporter.getInstance(this).reportSaClick(signInDialogBean.getFromTitle(), "奖励弹窗-金币翻倍", "");
            // A toast replaces the ad when it has not loaded or the worker was never created.
            if (hasOnAdLoaded) {
                if (mAdWorker != null) {
                    mAdWorker.showWithActivity(this);
                } else {
                    ToastUtils2.showLongToast(this, getString(R.string.sceneadsdk_winning_dialog_no_ad_tip));
                }
            } else {
                ToastUtils2.showLongToast(this, getString(R.string.sceneadsdk_winning_dialog_no_ad_tip));
            }
        }
        // Reported for every click, including close clicks ignored during the countdown.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The TimerTask runs on the Timer's own thread and only decrements the counter; label changes
     * are posted to mHandle, created here during onCreate on the main thread. With delay 0 and a
     * 1000 ms period the button reads 3s, 2s, 1s, then its final label, and the timer is
     * cancelled.
     */
    private void createCountDown() {
        mTimer = new Timer();
        mHandle = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mCloseDeleyTime--;
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseDeleyTime <= 0) {
                            mMoreBtn.setText("我知道了");
                            mTimer.cancel();
                        } else {
                            mMoreBtn.setText(mCloseDeleyTime + "s");
                        }
                    }
                });
            }
        };
        mTimer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sceneadsdk_zjtx_sign_in_dialog);
        hasOnAdLoaded = false;
        mCloseDialogHasOnLoad = false;
        mContext = this;
        mDialogContent = (RelativeLayout) findViewById(R.id.sceneadsdk_generalWinningDialogContent);
        mTickerView = (TickerView) findViewById(R.id.sceneAdSdk_ticker_view);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/DIN Alternate Bold.ttf");
        mTickerView.setTypeface(typeface);
        mHeadImage = (ImageView) findViewById(R.id.sceneadsdk_headImage);
        mDoubleTv = (TextView) findViewById(R.id.sceneAdSd_double_btn);
        mDoubleTv.setOnClickListener(this);

        mMoreBtn = (Button) findViewById(R.id.sceneAdSd_more_btn);
        mMoreBtn.setOnClickListener(this);

        mAdLayout = (LinearLayout) findViewById(R.id.sceneAdSdk_ad_linner_layout);

        mCoinRainIV = findViewById(R.id.sceneadsdk_winning_dialog_anim_img);

        EventBus.getDefault().register(this);

        // setConfigStatus may call finish, yet the remaining setup still runs; initAdWorker checks
        // for a null bean itself.
        getConfigFile();
        setConfigStatus();
        initAdWorker();
        initflowAdworker();
        initCloseDialogAdworker();
        createCountDown();
        qzxClick("pop_show");
    }

    /**
     * Fills every reward view from signInDialogBean, finishing the activity when there is no bean.
     */
    private void setConfigStatus() {
        if (signInDialogBean == null) {
            finish();
            return;
        }
        String mMoney = String.valueOf(signInDialogBean.getReward());
        // The ticker is first set without animation to zeros of the same width, then to the
        // amount, so it rolls up: a reward of 125 builds format %03d, shows 000, then animates to
        // 125.
        mTickerView.setText(String.format("%0" + mMoney.length() + "d", 0), false);
        mTickerView.setText(mMoney);


        TextView tv = (TextView) findViewById(R.id.general_winning_unit1);
        // A missing unit hides its label rather than leaving it empty.
        if (signInDialogBean.getRewardUnit() != null) {
            tv.setText(signInDialogBean.getRewardUnit());
        } else {
            ViewUtils.hide(tv);
        }

        // The header image depends only on whether the double option is on.
        if (signInDialogBean.showDouble()) {
            mHeadImage.setImageResource(R.mipmap.sceneadsdk_zjtx_signin_title_sign_success);
        } else {
            mHeadImage.setImageResource(R.mipmap.sceneadsdk_zjtx_signin_title_sign);
        }
        // Days other than 7 show a progress sentence; on day 7 that sentence and the ticker row
        // are hidden and the two day-seven texts shown instead.
        if (signInDialogBean.getSignDay() != 7) {

            TextView signInTxt = (TextView) findViewById(R.id.sceneadsdk_signInTxt);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF00E7"));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF00E7"));
            // Span offsets are fixed to this template: with sign day 3 the day digit sits at index
            // 2, the 7 at index 8 and the suffix starts at index 10, so the spans colour exactly
            // those parts. A null rmb falls back to a fixed suffix that gets no colour span.
            SpannableString spannableString = new SpannableString(String.format("已签%d天 连续签%d天%s", signInDialogBean.getSignDay(), 7, signInDialogBean.getRmb() == null ? "领VIP" : signInDialogBean.getRmb()));
            spannableString.setSpan(colorSpan1, 2, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(colorSpan2, 8, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (signInDialogBean.getRmb() != null)
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00E7")), 10, 10 + signInDialogBean.getRmb().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            signInTxt.setText(spannableString);
        } else {
            ((TextView) findViewById(R.id.sceneadsdk_signInTxt)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.sceneadsdk_signIn7Txt)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sceneadsdk_signIn7subTxt)).setVisibility(View.VISIBLE);
            findViewById(R.id.sceneAdSdk_ticker_linner_layout).setVisibility(View.GONE);
        }
        // Points 1 to 6 are numbered and lit once the sign day reaches them, e.g. day 4 lights 1
        // to 4 and leaves 5 and 6 dim.
        for (int i = 1; i <= 6; i++) {
            TextView signTxt = (TextView) findViewById(signPoint[i]);
            signTxt.setText(String.valueOf(i));
            if (signInDialogBean.getSignDay() >= i) {
                signTxt.setBackgroundResource(R.mipmap.sceneadsdk_zjtx_signin_point_light);
                signTxt.setTextColor(Color.parseColor("#ffffff"));
            } else {
                signTxt.setTextColor(Color.parseColor("#D9AFFF"));
                signTxt.setBackgroundResource(R.mipmap.sceneadsdk_zjtx_signin_point);
            }
        }
        // A red pack URL takes precedence: its image is loaded into the seventh point; otherwise
        // the open or closed gift background is chosen by whether the sign day is 7.
        ImageView giftImage = (ImageView) findViewById(R.id.sign_point7);
        if (signInDialogBean.getRedPackUrl() != null) {
            ImageLoader.getInstance().loadImage(signInDialogBean.getRedPackUrl(), new ImageLoadListener() {
                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    if (giftImage != null) {
                        giftImage.setImageBitmap(loadedImage);
                    }
                }
            });
        } else if (signInDialogBean.getSignDay() == 7) {
            giftImage.setBackgroundResource(R.mipmap.sceneadsdk_zjtx_signin_gift_open);
        } else {
            giftImage.setBackgroundResource(R.mipmap.sceneadsdk_zjtx_signin_gift);
        }

        initCoinAnim();

        // A pop-show event is reported only when the bean names its window.
        if (!TextUtils.isEmpty(signInDialogBean.getWindowName())) {
            StatReporter.getInstance(getApplicationContext()).reportPopShow(signInDialogBean.getWindowName());
        }
    }


    /**
     * Moves the coin image from one parent height above its place to one parent height below over
     * 1200 ms; setFillAfter keeps it at the end position, so the rain plays once.
     */
    private void initCoinAnim() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 1);
        animation.setDuration(1200);
        animation.setFillAfter(true);
        mCoinRainIV.startAnimation(animation);
    }

    /**
     * Each worker that was created is destroyed asynchronously and the timer is cancelled so its
     * task stops posting to views of a finished activity; unregistering balances the register call
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdWorker != null) {
            mAdWorker.destroyAsync();
        }
        if (mFlowAdworker != null) {
            mFlowAdworker.destroyAsync();
        }
        if (mCloseDialogAdworker != null) {
            mCloseDialogAdworker.destroyAsync();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Consumes the back key; every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private static final String TAG = "ZjtxSignInDialog";
    /**
     * Position ids for generateAdRequest: CLOSE_POSITION for the close ad, FLOW_POSITION for the
     * feed ad and DOUBLE_POSITION for the reward ad behind the double button.
     */
    private static final String CLOSE_POSITION = "14";
    private static final String FLOW_POSITION = "17";
    private static final String DOUBLE_POSITION = "15";

    /**
     * Renders into the xmSceneAdContainer banner container and shows the ad as soon as it loads,
     * then starts the background animation; load failure, show failure and close all hide the ad
     * layout through setShowAd(0).
     */
    private void initflowAdworker() {
        if (mFlowAdworker == null) {
            AdWorkerParams awps = new AdWorkerParams();
            awps.setBannerContainer(((ViewGroup) findViewById(R.id.xmSceneAdContainer)));

            mFlowAdworker = new AdWorker(this, generateAdRequest(FLOW_POSITION), awps, new EmptyAdListener() {
                @Override
                public void onAdClicked() {
                    selfClickStatistics("点击广告");
                    Log.i(TAG, "onAdClicked");
                }

                @Override
                public void onAdFailed(String s) {
                    Log.i(TAG, "onAdFailed " + s);
                    setShowAd(0);
                }

                @Override
                public void onAdLoaded() {
                    // Checks the field before use, since the load callback refers to mFlowAdworker
                    // rather than a local reference.
                    if (mFlowAdworker != null) {
                        mFlowAdworker.showWithActivity(ZjtxSignInDialog.this);
                        openFlowAdAnimation();
                        Log.i(TAG, "onAdLoaded");
                    }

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
                public void onAdClosed() {
                    Log.i(TAG, "onAdClosed");
                    setShowAd(0);
                }

                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onVideoFinish() {
                }
            });
            mFlowAdworker.load();
        }
    }

    /**
     * 打开广告背景动画
     */
    public void openFlowAdAnimation() {
        // The background view is made visible before the animation starts on it.
        final View hintView = findViewById(R.id.sceneAdSd_ad_bg);
        hintView.setVisibility(View.VISIBLE);
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.sceneadsdk_ad_bg_anim);
        hintView.startAnimation(myAnim);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCloseAdEvent(ZjtxSignInShowAdEvent event) {
        if (event == null) return;
        switch (event.getWhat()) {
            case 1:
                if (event.getData().getIsShow() == 1 && mCloseDialogAdworker != null) {
                    mCloseDialogAdworker.showWithActivity(this);
                    mDialogContent.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the payload for the QzxSignInDialogController statistic; only pop_click adds the
     * button element. Any exception is caught and ignored, so reporting cannot interrupt showing
     * or closing the popup.
     */
    private void qzxClick(String clickName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pop_title", "现金页原签到弹窗");
            if (clickName.equals("pop_click")) {
                jsonObject.put("pop_button_element", "我知道了");
            }
            QzxSignInDialogController.getIns(mContext).requestQzxStatistics(clickName, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the reward, coin source and page from signInDialogBean, so it expects a non-null bean;
     * the values are sent as one coin_dialog_event map.
     */
    private void selfClickStatistics(String cdEvent) {
        Map<String, String> params = new HashMap<>();
        params.put("cd_event", cdEvent);
        params.put("coin_count", String.valueOf(signInDialogBean.getReward()));
        params.put("coin_from", signInDialogBean.getCoinFrom());
        params.put("coin_page", signInDialogBean.getFromTitle());
        StatReporter.getInstance(this).reportMapEvent("coin_dialog_event", params);
    }
}
