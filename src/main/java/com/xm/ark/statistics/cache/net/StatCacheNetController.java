/*
 * Concrete stat uploader whose event URL is built by passing EVENT_PATH to getHostXmsensors.
 */
package com.xm.ark.statistics.cache.net;

import android.content.Context;

public final class StatCacheNetController extends StatCacheNetBase {

    private static final String EVENT_PATH = "/api/sensor/event";

    public StatCacheNetController(Context context) {
        super(context);
    }

    @Override
    protected String getEventUrl() {
        return getHostXmsensors(EVENT_PATH);
    }
}
