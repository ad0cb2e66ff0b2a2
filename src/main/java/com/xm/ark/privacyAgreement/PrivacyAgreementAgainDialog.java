/*
 * Second-chance privacy prompt. It restates that the agreements must be accepted to enter the app,
 * links to the user agreement and the privacy policy, and offers agree, disagree and close. The
 * style flag from PrivacyAgreementManager picks both the layout and the matching text setup: blue
 * writes into tv_desc and green into tv_detail. The caller's page type tags every tracking call.
 * When the page type is 2 and the SDK params hold a non-empty privacy category, disagree becomes a
 * browse-only dismissal instead of finishing all activities. Callers pass the agree and reject
 * callbacks through show.
 */
package com.xm.ark.privacyAgreement;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.R;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.dialog.AnimationDialog;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;

public class PrivacyAgreementAgainDialog extends AnimationDialog {

    /**
     * Runs after agree, once dismissal has been requested. It may be null.
     */
    private Runnable mRunnable;
    /**
     * Runs on disagree, before the dialog closes or the activities finish. It may be null.
     */
    private Runnable mRejectRunnable;
    /**
     * Page type from the caller, for example 2 from PrivacyAgreementDialog and 6 from
     * BackPrivacyAgreementAuthorizeDialog. It serves as the tracking page id and feeds the
     * browse-only check.
     */
    private int mPageType;

    public PrivacyAgreementAgainDialog(@NonNull Context context, int cancelAuthPageType) {
        super(context);
        this.mPageType = cancelAuthPageType;
    }

    /**
     * Fills tv_desc with the notice text. The two bracketed titles become links colored #0090FF
     * that open the agreement page or the policy page through ISupportService.
     */
    private void initBlueStyle() {
        TextView tvDesc = findViewById(R.id.tv_desc);

        // The plain lead-in needs no view, so SpanUtils gets null; only the link segments are
        // built against tvDesc.
        SpannableStringBuilder spannableStringBuilder = SpanUtils.with(null).append("根据国家规定，需同意协议内容方可进入应用，您可以通过阅读完整版")
                .create();
        spannableStringBuilder.append(
                SpanUtils.with(tvDesc).append("《用户协议》")
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(@NonNull View widget) {
                                // Detail index 1 marks the user agreement link and 2 the privacy
                                // policy link.
                                PrivacyTracker.trackDetailClick(mPageType, 1);
                                ServiceRegistry.getService(ISupportService.class).launchAgreementPage(getContext());
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#0090FF"));
                            }
                        }).create()
        )
                .append("和")
                .append(
                        SpanUtils.with(tvDesc).append("《隐私政策》")
                                .setClickSpan(new ClickableSpan() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(@NonNull View widget) {
                                        PrivacyTracker.trackDetailClick(mPageType, 2);
                                        ServiceRegistry.getService(ISupportService.class).launchPolicyPage(getContext());
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#0090FF"));
                                    }
                                }).create()
                )
                .append("了解详细信息。\n如您同意，请点击“同意”开始接受我们的服务。");

        tvDesc.setText(spannableStringBuilder);
    }

    /**
     * Produces the same text and links as the blue style, but writes into tv_detail and colors the
     * links #17CD7C. It must stay in step with the green layout chosen in getLayoutResource.
     */
    private void initGreenStyle() {
        TextView tvDetail = findViewById(R.id.tv_detail);

        SpannableStringBuilder spannableStringBuilder = SpanUtils.with(null).append("根据国家规定，需同意协议内容方可进入应用，您可以通过阅读完整版")
                .create();
        spannableStringBuilder.append(
                SpanUtils.with(tvDetail).append("《用户协议》")
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(@NonNull View widget) {
                                PrivacyTracker.trackDetailClick(mPageType, 1);
                                ServiceRegistry.getService(ISupportService.class).launchAgreementPage(getContext());
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#17CD7C"));
                            }
                        }).create()
        )
                .append("和")
                .append(
                        SpanUtils.with(tvDetail).append("《隐私政策》")
                                .setClickSpan(new ClickableSpan() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(@NonNull View widget) {
                                        PrivacyTracker.trackDetailClick(mPageType, 2);
                                        ServiceRegistry.getService(ISupportService.class).launchPolicyPage(getContext());
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#17CD7C"));
                                    }
                                }).create()
                )
                .append("了解详细信息。\n如您同意，请点击“同意”开始接受我们的服务。");

        tvDetail.setText(spannableStringBuilder);
    }


    @Override
    protected int getLayoutResource() {
        // Style 0 picks the blue layout and any other value picks the green one. init checks the
        // same flag, so the inflated layout matches the views init fills, as long as the flag does
        // not change between the two calls.
        if (PrivacyAgreementManager.getInstance().getDialogStyle() == 0) {
            return R.layout.dialog_privacy_agreement_again_layout;
        } else {
            return R.layout.dialog_privacy_agreement_v_change_green_layout;
        }
    }

    @Override
    protected void init() {
        // The dialog is not cancelable, so only its three buttons close it.
        setCancelable(false);
        if (PrivacyAgreementManager.getInstance().getDialogStyle() == 0) {
            initBlueStyle();
        } else {
            initGreenStyle();
        }
        TextView disAgreeTv = findViewById(R.id.disagree);
        // For example, page type 2 with a privacy category set shows the browse-only label. Page
        // type 6, or an empty category, shows the exit label.
        if (mPageType == 2 && !TextUtils.isEmpty(SceneAdSdk.getSceneAdParams().getPrivacyCategory())) {
            disAgreeTv.setText("仅浏览");
        } else {
            disAgreeTv.setText("不同意，退出App");
        }

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Button index 1 is agree, 2 is disagree and 3 is close, all under the caller's
                // page type.
                PrivacyTracker.trackButtonClick(mPageType, 1);
                // Dismissal is requested before mRunnable, so the agree callback runs after this
                // dialog has been told to close.
                dismissNoAnimation();
                if (mRunnable != null) {
                    mRunnable.run();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PrivacyTracker.trackButtonClick(mPageType, 2);
                // The reject callback runs before either exit path, so it still runs when the app
                // is about to finish all activities.
                if (mRejectRunnable != null) {
                    mRejectRunnable.run();
                }

                // Uses the same test as the label. Browse-only closes just this dialog; otherwise
                // every activity is finished through ActivityUtils.
                if (mPageType == 2 && !TextUtils.isEmpty(SceneAdSdk.getSceneAdParams().getPrivacyCategory())) {
                    dismiss();
                } else {
                    ActivityUtils.finishAllActivities();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Close only dismisses. Neither callback runs, so the caller's own dialog stays as
                // it was.
                PrivacyTracker.trackButtonClick(mPageType, 3);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Stores the callbacks, shows the dialog, then records the pop-up under the page type. The
     * listeners read the fields only at click time.
     */
    public void show(Runnable runnable, Runnable runnable1) {
        mRunnable = runnable;
        mRejectRunnable = runnable1;
        show();
        PrivacyTracker.trackPopShown(mPageType);
    }


}
