package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the SDK's worker pool or on the main looper. The boolean of the two-argument forms
 * says whether the task may run inline when the caller already is on the target thread; false
 * always queues it.
 */
public final class AsyncRunner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER;

    static {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            // Daemon threads named async-1, async-2 and so on.
            Thread thread = new Thread(r, "com.xm.ark.thread.async-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // At least 2 threads even on a single-core device.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        // Extra threads start only when the queue is full. This queue is unbounded, so at most
        // `cores` threads run.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores * 2, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory);
        // Idle threads, core ones included, end after 30 s and are recreated on demand.
        executor.allowCoreThreadTimeOut(true);
        WORKER = executor;
    }

    private AsyncRunner() {
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- worker pool ----

    public static void execute(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void executeDelayed(final Runnable runnable, long delayMillis) {
        // The delay is kept by the main looper, so a busy main thread postpones the hand-off to
        // the pool.
        MAIN_HANDLER.postDelayed(() -> WORKER.execute(runnable), delayMillis);
    }

    public static void runAsync(Runnable runnable) {
        runAsync(runnable, true);
    }

    public static void runAsync(Runnable runnable, boolean inlineIfWorker) {
        // Runs inline on any non-main thread, not just pool threads.
        if (inlineIfWorker && !isMainThread()) {
            runnable.run();
        } else {
            WORKER.execute(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        runAsync(runnable, true);
    }

    public static void runInWorkThread(Runnable runnable, boolean inlineIfWorker) {
        runAsync(runnable, inlineIfWorker);
    }

    // ---- main looper ----

    public static void post(Runnable runnable) {
        // Always queued, even when called on the main thread.
        MAIN_HANDLER.post(runnable);
    }

    public static void post(Runnable runnable, boolean inlineIfMain) {
        // Unlike post(Runnable), this may run inline when already on the main thread.
        runInUiThread(runnable, inlineIfMain);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void postInUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runInUiThread(Runnable runnable) {
        runInUiThread(runnable, true);
    }

    public static void runInUiThread(Runnable runnable, boolean inlineIfMain) {
        if (inlineIfMain && isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * This and the methods below are aliases. Those without a boolean run inline when already on
     * the main thread.
     */
    public static void runInUIThread(Runnable runnable) {
        runInUiThread(runnable, true);
    }

    public static void runInUIThread(Runnable runnable, boolean inlineIfMain) {
        runInUiThread(runnable, inlineIfMain);
    }

    public static void runOnUiThread(Runnable runnable) {
        runInUiThread(runnable, true);
    }

    public static void runOnMain(Runnable runnable) {
        runInUiThread(runnable, true);
    }

    public static void runOnMainThread(Runnable runnable) {
        runInUiThread(runnable, true);
    }
}
