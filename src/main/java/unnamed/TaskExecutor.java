package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single background lane for short SDK jobs (config persisting, statistics sending): tasks run one
 * after another, in submission order, off the caller's thread.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor;

    private TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        // One core thread, one maximum thread and an unbounded queue keep tasks strictly
        // sequential, and the queue never fills.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "com.xm.ark.thread.task-" + count.incrementAndGet());
            // A daemon thread, so pending tasks don't keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
        // The lone thread ends after 60 idle seconds, and a later task starts a new one with the
        // next number.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable runnable) {
        INSTANCE.executor.execute(runnable);
    }
}
