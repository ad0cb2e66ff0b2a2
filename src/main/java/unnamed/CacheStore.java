package unnamed;

import com.xm.ark.adcore.core.SceneAdSdk;

/**
 * Keeps the last package-list config text the server sent (or "{}" for none).
 */
public final class CacheStore {

    private static final String KEY_CONTENT = "key_black_pkg_config";

    private CacheStore() {
    }

    /**
     * Needs the SDK's application to be set, since it is read on every call.
     */
    private static PrefsStore store() {
        return new PrefsStore(SceneAdSdk.getApplication(), "scenesdk_black_pkg");
    }

    public static void write(String content) {
        store().putString(KEY_CONTENT, content);
    }

    /**
     * Returns whatever write last stored.
     */
    public static String read() {
        return store().getString(KEY_CONTENT);
    }
}
