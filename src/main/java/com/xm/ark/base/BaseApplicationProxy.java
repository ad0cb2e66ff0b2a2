package com.xm.ark.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the host application for code that has no context of its own; set by SceneAdSdk's init.
 */
public class BaseApplicationProxy {

    private static Application sApplication;

    private BaseApplicationProxy() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * Returns null until init has run.
     */
    public static Context getContext() {
        return sApplication;
    }
}
