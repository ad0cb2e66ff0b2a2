package com.xm.ark.base.utils;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * View helpers of the base module.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Lets the text shrink uniformly so that it fits the view's bounds.
     */
    public static void adjustTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        // Uses the default size range and step; it works only while the view has bounded
        // dimensions.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
