package com.xm.ark.debugtools.model.subitem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * One row of a debug page. The row is built by createView; the update listener rebuilds the
 * shown value from the item's setting.
 */
public abstract class DebugModelItem {

    public interface UpdateListener {
        void update();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callers may signal from any thread. refresh always runs on the main thread, which is where
     * the row's views may be touched.
     */
    private final UpdateListener updateListener = () -> mainHandler.post(this::refresh);

    public abstract View createView(Context context);

    /**
     * Re-reads the setting into the row built last; does nothing before the row exists.
     */
    protected abstract void refresh();

    public UpdateListener getUpdateListener() {
        return updateListener;
    }
}
