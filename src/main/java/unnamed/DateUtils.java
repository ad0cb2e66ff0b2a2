package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day checks in the device's time zone.
 */
public final class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * @param pattern a SimpleDateFormat pattern; null means "yyyy-MM-dd HH:mm:ss"
     */
    public static String format(long timeMillis, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern != null ? pattern : DEFAULT_PATTERN, Locale.getDefault())
                .format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis, String pattern) {
        return format(timeMillis, pattern);
    }

    /**
     * Compares year and day of year in the device's zone. Times 23:59 and 00:01 on consecutive
     * days are not today together.
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
