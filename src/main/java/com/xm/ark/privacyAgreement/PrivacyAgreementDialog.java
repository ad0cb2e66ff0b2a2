/*
 * First privacy prompt. It builds a notice from the app name, an optional operating-company
 * sentence and an optional stored privacy category, then links to the user agreement and the
 * privacy policy. Agree dismisses it and hands off to agreeCallback, which runs mRunnable at once
 * or one second later depending on the channel. Disagree does not close it; instead it opens
 * PrivacyAgreementAgainDialog with page type 2, whose agree and reject decide the outcome. Clicks
 * go to PrivacyTracker under page 1 and to IpReporter as IPClick events 1 to 4, and IPStart is
 * sent on show.
 */
package com.xm.ark.privacyAgreement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.R;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.utils.common.SharedStorage;
import com.xm.ark.base.dialog.AnimationDialog;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;

import java.util.List;

import unnamed.AsyncRunner;
import unnamed.IpReporter;

public class PrivacyAgreementDialog extends AnimationDialog {

    /**
     * Runs after agreement, possibly delayed. It may be null.
     */
    private Runnable mRunnable;
    /**
     * Runs only when the user also rejects the follow-up dialog. It may be null.
     */
    private Runnable mRejectRunnable;

    public PrivacyAgreementDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Chooses immediate or delayed delivery of mRunnable. Channel 64 per ChannelChecker, or a
     * default channel found in getPrivacyDelayCallbackChannels, means a 1000 ms delay. For
     * example, with list [a, b], channel b is delayed, while a null list or channel c runs it now.
     */
    private void agreeCallback() {
        if (ChannelChecker.isChannel64()) {
            delayCallback();
            return;
        }
        List<String> delayCallbackChannels = SceneAdSdk.getSceneAdParams().getPrivacyDelayCallbackChannels();
        String currentChannel = SceneAdSdk.getDefaultChannel();
        if (delayCallbackChannels != null) {
            for (String channel : delayCallbackChannels) {
                // The first match schedules the delayed run and returns, skipping the immediate
                // run below.
                if (channel.equals(currentChannel)) {
                    delayCallback();
                    return;
                }
            }
        }
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    /**
     * mRunnable is read when the AsyncRunner timer fires, not when it is scheduled.
     */
    private void delayCallback() {
        AsyncRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRunnable != null) {
                    mRunnable.run();
                }
            }
        }, 1000L);
    }


    /**
     * Builds the detail text shared by both styles. The color parameter is the hex string applied
     * to both link spans.
     */
    private CharSequence getCommonDetailContent(TextView tvDetail, String color) {
        String name = DeviceUtils.getAppName(getContext(), getContext().getPackageName());
        // Here the privacy category comes from local storage, while PrivacyAgreementAgainDialog
        // checks the SDK params value for its browse-only case.
        String privacyCategory = SharedStorage.getStorage("scenesdkother").decodeString("PRIVACY_CATEGORY_CONFIG", null);
        SpannableStringBuilder spannableStringBuilder = SpanUtils.with(null).append("欢迎来到" + name + "！\n为了更好地保护您的权益，在此为您介绍在服务的过程中我们将如何规范安全地收集、存储、保护、使用及对外提供您的信息，请您充分了解：\n")
                .create();
        // The company sentence is added only when a company name is set. It has no trailing
        // newline, so the next part follows on the same line.
        if (!TextUtils.isEmpty(SceneAdSdk.getSceneAdParams().getCompanyName())) {
            spannableStringBuilder.append(String.format("%s是由%s开发、管理、运营的平台。", name, SceneAdSdk.getSceneAdParams().getCompanyName()));
        }
        // The category text, when present, is followed by its own line break.
        if (!TextUtils.isEmpty(privacyCategory)) {
            spannableStringBuilder.append(privacyCategory).append("\n");
        }
        spannableStringBuilder.append("请您在使用我们的服务前仔细阅读");
        spannableStringBuilder.append(
                SpanUtils.with(tvDetail).append("《用户协议》")
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(@NonNull View widget) {
                                // Page 1 with detail 1 is the user agreement link; detail 2 below
                                // is the privacy policy link.
                                PrivacyTracker.trackDetailClick(1, 1);
                                ServiceRegistry.getService(ISupportService.class).launchAgreementPage(getContext());
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor(color));
                            }
                        }).create()
        )
                .append("及")
                .append(
                        SpanUtils.with(tvDetail).append("《隐私政策》")
                                .setClickSpan(new ClickableSpan() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(@NonNull View widget) {
                                        PrivacyTracker.trackDetailClick(1, 2);
                                        ServiceRegistry.getService(ISupportService.class).launchPolicyPage(getContext());
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor(color));
                                    }
                                }).create()
                )
                .append("。请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意。\n");
        spannableStringBuilder.append("※相应设备权限并不会默认开启，当涉及重要或敏感的设备权限时，我们会在您使用到相应业务功能时，另行弹窗再次征得您的同意后开启；权限开启后，您还可以随时通过设备设置关闭权限；你不同意开启权限，将不会影响其他非相关业务功能的正常使用。针对个人敏感信息，我们会单独征得您的同意后进行处理。");
        return spannableStringBuilder;
    }


    /**
     * Blue layout: sets the title, the detail text with #0090FF links, and the agree prompt in
     * tv_desc.
     */
    private void initBlueStyle() {
        TextView tvDesc = findViewById(R.id.tv_desc);
        DeviceUtils.getAppName(getContext(), getContext().getPackageName());
        TextView title = findViewById(R.id.tv_title);
        title.setText("隐私保护提示");
        TextView tvDetail = findViewById(R.id.tv_detail);

        tvDetail.setText(getCommonDetailContent(tvDetail, "#0090FF"));
        tvDesc.setText("如您同意，请点击“同意”开始接受我们的服务。");
    }

    /**
     * Green layout: sets only the title and the detail text with #17CD7C links. No tv_desc text is
     * set here.
     */
    private void initGreenStyle() {
        DeviceUtils.getAppName(getContext(), getContext().getPackageName());
        TextView title = findViewById(R.id.tv_title);
        title.setText("隐私保护提示");
        TextView tvDetail = findViewById(R.id.tv_detail);

        tvDetail.setText(getCommonDetailContent(tvDetail, "#17CD7C"));
    }

    @Override
    protected int getLayoutResource() {
        // Style 0 selects the blue layout, and init repeats the same check to fill the matching
        // views.
        if (PrivacyAgreementManager.getInstance().getDialogStyle() == 0) {
            return R.layout.dialog_privacy_agreement_layout;
        } else {
            return R.layout.dialog_privacy_agreement_green_layout;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {
        // The dialog cannot be cancelled, so the outcome comes only from the buttons.
        setCancelable(false);
        if (PrivacyAgreementManager.getInstance().getDialogStyle() == 0) {
            initBlueStyle();
        } else {
            initGreenStyle();
        }

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PrivacyTracker.trackButtonClick(1, 1);
                // IPClick label 1 marks this dialog's agree and 2 its disagree; 3 and 4 mark the
                // follow-up's agree and reject. Each event carries the virtual id.
                IpReporter.getInstance().trackEvent("IPClick", "1", PrivacyAgreementManager.getInstance().getVirtualId());
                // Dismissed before agreeCallback, so even with the 1000 ms delay the dialog is
                // already closing when mRunnable runs.
                dismissNoAnimation();
                agreeCallback();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PrivacyTracker.trackButtonClick(1, 2);
                IpReporter.getInstance().trackEvent("IPClick", "2", PrivacyAgreementManager.getInstance().getVirtualId());
                // This dialog stays open under the follow-up. Page type 2 lets a set privacy
                // category turn the follow-up's disagree into browse-only.
                new PrivacyAgreementAgainDialog(view.getContext(), 2).show(new Runnable() {
                    @Override
                    public void run() {
                        IpReporter.getInstance().trackEvent("IPClick", "3", PrivacyAgreementManager.getInstance().getVirtualId());
                        // The follow-up's agree closes this dialog and goes through the same
                        // channel-dependent delivery as a direct agree.
                        dismissNoAnimation();
                        agreeCallback();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        IpReporter.getInstance().trackEvent("IPClick", "4", PrivacyAgreementManager.getInstance().getVirtualId());
                        // After mRejectRunnable, this dialog is dismissed. The follow-up then
                        // either dismisses itself or finishes all activities.
                        if (mRejectRunnable != null) {
                            mRejectRunnable.run();
                        }
                        dismiss();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Stores the callbacks before showing, records page 1 as shown, and sends IPStart with no
     * label.
     */
    public void show(Runnable runnable, Runnable rejectRunnable) {
        mRunnable = runnable;
        mRejectRunnable = rejectRunnable;
        show();
        PrivacyTracker.trackPopShown(1);
        IpReporter.getInstance().trackEvent("IPStart", null, PrivacyAgreementManager.getInstance().getVirtualId());
    }
}
