/*
 * Creates and holds two lazily built Volley request queues with separate disk caches. getQueue
 * returns a shared queue that uses Volley's default delivery. getAsyncQueue and createQueue build
 * queues whose replies are delivered through SERIAL_EXECUTOR, which runs delivery tasks one after
 * another on a private thread pool rather than on the main thread. Both getters are synchronized,
 * so concurrent first calls create a single queue.
 */
package com.xm.ark.base.net;

import android.content.Context;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueues {


    private static RequestQueue sharedQueue;
    private static RequestQueue asyncQueue;

    private RequestQueues() {
        // forbidden invoke
    }

    /**
     * Unlike the getters, each call makes and starts a new queue with poolSize network
     * dispatchers.
     */
    public static RequestQueue createQueue(Context context, int poolSize) {
        File cacheDir = new File(context.getCacheDir(), "volley_asyn");
        HurlStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, poolSize,
                new ExecutorDelivery(SERIAL_EXECUTOR));
        queue.start();
        return queue;
    }

    private static int threadCount = 3;

    /**
     * The context is used only on the first call, to locate the cache directory; later calls
     * return the same queue whatever context they pass.
     */
    public static synchronized RequestQueue getAsyncQueue(Context context) {
        if (asyncQueue == null) {
            asyncQueue = createQueue(context, threadCount);
        }
        return asyncQueue;
    }

    public static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = createDefaultQueue(context);
        }
        return sharedQueue;
    }

    private static RequestQueue createDefaultQueue(Context context) {
        HurlStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        File cacheDir = new File(context.getCacheDir(), "volley");
        // The dispatcher count is 2×CPUs+1 clamped to the range 4–6: one CPU gives 4, two give 5,
        // and four or more give 6.
        RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, Math.min(6, Math.max(MAX_POOL_SIZE, 4)));
        requestQueue.start();
        return requestQueue;
    }


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetWorker #" + threadNumber.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    /**
     * THREAD_POOL is used only by SerialExecutor, which submits one task at a time, so the bounded
     * work queue never fills from that source.
     */
    private static final Executor THREAD_POOL = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

    private static final int DEFAULT_PRIORITY = 1;

    // Runs queued tasks one at a time on the shared thread pool
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        /**
         * Takes the next wrapped task, if any, and hands it to the pool. active becomes null when
         * the deque is empty, which lets the next execute call start the chain again.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL.execute(active);
            }
        }

        /**
         * Each task is wrapped so that finishing it, even by throwing, schedules the next one;
         * tasks therefore run in FIFO order and never overlap. execute starts the chain itself
         * only when nothing is active.
         */
        public synchronized void execute(final Runnable runnable) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
    }


}
