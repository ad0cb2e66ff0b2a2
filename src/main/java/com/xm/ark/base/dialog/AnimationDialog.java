/*
 * Base dialog that plays an enter animation on its content frame when shown and sends every
 * dismiss through an exit animation, closing the window when that animation ends. Subclasses
 * supply the layout and an init step, which onCreate calls after making the window full screen and
 * wiring outside taps to cancel. Cancel leads to dismiss, so it animates too. The two flags decide
 * whether a tap on the bare content frame cancels.
 */
package com.xm.ark.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.base.R;

import unnamed.AnimationFactory;

/**
 * 带进出动画的 dialog 基类
 * 
 */
public abstract class AnimationDialog extends AppCompatDialog {
    protected ViewGroup mDialogView;
    protected boolean mOnCancelable = true;
    protected boolean mCanceledOnTouchOutside = true;
    @Nullable
    private AnimationSet mAnimIn;
    @Nullable
    private AnimationSet mAnimOut;

    public AnimationDialog(@NonNull Context context) {
        this(context, R.style.common_animation_dialog);
    }

    /**
     * The animation getters run inside this constructor, so a subclass override runs before the
     * subclass's own fields are initialized.
     */
    public AnimationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAnimIn = getInAnimation();
        mAnimOut = getOutAnimation();
        initAnimListener();
    }

    private void initAnimListener() {
        if (mAnimOut != null) {
            mAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // mDialogView is set by this point because the exit animation only starts when
                    // it is non-null. Posting moves the real dismiss to a later pass of the view's
                    // queue instead of running it inside the animation callback.
                    mDialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            callDismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    abstract protected int getLayoutResource();

    abstract protected void init();

    /**
     * The only path to the base dismiss, since dismiss itself is overridden to animate.
     */
    protected void callDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        dismissWithAnimation();
    }

    public void dismissNoAnimation(){
        callDismiss();
    }

    protected @Nullable AnimationSet getInAnimation() {
        return AnimationFactory.createInAnimation(getContext());
    }

    protected @Nullable AnimationSet getOutAnimation(){
        return AnimationFactory.createOutAnimation(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is set first so the decor view and its content frame exist before they are
        // looked up below.
        setContentView(getLayoutResource());
        if (getWindow() != null) {
            if (Build.VERSION.SDK_INT >= 19) {  // 为了适配4.4
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // -1 is MATCH_PARENT in both directions, so the window fills the screen.
            getWindow().setLayout(-1, -1);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialogView = getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            mDialogView.setPadding(0, 0, 0, 0);
            // 子 view 自行消费点击，不触发外部点击取消
            for (int i = 0; i < mDialogView.getChildCount(); i++) {
                mDialogView.getChildAt(i).setClickable(true);
            }

            // Only taps on the content frame itself reach this listener. Cancel needs both flags
            // true and the dialog showing.
            mDialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (mOnCancelable && mCanceledOnTouchOutside && isShowing()) {
                        cancel();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        super.onCreate(savedInstanceState);
        // Reapplied after super.onCreate so the base dialog and mCanceledOnTouchOutside agree.
        setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // Cancel, from a back press or an outside tap, goes to the overridden dismiss, so it also
        // plays the exit animation.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        // init runs last, after the view, window and listeners are in place.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startWithAnimation();
    }

    /**
     * Nothing animates if onCreate found no window or no enter animation was created.
     */
    private void startWithAnimation() {
        if (mDialogView != null && mAnimIn != null) {
           mDialogView.startAnimation(mAnimIn);
        }
    }

    /**
     * Without a view or an exit animation the dialog closes at once; otherwise it closes from the
     * animation end listener.
     */
    private void dismissWithAnimation() {
        if (mDialogView != null && mAnimOut != null) {
           mDialogView.startAnimation(mAnimOut);
        } else {
            callDismiss();
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mOnCancelable = cancelable;
        // Turning off cancel also clears the outside-tap flag read by the click listener. Turning
        // cancel back on leaves that flag unchanged.
        if (!cancelable){
            mCanceledOnTouchOutside = false;
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        mCanceledOnTouchOutside = cancel;
    }

}
