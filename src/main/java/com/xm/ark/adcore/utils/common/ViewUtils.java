package com.xm.ark.adcore.utils.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * 视图的常用操作，都允许传入null
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            // GONE frees the view's space too, so the layout reflows around it.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 从父布局中移除
     */
    public static void removeParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 文字在一行内放不下时缩小字号
     */
    public static void adjustTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        // A single line makes the text shrink instead of wrap. Auto-size needs a bounded width and
        // height to work.
        textView.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    /**
     * 文字加粗
     */
    public static void setTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        // Fake bold thickens the strokes without a bold font, and invalidate redraws with the
        // changed paint.
        textView.getPaint().setFakeBoldText(true);
        textView.invalidate();
    }
}
