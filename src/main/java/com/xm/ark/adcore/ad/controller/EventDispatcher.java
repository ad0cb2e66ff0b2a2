package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.statistics.StatReporter;

import org.json.JSONObject;

/**
 * 广告统计事件的分发：交给 StatReporter 上报
 */
public class EventDispatcher {

    private static volatile EventDispatcher sInstance;

    private final Context context;

    /**
     * Keeps the application context so the shared instance never holds on to an activity.
     */
    private EventDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EventDispatcher getInstance() {
        return getInstance(SceneAdSdk.getApplication());
    }

    /**
     * Only the first caller's context is used. Once the instance exists, later contexts are
     * ignored. The double-checked lock relies on sInstance being volatile.
     */
    public static EventDispatcher getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new EventDispatcher(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 分发一个事件
     */
    public void dispatch(String eventName, JSONObject data) {
        StatReporter.getInstance(context).reportEvent(eventName, data);
    }

    public void dispatch(Event event) {
        // A null event is dropped without reporting anything.
        if (event == null) {
            return;
        }
        dispatch(event.name, event.data);
    }

    /**
     * 事件：名称与数据
     */
    public static class Event {
        public final String name;
        public final JSONObject data;

        public Event(String name, JSONObject data) {
            this.name = name;
            this.data = data;
        }
    }
}
