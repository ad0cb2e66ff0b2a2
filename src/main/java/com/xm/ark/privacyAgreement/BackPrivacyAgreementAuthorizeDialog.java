/*
 * Shows a privacy prompt that cannot be cancelled, and its two buttons lead to different paths.
 * Both callbacks are stored by show before the dialog appears. Agree does not finish here: it
 * opens PrivacyAgreementAgainDialog with page type 6, and only that dialog's agree dismisses this
 * one and runs mRunnable, while its reject runs mRejectRunnable. Disagree dismisses this dialog at
 * once and also runs mRunnable. Clicks and the pop-up are reported to PrivacyTracker under page
 * type 5.
 */
package com.xm.ark.privacyAgreement;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.R;
import com.xm.ark.base.dialog.AnimationDialog;

public class BackPrivacyAgreementAuthorizeDialog extends AnimationDialog {

    /**
     * Runs after the follow-up dialog's agree, or directly on this dialog's disagree. It may be
     * null.
     */
    private Runnable mRunnable;
    /**
     * Runs only when the follow-up dialog's disagree is chosen. This dialog is not dismissed on
     * that path.
     */
    private Runnable mRejectRunnable;

    public BackPrivacyAgreementAuthorizeDialog(@NonNull Context context) {
        super(context);
    }

    public static void show(Activity activity, Runnable runnable, Runnable rejectRunnable) {
        new BackPrivacyAgreementAuthorizeDialog(activity).show(runnable, rejectRunnable);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_back_privacy_agreement_authorize_layout;
    }

    @Override
    protected void init() {
        // The back key and outside taps cannot close it, so one of the two buttons must decide.
        setCancelable(false);
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PrivacyTracker.trackButtonClick(5, 1);
                // Page type 6 is not 2, so the follow-up dialog's disagree always ends by
                // finishing all activities after mRejectRunnable runs.
                new PrivacyAgreementAgainDialog(view.getContext(), 6).show(new Runnable() {
                    @Override
                    public void run() {
                        dismissNoAnimation();
                        if (mRunnable != null) {
                            mRunnable.run();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (mRejectRunnable != null) {
                            mRejectRunnable.run();
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PrivacyTracker.trackButtonClick(5, 2);
                dismissNoAnimation();
                if (mRunnable != null) {
                    mRunnable.run();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Callbacks are stored first because the click listeners read the fields only when clicked. If
     * either is null, that path skips it.
     */
    public void show(Runnable runnable, Runnable rejectRunnable) {
        mRunnable = runnable;
        mRejectRunnable = rejectRunnable;
        show();
        PrivacyTracker.trackPopShown(5);
    }
}
