/*
 * A non-cancelable dialog announcing a privacy-policy update. init fills the title, an optional
 * HTML detail text, and a "协议链接：" line that ends in a tappable 《隐私政策》 link. The link records a
 * tracking event and opens the policy page through ISupportService. show() reports the pop-up
 * impression after displaying, and the close icon dismisses the dialog.
 */
package com.xm.ark.privacyAgreement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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
import com.xm.ark.base.dialog.AnimationDialog;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.ServiceRegistry;

public class PrivacyAgreementVChangeDialog extends AnimationDialog {

    private String content;

    public PrivacyAgreementVChangeDialog(@NonNull Context context, String content) {
        super(context);
        this.content = content;
    }

    /**
     * Builds a fresh dialog on every call, and enterMsg becomes the HTML shown in tv_detail.
     */
    public static void show(Activity activity, String enterMsg) {
        new PrivacyAgreementVChangeDialog(activity, enterMsg).show();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_privacy_agreement_v_change_layout;
    }

    @Override
    protected void init() {
        // Back presses and outside taps do not close it, so the close icon is the way out.
        setCancelable(false);

        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("隐私政策更新");
        // With null or empty content, tv_detail keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            TextView tvDetail = (TextView) findViewById(R.id.tv_detail);
            tvDetail.setText(Html.fromHtml(content));
        }

        // The prefix carries no click span, so its builder needs no bound view.
        SpannableStringBuilder linkBuilder = SpanUtils.with(null)
                .append("协议链接：")
                .create();

        linkBuilder.append(SpanUtils.with(tvDesc)
                .append("《隐私政策》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        // These arguments equal PrivacyTracker.PageType.PAGE_TYPE_THREE and
                        // DetailType.DETAIL_TWO.
                        PrivacyTracker.trackDetailClick(3, 2);
                        ServiceRegistry.getService(ISupportService.class).launchPolicyPage(getContext());
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // super applies the default link style (link color and underline); the
                        // color is then overridden and the underline stays.
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#0090FF"));
                    }
                })
                .create());

        tvDesc.setText(linkBuilder);

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void show() {
        super.show();
        // The impression is reported only after super.show(); page type 3 matches the detail click
        // above.
        PrivacyTracker.trackPopShown(3);

    }

}
