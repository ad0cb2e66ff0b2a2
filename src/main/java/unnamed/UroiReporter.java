package unnamed;

import android.app.Application;

import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends UROI ad events, tagged with the channel given at init, as statistics events. Nothing is
 * sent before init.
 */
public final class UroiReporter {

    private static final String TAG = "xmscenesdk_UROI";
    private static final String EVENT_NAME = "uroi_ad_event";

    private static Application application;
    private static String channel;
    private static boolean debug;

    private UroiReporter() {
    }

    public static void init(Application app, String channelName) {
        application = app;
        channel = channelName;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void report(UroiEventBuilder event) {
        // Before init, events are dropped, not queued, so anything reported earlier is lost.
        if (application == null || event == null) {
            return;
        }
        try {
            JSONObject properties = event.toJson();
            // Added after toJson, so it sits beside the event's own fields. A null channel leaves
            // the key out.
            properties.put("channel", channel);
            if (debug) {
                // The full payload is logged only in debug mode.
                LogUtils.logd(TAG, "UROI 上报：" + properties);
            }
            EventUploader.getInstance(application).track(EVENT_NAME, properties);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
    }
}
