package com.xm.ark.base.common;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a subscriber on the default EventBus once, and unregisters it only when registered.
 */
public class EventBusHelper {

    private EventBusHelper() {
    }

    public static void register(Object subscriber) {
        // EventBus register() throws for a subscriber that is already registered, so that case is
        // checked first. A null subscriber does nothing.
        if (subscriber != null && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // Repeat calls and null do nothing.
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
