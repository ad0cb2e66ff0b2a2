package unnamed;

/**
 * The SDK's debug flag, set from SceneAdParams at start.
 */
public final class SdkDebugConfig {

    /**
     * Volatile, so a change is seen by all threads without locking.
     */
    public static volatile boolean debug;

    private SdkDebugConfig() {
    }
}
