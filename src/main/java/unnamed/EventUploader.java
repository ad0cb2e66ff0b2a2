package unnamed;

import android.content.Context;

import com.xm.ark.statistics.cache.net.StatCacheNetController;

import org.json.JSONObject;

/**
 * Sends statistics events to the SDK's event service through the stat cache: each event is stored
 * and uploaded in batches.
 */
public final class EventUploader {

    private static volatile EventUploader instance;

    private final StatSink sink;

    private EventUploader(Context context) {
        sink = new StatCacheNetController(context.getApplicationContext());
    }

    /**
     * The first caller's context decides. Only its application context is kept, so an activity
     * passed here isn't held.
     */
    public static EventUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (EventUploader.class) {
                if (instance == null) {
                    instance = new EventUploader(context);
                }
            }
        }
        return instance;
    }

    public void track(String eventName, JSONObject params) {
        // A null params object is sent as an empty JSON object.
        sink.record(eventName, params != null ? params : new JSONObject());
    }

    public void send(Event event) {
        track(event.name, event.properties);
    }

    public void flush() {
        sink.flush();
    }

    /**
     * A named event with its properties, as built by the request builders.
     */
    public static final class Event {
        final String name;
        final JSONObject properties;

        public Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }
}
