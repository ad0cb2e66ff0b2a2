package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * A load channel with a concurrency cap: a loader takes a slot when its load starts and gives it
 * back once it has a result (or timed out).
 */
public interface LoadLimiter {

    String getChannelName();

    void setMaxConcurrency(int maxConcurrency);

    int getLoadingCount();

    /**
     * Starts the loader when a slot is free.
     *
     * @return false when the channel is full and the loader was not started
     */
    boolean tryLoad(AdLoader adLoader);

    /**
     * loadChain receives recordLoad's hasResult.
     */
    void release(AdLoader adLoader, boolean loadChain);

    /**
     * Same as tryLoad: getting a slot also starts the loader.
     */
    default boolean tryAcquire(AdLoader adLoader) {
        return tryLoad(adLoader);
    }

    default void recordLoad(AdLoader adLoader, boolean hasResult) {
        release(adLoader, hasResult);
    }
}
