package unnamed;

import com.xm.ark.adcore.core.SceneAdSdk;

/**
 * Counts the app's starts (processes that used the SDK). The count is kept on disk and raised
 * once per process, the first time it is asked for.
 */
public final class OperationCounter {

    private static final String KEY_COUNT = "key_operation_count";
    private static volatile OperationCounter instance;

    /**
     * Fixed for the process, so every getCount call returns the same number.
     */
    private final long count;

    private OperationCounter() {
        PrefsStore store = new PrefsStore(SceneAdSdk.getApplication(), "scenesdkother");
        // A missing key reads as 0, so the first start stores 1. This needs the SDK's application
        // to be set before first use.
        count = store.getLong(KEY_COUNT) + 1;
        store.putLong(KEY_COUNT, count);
    }

    public static OperationCounter getInstance() {
        if (instance == null) {
            synchronized (OperationCounter.class) {
                if (instance == null) {
                    instance = new OperationCounter();
                }
            }
        }
        return instance;
    }

    public long getCount() {
        return count;
    }
}
