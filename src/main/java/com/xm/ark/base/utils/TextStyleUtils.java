package com.xm.ark.base.utils;

import android.widget.TextView;

/**
 * Text style helpers.
 */
public class TextStyleUtils {

    private TextStyleUtils() {
    }

    /**
     * Draws the text in fake bold (stroked), for fonts without a bold face.
     */
    public static void setFakeBold(TextView textView) {
        if (textView == null) {
            return;
        }
        // The flag lives on the view's shared Paint, so it stays until it is cleared.
        textView.getPaint().setFakeBoldText(true);
        // Redraws so the change shows without waiting for another layout.
        textView.invalidate();
    }
}
