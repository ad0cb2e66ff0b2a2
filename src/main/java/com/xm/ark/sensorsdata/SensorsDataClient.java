package com.xm.ark.sensorsdata;

import com.android.volley.Response;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's own Sensors tracking: events and user properties go to the back end through
 * SensorsDataUploader. Registered super properties are merged into every event. While the
 * privacy restriction is on (setEnabled(true)), events and profile calls are kept in memory;
 * setEnabled(false) sends them in order.
 */
public class SensorsDataClient {
    private static final String LOG_TAG = "xmscenesdk_INNER_SENSORS_DATA";

    private static volatile SensorsDataClient instance;

    private final JSONObject superProperties = new JSONObject();
    private final List<PendingEvent> pendingEvents = new ArrayList<>();
    /**
     * true means restricted: send() queues events in pendingEvents instead of uploading them.
     */
    private boolean enabled;

    private static class PendingEvent {
        final EventType type;
        final String eventName;
        final JSONObject properties;
        final Response.Listener<JSONObject> listener;
        final Response.ErrorListener errorListener;

        PendingEvent(EventType type, String eventName, JSONObject properties,
                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            this.type = type;
            this.eventName = eventName;
            this.properties = properties;
            this.listener = listener;
            this.errorListener = errorListener;
        }
    }

    private SensorsDataClient() {
    }

    public static SensorsDataClient getInstance() {
        if (instance == null) {
            synchronized (SensorsDataClient.class) {
                if (instance == null) {
                    instance = new SensorsDataClient();
                }
            }
        }
        return instance;
    }

    /**
     * true restricts collection (events are held back); switching to false sends what was held.
     */
    public void setEnabled(boolean enabled) {
        // The queue is copied and cleared under the lock and uploaded outside it. Uploads then do
        // not hold the lock, and each held event is sent exactly once, in the order it was queued.
        List<PendingEvent> toSend = null;
        synchronized (this) {
            this.enabled = enabled;
            if (!enabled && !pendingEvents.isEmpty()) {
                toSend = new ArrayList<>(pendingEvents);
                pendingEvents.clear();
            }
        }
        if (toSend != null) {
            for (PendingEvent event : toSend) {
                upload(event.type, event.eventName, event.properties, event.listener, event.errorListener);
            }
        }
    }

    public void track(String eventName, JSONObject properties) {
        // merged is a new object, so neither the caller's properties nor superProperties is
        // changed. Super properties go in first, then the event's own, so an event key overrides a
        // super property with the same name.
        JSONObject merged = new JSONObject();
        synchronized (this) {
            // Read under the lock because registerSuperProperties writes superProperties under the
            // same lock.
            StatisticsDataAUtils.mergeJson(superProperties, merged);
        }
        StatisticsDataAUtils.mergeJson(properties, merged);
        send(EventType.TRACK, eventName, merged, null, null);
    }

    public void profileSet(JSONObject properties) {
        // Profile calls are not merged with super properties; only track events get them.
        send(EventType.PROFILE_SET, null, properties, null, null);
    }

    public void profileSetOnce(JSONObject properties) {
        profileSetOnce(properties, null, null);
    }

    public void profileSetOnce(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(EventType.PROFILE_SET_ONCE, null, properties, listener, errorListener);
    }

    /**
     * Later keys overwrite earlier ones; the properties go with every following track.
     */
    public void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        synchronized (this) {
            StatisticsDataAUtils.mergeJson(properties, superProperties);
        }
    }

    private void send(EventType type, String eventName, JSONObject properties,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        synchronized (this) {
            if (enabled) {
                // The listener and errorListener are kept with the event and are handed to the
                // uploader only when setEnabled(false) flushes the queue.
                pendingEvents.add(new PendingEvent(type, eventName, properties, listener, errorListener));
                LogUtils.logd(LOG_TAG, "restricted, event kept: " + type);
                return;
            }
        }
        upload(type, eventName, properties, listener, errorListener);
    }

    private void upload(EventType type, String eventName, JSONObject properties,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (type.isTrack()) {
            SensorsDataUploader.getInstance().trackEvent(eventName, properties);
        } else if (type == EventType.PROFILE_SET_ONCE) {
            SensorsDataUploader.getInstance().createUserProperty(properties, listener, errorListener);
        } else if (type.isProfile()) {
            SensorsDataUploader.getInstance().uploadUserProperty(properties, listener, errorListener);
        }
    }
}
