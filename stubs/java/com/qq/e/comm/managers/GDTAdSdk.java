/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's entry point, com.qq.e.comm.managers.GDTAdSdk
 * (the GDT SDK is not served by any registry reached here). Init records the app id and the
 * context; the stand-in's ads refuse to load before it. It also follows which activity is in
 * front, for the dialogs the manager shows.
 */
package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class GDTAdSdk {

  private static volatile String appId;
  private static volatile Context appContext;
  private static volatile WeakReference<Activity> resumedActivity = new WeakReference<>(null);
  private static final GDTAdManager MANAGER = new GDTAdManager();
  private static boolean lifecycleWatched;

  public static void init(Context context, String appId) {
    GDTAdSdk.appId = appId;
    GDTAdSdk.appContext = context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
    if (context instanceof Activity) {
      resumedActivity = new WeakReference<>((Activity) context);
    }
    synchronized (GDTAdSdk.class) {
      if (!lifecycleWatched && appContext instanceof Application) {
        lifecycleWatched = true;
        ((Application) appContext).registerActivityLifecycleCallbacks(new FrontActivityWatcher());
      }
    }
  }

  public static GDTAdManager getGDTAdManger() {
    return MANAGER;
  }

  /** The app id given to init, or null before init. */
  public static String getAppId() {
    return appId;
  }

  public static boolean isInitialized() {
    return appId != null && !appId.isEmpty() && appContext != null;
  }

  static Context getContext() {
    return appContext;
  }

  static Activity getResumedActivity() {
    return resumedActivity.get();
  }

  private static final class FrontActivityWatcher implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
      resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      if (resumedActivity.get() == activity) {
        resumedActivity = new WeakReference<>(null);
      }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
