package unnamed;

/**
 * An AppStateListener under its older name: each foreground / background change arrives as
 * onBackFrontSwitch.
 */
public interface BackFrontSwitchListener extends AppStateListener {

    /**
     * Called once per foreground or background change with the new state.
     */
    void onBackFrontSwitch(boolean isFront);

    /**
     * Bridges the newer callback, so implementers supply only onBackFrontSwitch and get the flag
     * unchanged.
     */
    @Override
    default void onAppStateChanged(boolean isForeground) {
        onBackFrontSwitch(isForeground);
    }
}
