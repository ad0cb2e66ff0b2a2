package unnamed;

/**
 * Told about the user's actions on an interactive (hudong) ad: its click, and the close of the page
 * the click opened.
 */
public interface HdAdEventListener {

    void onAdClick();

    /**
     * Fired when the page opened by the click is closed.
     */
    void onClose();
}
