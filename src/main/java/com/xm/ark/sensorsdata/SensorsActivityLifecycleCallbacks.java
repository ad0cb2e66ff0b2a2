package com.xm.ark.sensorsdata;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks app start, page views and app end through SensorsDataClient: $AppStart when the first
 * activity starts, $AppViewScreen on every resume, $AppEnd with the foreground duration when the
 * last one stops.
 */
public class SensorsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onStart and onStop; 0 means nothing is visible.
     */
    private int startedCount;
    private long foregroundStartTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 counts as an app start, so starting a second activity while
        // one is visible sends nothing.
        if (startedCount == 1) {
            // Uses elapsed realtime rather than wall-clock time, so clock changes do not skew
            // event_duration.
            foregroundStartTime = SystemClock.elapsedRealtime();
            JSONObject properties = new JSONObject();
            try {
                properties.put("$screen_name", activity.getClass().getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SensorsDataClient.getInstance().track("$AppStart", properties);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("$screen_name", activity.getClass().getName());
            CharSequence title = activity.getTitle();
            if (title != null) {
                properties.put("$title", title.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent on every resume, including moves between the app's own activities.
        SensorsDataClient.getInstance().track("$AppViewScreen", properties);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0, so a stop without a matching start still reaches the $AppEnd branch below.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$screen_name", activity.getClass().getName());
                // Converts to seconds as a double: 90,500 ms in the foreground gives 90.5.
                properties.put("event_duration", (SystemClock.elapsedRealtime() - foregroundStartTime) / 1000.0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SensorsDataClient.getInstance().track("$AppEnd", properties);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
