package unnamed;

import com.xm.ark.adcore.core.SceneAdSdk;

/**
 * Switch for the web pages' browse task view: when enabled, pages that ask for the task progress
 * bar don't show it. Kept in the app's preferences.
 */
public final class WebTaskConfig {

    private static final String PREFS_NAME = "scenesdk_web_task";
    private static final String KEY_ENABLED = "key_web_task_enabled";

    private WebTaskConfig() {
    }

    public static boolean isEnabled() {
        // Before the SDK has an Application, the switch reads as disabled.
        if (SceneAdSdk.getApplication() == null) {
            return false;
        }
        // Reads the preferences on each call. If nothing was ever stored, it gives false.
        return new PrefsStore(SceneAdSdk.getApplication(), PREFS_NAME).getBoolean(KEY_ENABLED, false);
    }
}
