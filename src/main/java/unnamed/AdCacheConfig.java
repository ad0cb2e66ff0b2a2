package unnamed;

/**
 * How long a loaded ad may wait in a cache pool, in minutes (30 unless the app sets it).
 */
public final class AdCacheConfig {

    private static final AdCacheConfig INSTANCE = new AdCacheConfig();

    /**
     * Volatile, so a value set on one thread is seen by others. No range check is made.
     */
    private volatile int maxCacheMinute = 30;

    private AdCacheConfig() {
    }

    public static AdCacheConfig getInstance() {
        return INSTANCE;
    }

    public void setMaxCacheMinute(int maxCacheMinute) {
        this.maxCacheMinute = maxCacheMinute;
    }
}
