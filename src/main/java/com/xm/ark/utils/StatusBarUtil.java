package com.xm.ark.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a transparent status bar the page draws under (with a placeholder view of the
 * bar's height), a coloured one, and light/dark icons.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * The status bar's height in px (0 when the system doesn't say).
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the framework's resources; the id is 0 when there is no such
        // dimension.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Gives the placeholder view the status bar's height, so content below it starts under the
     * bar.
     */
    public static void setFadeStatusBarHeight(Context context, View statusBarView) {
        if (context == null || statusBarView == null) {
            return;
        }
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        int height = getStatusBarHeight(context);
        if (params == null) {
            // A view without layout params yet gets full width and the bar's height.
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            // Setting the params again makes the new height take effect in the next layout.
            statusBarView.setLayoutParams(params);
        }
    }

    /**
     * Makes the status bar transparent with the layout drawn under it; dark icons when
     * darkIcons.
     */
    public static void setTranslate(Activity activity, boolean darkIcons) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar would ignore the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content draw under the bar and LAYOUT_STABLE keeps the insets
        // steady; this replaces any system UI flags set earlier.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // LIGHT_STATUS_BAR exists only from M on; before that the icons stay light.
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Colours the status bar. With lightMode (dark icons on a light bar) on a system that can't
     * draw dark icons (before M), the fallback colour is used so the white icons stay readable.
     */
    public static void setStatusBar(Activity activity, boolean lightMode, int color, int fallbackColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(color);
            // Unlike setTranslate, this keeps the other system UI flags and changes only the
            // light-bar bit.
            int flags = decor.getSystemUiVisibility();
            flags = lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        } else {
            window.setStatusBarColor(lightMode ? fallbackColor : color);
        }
    }
}
