package unnamed;

import android.app.Activity;
import android.os.SystemClock;

import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatReporter;

/**
 * Measures how long the app is used from one activity on (the app names it by its full class
 * name): once that activity was created, each stretch in the foreground (first activity started
 * until the last one stopped) is reported as a page hide event of that activity with its duration
 * in milliseconds.
 */
public class UsageTimeMonitor {

    private static final String TAG = "xmscenesdk_USAGE_TIME";

    private final String activityFullName;
    private boolean listening;
    /**
     * -1 means no foreground stretch is being timed.
     */
    private long foregroundStart = -1;

    public UsageTimeMonitor(String activityFullName) {
        this.activityFullName = activityFullName;
    }

    public void recordCreated(Activity activity) {
        // Listening starts once and never stops. A stretch already under way when the activity is
        // created isn't timed, since its first start came earlier.
        if (!listening && activityFullName.equals(activity.getClass().getName())) {
            listening = true;
            LogUtils.logi(TAG, "开始统计使用时长：" + activityFullName);
        }
    }

    /**
     * @param startedCount the started activities, this one included
     */
    public void recordStarted(Activity activity, int startedCount) {
        if (listening && startedCount == 1 && foregroundStart < 0) {
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
            // duration can't go negative.
            foregroundStart = SystemClock.elapsedRealtime();
        }
    }

    /**
     * @param startedCount the started activities left after this one stopped
     */
    public void recordStopped(Activity activity, int startedCount) {
        if (!listening || startedCount != 0 || foregroundStart < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - foregroundStart;
        // Reset before reporting, so a further stop with zero left reports nothing until a new
        // stretch starts.
        foregroundStart = -1;
        LogUtils.logi(TAG, "本次使用时长：" + duration + "ms");
        StatReporter.getInstance(activity.getApplicationContext()).reportPageHide(activityFullName, duration);
    }
}
