package com.xm.ark.support.functions.zjtxSignInDialog.controller;

import android.content.Context;

import com.xm.ark.support.functions.signInDialog.controller.SignInDialogController;
import com.xm.ark.support.functions.signInDialog.event.SignInDataEvent;
import com.xm.ark.support.functions.signInDialog.event.SignInShowAdEvent;
import com.xm.ark.support.functions.zjtxSignInDialog.event.ZjtxSignInDataEvent;
import com.xm.ark.support.functions.zjtxSignInDialog.event.ZjtxSignInShowAdEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Process-wide singleton for the ZJTX sign-in dialog: it asks through SignInDialogController and
 * passes each of its events on as the ZJTX event of the same kind.
 */
public class ZjtxSignInDialogController {
    private static volatile ZjtxSignInDialogController instance;

    private final Context appContext;

    private ZjtxSignInDialogController(Context context) {
        // Application context, since the singleton lives as long as the process.
        appContext = context.getApplicationContext();
        // Registered once and never unregistered in this class, so the forwarding below runs for
        // the life of the process.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static ZjtxSignInDialogController getIns(Context context) {
        if (instance == null) {
            synchronized (ZjtxSignInDialogController.class) {
                if (instance == null) {
                    instance = new ZjtxSignInDialogController(context);
                }
            }
        }
        return instance;
    }

    public void hasShowCloseAd(int coin) {
        // The answer comes back as SignInDialogController's events, which are forwarded below.
        SignInDialogController.getIns(appContext).hasShowCloseAd(coin);
    }

    public void postDouble() {
        SignInDialogController.getIns(appContext).postDouble();
    }

    @Subscribe
    public void onShowAd(SignInShowAdEvent event) {
        // The code and data are copied unchanged, so the ZJTX event codes must match
        // SignInShowAdEvent's.
        EventBus.getDefault().post(new ZjtxSignInShowAdEvent(event.getWhat(), event.getData()));
    }

    @Subscribe
    public void onDouble(SignInDataEvent event) {
        EventBus.getDefault().post(new ZjtxSignInDataEvent(event.getWhat(), event.getData()));
    }
}
