package unnamed;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * Debug log of the anti-addiction module; follows the SDK's log switch.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Always debug level; the tag is passed through unchanged.
     */
    public static void log(String tag, String message) {
        LogUtils.logd(tag, message);
    }
}
