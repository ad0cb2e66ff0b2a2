package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's packaged channel: the manifest's application meta-data "CHANNEL" (a number or a
 * string). Read once and kept; null when the app has none.
 */
public final class ChannelReader {

    private static final String META_CHANNEL = "CHANNEL";

    private static volatile boolean read;
    private static volatile String channel;

    private ChannelReader() {
    }

    /**
     * Double-checked read. channel is written before read is set, and both are volatile, so a
     * thread that sees read as true also sees the channel. A missing value is cached too and never
     * read again.
     */
    public static String getChannel(Context context) {
        if (!read) {
            synchronized (ChannelReader.class) {
                if (!read) {
                    channel = readMetaData(context);
                    read = true;
                }
            }
        }
        return channel;
    }

    private static String readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(META_CHANNEL);
            // An integer channel such as 1001 comes back as the text "1001".
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
