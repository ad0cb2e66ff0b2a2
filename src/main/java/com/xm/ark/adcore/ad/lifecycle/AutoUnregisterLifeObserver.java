package com.xm.ark.adcore.ad.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 生命周期观察者：把生命周期事件分发到对应方法，销毁时自动从所在的 Lifecycle 移除自己
 */
public abstract class AutoUnregisterLifeObserver implements LifecycleEventObserver {

    /**
     * The lifecycle to detach from on destroy. When never set, the lifecycle of the event's source
     * owner is used instead.
     */
    private Lifecycle lifecycle;

    /**
     * 设置所绑定的 Lifecycle，用于销毁时移除自己
     */
    public void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                onCreate();
                break;
            case ON_START:
                onStart();
                break;
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_STOP:
                onStop();
                break;
            case ON_DESTROY:
                onDestroy();
                // Removal runs after onDestroy() so subclasses still get that callback. The field
                // is then cleared so the observer stops referencing the lifecycle. ON_ANY falls to
                // default and is ignored.
                Lifecycle target = lifecycle != null ? lifecycle : source.getLifecycle();
                target.removeObserver(this);
                lifecycle = null;
                break;
            default:
                break;
        }
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();
}
