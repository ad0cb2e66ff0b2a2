package unnamed;

/**
 * Told when the app as a whole comes to the foreground or goes to the background.
 */
public interface AppStateListener {

    /**
     * True when the app moved to the foreground, false when it went to the background.
     */
    void onAppStateChanged(boolean isForeground);
}
