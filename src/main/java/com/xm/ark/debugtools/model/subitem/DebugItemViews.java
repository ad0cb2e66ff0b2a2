package com.xm.ark.debugtools.model.subitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row layout shared by the debug items: the title above, the value and an action below.
 */
final class DebugItemViews {

    private DebugItemViews() {
    }

    static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 12);
        // Vertical padding is half the horizontal: 6dp top and bottom, 12dp on the sides.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        return row;
    }

    static LinearLayout line(Context context) {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        return line;
    }

    static TextView title(Context context, String text) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextColor(Color.BLACK);
        title.setTextSize(15);
        return title;
    }

    static TextView value(Context context, String text) {
        TextView value = new TextView(context);
        value.setText(text);
        value.setTextColor(Color.DKGRAY);
        value.setTextSize(13);
        value.setTextIsSelectable(true);
        // Width 0 with weight 1 lets the value take all space the action leaves on the line.
        value.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return value;
    }

    static void addAction(LinearLayout line, View action) {
        // The action keeps its natural size. Added after the value, it sits at the right end.
        line.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    static int dp(Context context, int value) {
        // This rounds to the nearest pixel: 12dp at density 2.625 is 31.5, which becomes 32.
        // sectionTitle in DebugTools truncates instead.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
