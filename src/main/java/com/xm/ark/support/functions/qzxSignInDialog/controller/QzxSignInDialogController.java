package com.xm.ark.support.functions.qzxSignInDialog.controller;

import android.content.Context;

import com.xm.ark.statistics.StatReporter;

import org.json.JSONObject;

/**
 * Reports the show and click events of the sign-in popups (pop_show / pop_click with pop_title
 * and pop_button_element).
 */
public class QzxSignInDialogController {
    private static volatile QzxSignInDialogController instance;

    private final Context appContext;

    private QzxSignInDialogController(Context context) {
        // Keeps the application context, so the singleton holds no Activity; contexts passed to
        // later getIns calls are ignored.
        appContext = context.getApplicationContext();
    }

    public static QzxSignInDialogController getIns(Context context) {
        if (instance == null) {
            synchronized (QzxSignInDialogController.class) {
                if (instance == null) {
                    instance = new QzxSignInDialogController(context);
                }
            }
        }
        return instance;
    }

    public void requestQzxStatistics(String eventName, JSONObject properties) {
        // The event name and properties go to StatReporter unchanged.
        StatReporter.getInstance(appContext).reportEvent(eventName, properties);
    }
}
