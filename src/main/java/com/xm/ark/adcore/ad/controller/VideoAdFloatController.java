package com.xm.ark.adcore.ad.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.xm.ark.adcore.utils.graphics.PxUtils;

import unnamed.AsyncRunner;

/**
 * 视频广告播放时，在当前页面顶部浮出的提示文案
 */
public class VideoAdFloatController {

    private static volatile VideoAdFloatController sInstance;

    private final Context context;

    private TextView tipView;

    private VideoAdFloatController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VideoAdFloatController getIns(Context context) {
        if (sInstance == null) {
            synchronized (VideoAdFloatController.class) {
                if (sInstance == null) {
                    sInstance = new VideoAdFloatController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 在当前最上层页面展示提示，文案为空时不展示
     */
    public void showTip(final String tips) {
        // Null or empty text shows nothing and leaves any current tip in place.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        // All view work runs on the UI thread. tipView is read and written only there, through
        // showTip and hideTip.
        AsyncRunner.runInUiThread(() -> {
            Activity activity = ActivityUtils.getTopActivity();
            // Skipped when there is no top activity or when it is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // At most one tip exists at a time. The previous tip is removed first, even if it sits
            // on another activity.
            removeTipView();
            TextView view = new TextView(activity);
            view.setText(tips);
            view.setTextColor(Color.WHITE);
            view.setTextSize(13);
            // Alpha 0x99 is 153 of 255, giving black at about 60% opacity.
            view.setBackgroundColor(0x99000000);
            int padding = PxUtils.dip2px(8);
            view.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = PxUtils.dip2px(40);
            // The tip is added to the decor view so it floats over the page content without
            // changing the page's own layout.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(view, params);
            tipView = view;
        });
    }

    public void hideTip() {
        AsyncRunner.runInUiThread(this::removeTipView);
    }

    /**
     * The field is cleared first, so a second call does nothing. The view is detached from
     * whatever parent it has and then hidden.
     */
    private void removeTipView() {
        TextView view = tipView;
        tipView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
