package com.xm.ark.support.functions.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Click intents of the widgets: each starts AppWidgetUpdateService with the click type and the
 * activity to open.
 */
class WidgetPendingIntentUtil {

    /**
     * @param activityFullName full class name of the activity the click opens
     */
    static PendingIntent createActivityIntent(Context context, String type, String activityFullName) {
        Intent intent = new Intent(context, AppWidgetUpdateService.class);
        intent.putExtra(AppWidgetUpdateService.EXTRA_TYPE, type);
        intent.putExtra(AppWidgetUpdateService.EXTRA_TARGET_ACTIVITY_FULL_NAME, activityFullName);
        // Set explicitly, so the service opens the given activity rather than the launcher one.
        intent.putExtra(AppWidgetUpdateService.EXTRA_START_DEFAULT_LAUNCH_ACTIVITY, false);
        return createServiceIntent(context, type, intent);
    }

    /**
     * The click opens the app's launcher activity.
     */
    static PendingIntent createLauncherIntent(Context context, String type) {
        Intent intent = new Intent(context, AppWidgetUpdateService.class);
        intent.putExtra(AppWidgetUpdateService.EXTRA_TYPE, type);
        intent.putExtra(AppWidgetUpdateService.EXTRA_START_DEFAULT_LAUNCH_ACTIVITY, true);
        return createServiceIntent(context, type, intent);
    }

    /**
     * The request code follows the type, so the 1x1 and 3x1 intents don't overwrite each other's
     * extras.
     */
    private static PendingIntent createServiceIntent(Context context, String type, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same request code,
        // so the latest target activity wins.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from M on, and Android 12 and later require it or
        // FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Two types with equal hash codes would share one PendingIntent and its extras; a null
        // type throws.
        return PendingIntent.getService(context, type.hashCode(), intent, flags);
    }
}
