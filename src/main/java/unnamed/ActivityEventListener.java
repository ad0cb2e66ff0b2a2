package unnamed;

/**
 * Told when the web page an ad opened is closed (the activity finishes).
 */
public interface ActivityEventListener {

    /**
     * Carries no result and no reason for the close.
     */
    void onClose();
}
