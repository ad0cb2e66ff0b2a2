package com.branevan.game.utils.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to whole pixels for this screen, rounded.
     */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds. For example, 10 dp at density 2.75 is 27.5 + 0.5,
        // which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
