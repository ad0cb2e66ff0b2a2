package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared cached pool for one-off background work.
 */
public final class ThreadPools {

    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * Unbounded: a task finding no idle thread gets a new one, and idle threads end after the
     * cached pool's 60 second keep-alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "com.xm.ark.thread.pool-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools() {
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
