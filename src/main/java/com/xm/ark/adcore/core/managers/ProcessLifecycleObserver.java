/*
 * Turns process-wide start and stop events from ProcessLifecycleOwner into foreground and
 * background callbacks for registered AppStateListener objects. The singleton is created lazily
 * with double-checked locking. init must run to attach the lifecycle observer; until it does,
 * listeners are never called. ON_START dispatches true and ON_STOP dispatches false.
 */
package com.xm.ark.adcore.core.managers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppStateListener;
import unnamed.AppStateObservable;

public class ProcessLifecycleObserver implements AppStateObservable {
	
    /**
     * volatile so the unlocked read in double-checked locking sees a fully constructed instance.
     */
    private static volatile ProcessLifecycleObserver instance;
    /**
     * Makes init attach the observer only once; later calls add nothing.
     */
    private static boolean initialized;
    
    /**
     * Plain list: lifecycle callbacks arrive on the main thread, and dispatch iterates over a copy
     * so a listener may remove itself during dispatch.
     */
    private final List<AppStateListener> listeners = new ArrayList<>();

    public static AppStateObservable getInstance() {
        if (instance == null) {
            synchronized (ProcessLifecycleObserver.class) {
                if (instance == null) {
                    instance = new ProcessLifecycleObserver();
                }
            }
        }
        return instance;
    }

    private ProcessLifecycleObserver() {
    }

    private void initLifecycle() {
        LogUtils.logi("yzh", "ProcessLifecycleObserver.initLifecycle");
        // The anonymous observer is never removed in this class, so callbacks keep arriving after
        // the first init.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onAppBackground() {
                LogUtils.logi("yzh", "ProcessLifecycleObserver.onAppBackground");
                onAppState(false);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onAppForeground() {
                LogUtils.logi("yzh", "ProcessLifecycleObserver.onAppForeground");
                onAppState(true);
            }
        });
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            ((ProcessLifecycleObserver) getInstance()).initLifecycle();
        }
    }
    
    private void dispatchAppState(boolean isForeground) {
        // Because the loop runs over a snapshot, listeners added or removed during a dispatch are
        // only seen from the next dispatch onward.
        for (AppStateListener listener : new ArrayList<>(listeners)) {
            listener.onAppStateChanged(isForeground);
        }
    }
    
    private void onAppState(boolean isForeground) {
        dispatchAppState(isForeground);
    }
    
    @Override
    public void addListener(AppStateListener listener) {
        // Duplicates are allowed: a listener added twice is called twice per change, and
        // removeListener drops only its first occurrence.
        listeners.add(listener);
    }
    
    @Override
    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }
}
