package unnamed;

/**
 * Source of the app's foreground / background changes.
 */
public interface AppStateObservable {

    void addListener(AppStateListener listener);

    /**
     * Listeners stop getting changes once removed.
     */
    void removeListener(AppStateListener listener);
}
