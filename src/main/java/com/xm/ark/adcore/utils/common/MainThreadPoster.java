package com.xm.ark.adcore.utils.common;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * 把任务投递到主线程执行，任务收到主线程的 Handler，可用于继续投递
 */
public final class MainThreadPoster {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    public static void post(Consumer<Handler> task) {
        if (task == null) {
            return;
        }
        // The task is always posted and never run inline, even when called on the main thread.
        MAIN_HANDLER.post(() -> task.accept(MAIN_HANDLER));
    }
}
