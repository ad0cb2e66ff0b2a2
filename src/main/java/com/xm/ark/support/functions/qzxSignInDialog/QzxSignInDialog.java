/*
 * Shows a sign-in reward dialog as an activity. onCreate reads a QzxSignInDialogBean and an ad
 * path from the launching intent, shows one of three layouts (three-day sign, new-user thirty-day
 * sign or returning-user thirty-day sign) and animates the reward in a ticker. Three AdWorkers
 * share that ad path: a rewarded ad whose completion posts a doubling request, a feed ad placed in
 * a banner container, and an ad shown on close before finishing. Doubling results come back as
 * SignInDataEvent through EventBus, which is registered in onCreate and unregistered in onDestroy.
 * A countdown keeps the bottom button from closing the dialog until it ends.
 */
package com.xm.ark.support.functions.qzxSignInDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.utils.common.RewardUnitUtils;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.beans.qzxsign.QzxSignInDialogBean;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.qzxSignInDialog.controller.QzxSignInDialogController;
import com.xm.ark.support.functions.signInDialog.controller.SignInDialogController;
import com.xm.ark.support.functions.signInDialog.event.SignInDataEvent;
import com.xm.ark.support.views.ticker.TickerView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.ImageLoadAdapter;
import unnamed.WebViewLauncher;

public class QzxSignInDialog extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SignInDialog";

    /**
     * Ad position id for the rewarded doubling ad; the close ad passes its position inline in
     * initCloseAdworker.
     */
    private static final String DOUBLE_POSITION = "15";
    private static final String FLOW_POSITION = "17";

    public static final String CONFIG_JSON_OBJECT = "configJsonObject";
    public static final String CONFIG_STRING = "configString";
    public static final String CONFIG = "config";

    /**
     * Stays null when the intent carries no config; setConfigStatus then finishes the activity and
     * onCreate returns before any ad worker is built.
     */
    private QzxSignInDialogBean qzxSignInDialogBean;

    private TickerView mTickerView;
    private TextView mDoubleTv;
    private Button mMoreBtn;
    private LinearLayout mAdLayout;

    private Context mContext;
    private AdWorker mAdWorker;
    private AdWorker mFlowAdworker;
    private AdWorker mCloseAdWorker;

    /**
     * Set only by the doubling ad's onAdLoaded; both doubling buttons check it before showing that
     * ad and show a no-ad toast otherwise.
     */
    private boolean hasOnAdLoaded;
    /**
     * Set when the close ad loads; the close button shows that ad only when this is true and
     * otherwise finishes right away.
     */
    private boolean mCloseAdWorkerLoadSuccess;

    /**
     * Seconds left before the bottom button may close the dialog; the timer thread lowers it and
     * onClick reads it.
     */
    private int mCloseDeleyTime = 4;
    private Timer mTimer;
    private Handler mHandle;

    private SceneAdPath mAdPath;

    /**
     * Called from onCreate on the main thread, so the Handler is bound to the main looper and the
     * posted Runnables may touch views.
     */
    private void createCountDown() {
        mTimer = new Timer();
        mHandle = new Handler();
        // With a zero delay the first tick runs at once and lowers 4 to 3, so the button reads 3s,
        // 2s and 1s and switches to its closing text at the fourth tick, about three seconds in.
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCloseDeleyTime--;
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseDeleyTime <= 0) {
                            mMoreBtn.setText("我知道了");
                            // Stops further ticks once the countdown ends, so the value stops
                            // falling at zero.
                            mTimer.cancel();
                        } else {
                            mMoreBtn.setText(mCloseDeleyTime + "s");
                        }
                    }
                });
            }
        };
        //参数为延时计时 间隔
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Every ad request goes through here so that all three ad workers report the same entry path.
     */
    private void fillCommonAdRequest(SceneAdRequest sceneAdRequest) {
        sceneAdRequest.applyPath(mAdPath);
    }

    /**
     * Must run before setConfigStatus and the ad setup, which read the bean and mAdPath it fills.
     */
    private void getConfigFile() {
        Intent intent = getIntent();

        if (intent.getSerializableExtra(CONFIG_JSON_OBJECT) != null) {
            qzxSignInDialogBean = (QzxSignInDialogBean) intent.getSerializableExtra(CONFIG_JSON_OBJECT);
        } else {
            ToastUtils2.makeText(QzxSignInDialog.this, "没有配置参数...", Toast.LENGTH_LONG).show();
        }

        // Falls back to an empty SceneAdPath, so fillCommonAdRequest never receives a null path.
        Parcelable from = intent.getParcelableExtra("start_from");
        if (from != null) {
            mAdPath = (SceneAdPath) from;
        } else {
            mAdPath = new SceneAdPath();
        }
    }

    /**
     * Chooses the layout: a nonzero three-day count shows the three-day block and its close
     * button; otherwise the thirty-day block is shown in its new-user or returning-user form.
     */
    private void setConfigStatus() {
        if (qzxSignInDialogBean == null) {
            finish();
            return;
        }
        final ImageView headImage = findViewById(R.id.sceneadsdk_headImage);
        ImageLoader.getInstance().loadImage(qzxSignInDialogBean.getHeadImage(), new ImageLoadAdapter() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (headImage != null) {
                    headImage.setImageBitmap(loadedImage);
                }
            }
        });

        String score = String.valueOf(qzxSignInDialogBean.getReward());
        // Resets the ticker without animation to zeros of the same width as the reward, so the
        // next call animates each digit; for a reward of 150 the format is %03d, giving 000, which
        // then rolls to 150.
        mTickerView.setText(String.format("%0" + score.length() + "d", 0), false);
        mTickerView.setText(score);

        if (qzxSignInDialogBean.getHasSign3DayWithDay() != 0) {
            findViewById(R.id.sceneAdSd_activity_3daySignBtn).setOnClickListener(this);
            findViewById(R.id.sceneadsdk_3daySign).setVisibility(View.VISIBLE);
            findViewById(R.id.sceneAdSdk_close).setVisibility(View.VISIBLE);
            TextView sign = findViewById(R.id.sceneadsdk_3daySign_sign);
            TextView title = findViewById(R.id.sceneadsdk_3daySign_title);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF3E13"));
            SpannableString spannableString = new SpannableString(String.format("已签到%d天",
                    qzxSignInDialogBean.getHasSign3DayWithDay()));
            // Colors the character at index 3 of the formatted text, just after the
            // three-character prefix; for a count of 3 the text is 已签到3天 and the digit 3 turns
            // red.
            spannableString.setSpan(foregroundColorSpan, 3, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置第4个字符为红色

            sign.setText(spannableString);
            title.setText(qzxSignInDialogBean.getSign3DayTitle());
            final ImageView reward = findViewById(R.id.sceneadsdk_reward_3daySignImage);

            // The bean's format string receives the day count to build the reward image URL for
            // that day.
            String signImageUrl = String.format(qzxSignInDialogBean.getSign3DayFormat(),
                    qzxSignInDialogBean.getHasSign3DayWithDay());

            ImageLoader.getInstance().loadImage(signImageUrl, new ImageLoadAdapter() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (reward != null) {
                        reward.setImageBitmap(loadedImage);
                    }
                }
            });
        } else {
            findViewById(R.id.sceneadsdk_30daySign).setVisibility(View.VISIBLE);
            if (qzxSignInDialogBean.getIsNewUser() == 1) {
                findViewById(R.id.sceneadsdk_oldUser).setVisibility(View.GONE);
                findViewById(R.id.sceneadsdk_newUser).setVisibility(View.VISIBLE);
                findViewById(R.id.sceneAdSd_activity_btn).setOnClickListener(this);
                findViewById(R.id.sceneadsdk_newUserTag1).setVisibility(View.VISIBLE);
                LinearLayout tv = findViewById(R.id.sceneAdSdk_ticker_linner_layout);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                // setMargins takes pixels, so this is a 3-pixel top margin on the ticker row in
                // the new-user layout.
                marginLayoutParams.setMargins(0, 3, 0, 0);
                tv.setLayoutParams(marginLayoutParams);

                TextView title = findViewById(R.id.sceneadsdk_newUser_rewardTitle);
                title.setText(qzxSignInDialogBean.getRewardTitle());
                final ImageView imagePath = findViewById(R.id.sceneadsdk_reward_image);
                ImageLoader.getInstance().loadImage(qzxSignInDialogBean.getRewardImageUrl(), new ImageLoadAdapter() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (imagePath != null) {
                            imagePath.setImageBitmap(loadedImage);
                        }
                    }
                });
            } else {
                TextView signInTitle = findViewById(R.id.sceneadsdk_signInTitle);
                signInTitle.setText(qzxSignInDialogBean.getSignInTitle());

                TextView tipText = findViewById(R.id.sceneadsdk_tipText);
                // Only the first run of digits in the tip text is colored; see highlightNumber.
                tipText.setText(highlightNumber(qzxSignInDialogBean.getTipText()));

                TextView redPageNumber = findViewById(R.id.sceneadsdk_redPageNumber);
                // A red-pack amount of zero hides the amount view instead of showing ￥0.
                if (qzxSignInDialogBean.getRedPackNumber() != 0) {
                    redPageNumber.setText("￥" + qzxSignInDialogBean.getRedPackNumber());
                    redPageNumber.setVisibility(View.VISIBLE);
                } else {
                    redPageNumber.setVisibility(View.GONE);
                }

            }
        }
    }

    private void initAdWorker() {
        // Skipped when the config disables doubling; the double button then stays in its layout
        // state and clicking it shows the no-ad toast.
        if (qzxSignInDialogBean.isShowDouble() && mAdWorker == null) {
            SceneAdRequest sceneAdRequest = new SceneAdRequest(DOUBLE_POSITION);
            fillCommonAdRequest(sceneAdRequest);
            mAdWorker = new AdWorker(this, sceneAdRequest, null, new EmptyAdListener() {
                @Override
                public void onAdLoaded() {
                    hasOnAdLoaded = true;
                    // Reveals both doubling buttons once the rewarded ad can be shown.
                    setDoubleBtn(1);
                    Log.i(TAG, "onAdLoaded");
                }

                @Override
                public void onVideoFinish() {

                }

                @Override
                public void onAdShowed() {
                    Log.i(TAG, "onAdShowed");
                }

                @Override
                public void onAdShowFailed() {
                    Log.i(TAG, "onAdShowFailed");
                }

                @Override
                public void onRewardFinish() {
                    Log.i(TAG, "onRewardFinish");
                    // Hides the doubling buttons so the reward cannot be doubled twice, shows a
                    // loading dialog and asks the controller to double; handleEvent hides the
                    // dialog when the result arrives.
                    setDoubleBtn(0);
                    ((BaseActivity) mContext).showDialog();
                    SignInDialogController.getIns(mContext).postDouble();
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    Log.i(TAG, "onAdFailed " + errorMessage);
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "onAdClicked");
                }
            });
            mAdWorker.load();
        }
    }

    /**
     * The feed ad fills the xmSceneAdContainer view and shows itself as soon as it loads; any
     * failure, show failure or close hides the whole ad row.
     */
    private void initflowAdworker() {
        if (mFlowAdworker == null) {
            AdWorkerParams params = new AdWorkerParams();
            ViewGroup bannerContainer = findViewById(R.id.xmSceneAdContainer);
            params.setBannerContainer(bannerContainer);
            SceneAdRequest sceneAdRequest = new SceneAdRequest(FLOW_POSITION);
            fillCommonAdRequest(sceneAdRequest);
            mFlowAdworker = new AdWorker(this, sceneAdRequest, params, new EmptyAdListener() {
                @Override
                public void onAdLoaded() {
                    if (mFlowAdworker != null) {
                        mFlowAdworker.showWithActivity(QzxSignInDialog.this);
                        Log.i(TAG, "onAdLoaded");
                    }
                }

                @Override
                public void onVideoFinish() {

                }

                @Override
                public void onAdShowed() {
                    Log.i(TAG, "onAdShowed");
                }

                @Override
                public void onAdShowFailed() {
                    Log.i(TAG, "onAdShowFailed");
                    setShowAd(0);
                }

                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdFailed(String errorMessage) {
                    Log.i(TAG, "onAdFailed " + errorMessage);
                    setShowAd(0);
                }

                @Override
                public void onAdClicked() {
                    // Ad clicks are reported through the same coin-dialog statistic as button
                    // clicks.
                    selfClickStatistics("点击广告");
                    Log.i(TAG, "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "onAdClosed");
                    setShowAd(0);
                }

            });
            mFlowAdworker.load();
        }
    }

    /**
     * Only the load result is recorded here; showing waits for the close button, and both closing
     * and failing to show end the activity.
     */
    private void initCloseAdworker() {
        if (mCloseAdWorker == null) {
            SceneAdRequest adRequest = new SceneAdRequest("14");
            fillCommonAdRequest(adRequest);

            mCloseAdWorker = new AdWorker(this, adRequest, null, new EmptyAdListener() {
                @Override
                public void onAdLoaded() {
                    mCloseAdWorkerLoadSuccess = true;
                }

                @Override
                public void onAdClosed() {
                    finish();
                }

                @Override
                public void onAdShowFailed() {
                    finish();
                }

            });
        }
        // load runs on every call, even when the worker already exists; onCreate makes the only
        // call.
        mCloseAdWorker.load();

    }

    /**
     * Runs on the main thread because it changes views. A what value of 1 shows the doubled reward
     * (a toast in the three-day layout, the ticker and button text otherwise); 2 shows a failure
     * toast only in the three-day layout. In the three-day layout both values hide the three-day
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(SignInDataEvent signInDataEvent) {
        if (signInDataEvent == null) {
            return;
        }
        switch (signInDataEvent.getWhat()) {
            case 1:
                ((BaseActivity) mContext).hideDialog();
                if (qzxSignInDialogBean.getHasSign3DayWithDay() != 0) {
                    // The doubled amount is the bean reward times two, e.g. 150 gives 300,
                    // followed by the configured reward unit.
                    ToastUtils2.makeText(mContext, String.format("恭喜您获得%d%s", qzxSignInDialogBean.getReward() * 2,
                            RewardUnitUtils.getRewardUnit()), Toast.LENGTH_LONG).show();
                    findViewById(R.id.sceneAdSd_activity_3daySignBtn).setVisibility(View.GONE);
                } else {
                    mTickerView.setText(String.valueOf(qzxSignInDialogBean.getReward() * 2));
                    mMoreBtn.setText("更多赚钱任务");
                }
                break;
            case 2:
                ((BaseActivity) mContext).hideDialog();
                if (qzxSignInDialogBean.getHasSign3DayWithDay() != 0) {
                    ToastUtils2.makeText(mContext, "翻倍失败", Toast.LENGTH_LONG).show();
                    findViewById(R.id.sceneAdSd_activity_3daySignBtn).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The back key is consumed so the dialog can only close through its own buttons or the close
     * ad.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Zero animation resources remove the exit transition so the dialog vanishes without sliding.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qzx_sign_in_dialog);
        // EventBus registration comes before the config check so the unregister in onDestroy
        // always has a matching register, even when the dialog finishes early.
        hasOnAdLoaded = false;

        mContext = this;
        mTickerView = findViewById(R.id.sceneAdSdk_ticker_view);

        Typeface font = Typeface.createFromAsset(getAssets(), "font/DIN Alternate Bold.ttf");
        mTickerView.setTypeface(font);
        mDoubleTv = findViewById(R.id.sceneAdSd_double_btn);
        mDoubleTv.setOnClickListener(this);
        findViewById(R.id.sceneAdSdk_close).setOnClickListener(this);
        mMoreBtn = findViewById(R.id.sceneAdSd_more_btn);
        mMoreBtn.setOnClickListener(this);

        mAdLayout = findViewById(R.id.sceneAdSdk_ad_linner_layout);

        TextView unit1 = findViewById(R.id.general_winning_unit1);
        RewardUnitUtils.setRewardUnit(unit1);
        EventBus.getDefault().register(this);
        getConfigFile();
        setConfigStatus();
        // 没有配置时页面已关闭
        if (qzxSignInDialogBean == null) {
            return;
        }

        // Ad workers read the bean, so they are created only after the null check above.
        initAdWorker();
        initflowAdworker();
        initCloseAdworker();

        highlightNumber("");

        createCountDown();
        // Reports the dialog being shown; qzxClick skips the report for the returning-user layout.
        qzxClick("pop_show", "我知道了");
    }

    @Override
    protected void onDestroy() {
        // Each ad worker and the timer are released only if created, since an early finish leaves
        // them null.
        super.onDestroy();
        if (mAdWorker != null) {
            mAdWorker.destroyAsync();
        }
        if (mFlowAdworker != null) {
            mFlowAdworker.destroyAsync();
        }
        if (mCloseAdWorker != null) {
            mCloseAdWorker.destroyAsync();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Before the countdown reaches zero this click does nothing, so the dialog stays open.
        if (view.getId() == R.id.sceneAdSd_more_btn) {
            if (mCloseDeleyTime <= 0) {
                qzxClick("pop_click", "我知道了");
                finish();
                selfClickStatistics("点X关闭");
            }
        } else if (view.getId() == R.id.sceneAdSd_double_btn) {

            selfClickStatistics("点击翻倍");
            StatReporter.getInstance(this).reportSaClick(qzxSignInDialogBean.getFromTitle(), "奖励弹窗-金币翻倍", "");
            if (hasOnAdLoaded && mAdWorker != null) {
                mAdWorker.showWithActivity(this);
            } else {
                ToastUtils2.showLongToast(this, getString(R.string.sceneadsdk_winning_dialog_no_ad_tip));
            }
        } else if (view.getId() == R.id.sceneAdSd_activity_btn) {
            // Wraps the bean's jump URL as the htmlUrl parameter of a web-page protocol and hands
            // it to WebViewLauncher; any JSON or launch exception is swallowed, and the click is
            // still reported and the dialog still closes.
            try {
                String jumpUrl = qzxSignInDialogBean.getJumpUrl();
                JSONObject strData = new JSONObject();
                strData.put("jumpProtocolStr", "vipgift://com.xmiles.vipgift/web/" +
                        "CommonWebViewActivity?showTitle=true&withHead=true&usePost=false&htmlUrl=" + jumpUrl);
                JSONObject protocolJson = new JSONObject();
                protocolJson.put("type", "ownerJumpProtocol");
                protocolJson.put("param", strData);
                WebViewLauncher.launch(mContext, protocolJson.toString());
            } catch (Exception e) {
            }
            qzxClick("pop_click", "我知道了");
            finish();

        } else if (view.getId() == R.id.sceneAdSd_activity_3daySignBtn) {
            if (hasOnAdLoaded && mAdWorker != null) {
                mAdWorker.showWithActivity(this);
            } else {
                ToastUtils2.showLongToast(this, getString(R.string.sceneadsdk_winning_dialog_no_ad_tip));
            }
            qzxClick("pop_click", "立即翻被");
        } else if (view.getId() == R.id.sceneAdSdk_close) {
            qzxClick("pop_click", "关闭X按钮");
            // When the close ad loaded, finishing is left to its onAdClosed or onAdShowFailed
            // callbacks.
            if (mCloseAdWorkerLoadSuccess && mCloseAdWorker != null) {
                mCloseAdWorker.showWithActivity(this);
            } else {
                finish();
            }
        }
        // Runs for every click so the annotated handler reports each view click to the auto-track
        // helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Colors only the first run of digits, e.g. 再签3天可得30元 highlights 3 but not 30. indexOf finds
     * the same start as the match because any earlier copy of the digits would itself have been
     * the first match. Null or empty text yields an empty SpannableString.
     */
    public SpannableString highlightNumber(String text) {
        if (text == null || text.isEmpty()) {
            return new SpannableString("");  // 返回空的 SpannableString
        }
        Pattern pattern = Pattern.compile("\\d+"); // 正则表达式匹配数字串
        Matcher matcher = pattern.matcher(text);
        SpannableString spannableString = new SpannableString(text);
        if (matcher.find()) {
            String numberStr = matcher.group();
            int start = text.indexOf(numberStr);
            int end = start + numberStr.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF4D35"));
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 设置颜色
        }
        return spannableString;
    }

    /**
     * 0 hides and 1 shows both the double button and the three-day sign button together.
     */
    private void setDoubleBtn(int type) {
        mDoubleTv.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        mDoubleTv.setText("立即翻倍");
        findViewById(R.id.sceneAdSd_activity_3daySignBtn).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Posts to the UI thread so ad callbacks can call it from any thread.
     */
    private void setShowAd(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
            }
        });

    }

    /**
     * Sends pop-up events only for the three-day and new-user layouts; the pop title follows the
     * layout and the button element is added only to pop_click events. Exceptions while building
     * or sending are swallowed.
     */
    private void qzxClick(String type, String buttonElement) {
        try {
            if (buttonElement == null || buttonElement.isEmpty()) {
                buttonElement = "我知道了";
            }
            if (qzxSignInDialogBean.getHasSign3DayWithDay() == 0 && qzxSignInDialogBean.getIsNewUser() != 1) {
                return;
            }
            JSONObject json = new JSONObject();
            if (qzxSignInDialogBean.getHasSign3DayWithDay() != 0) {
                json.put("pop_title", "现金签到页—3天签到成功弹窗");
            } else if (qzxSignInDialogBean.getIsNewUser() == 1) {
                json.put("pop_title", "新人弹窗(+3000金豆)");
            }
            if (type.equals("pop_click")) {
                json.put("pop_button_element", buttonElement);
            }

            QzxSignInDialogController.getIns(mContext).requestQzxStatistics(type, json);
        } catch (Exception e) {
        }
    }

    /**
     * Builds one coin_dialog_event with the event name, the reward count and the bean's source and
     * page titles.
     */
    private void selfClickStatistics(String eventName) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("cd_event", eventName);
        properties.put("coin_count", String.valueOf(qzxSignInDialogBean.getReward()));
        properties.put("coin_from", qzxSignInDialogBean.getCoinFrom());
        properties.put("coin_page", qzxSignInDialogBean.getFromTitle());
        StatReporter.getInstance(this).reportMapEvent("coin_dialog_event", properties);
    }

}
