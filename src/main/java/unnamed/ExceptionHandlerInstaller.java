package unnamed;

import android.app.Application;
import android.util.Log;

import com.xm.ark.adcore.ad.statistics.bean.ErrorStatisticsBean;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Puts a handler in front of the process's uncaught-exception handler: the crash is logged and
 * reported as an SDK error event (action "uncaught_exception"), then handed to the handler that was
 * there before, so the app's own crash handling still runs. Installed once.
 */
public final class ExceptionHandlerInstaller {

    private static final String TAG = "xmscenesdk_CRASH";

    private static boolean installed;

    private ExceptionHandlerInstaller() {
    }

    /**
     * The flag is set before the handler goes in, so a second call never wraps the SDK's own
     * handler.
     */
    public static synchronized void install(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        // Taken once at install time. A handler set later by someone else replaces this one and is
        // not chained.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                LogUtils.loge(TAG, throwable);
                ErrorStatisticsBean error = new ErrorStatisticsBean();
                error.action = "uncaught_exception";
                error.message = thread.getName() + ": " + Log.getStackTraceString(throwable);
                AdStatisticsReporter.reportNewError(error);
            } catch (Throwable reportFailure) {
                // the crash itself must still reach the previous handler
            }
            // When there was no earlier handler, the crash goes no further than the report.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
