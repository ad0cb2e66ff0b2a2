package unnamed;

/**
 * Told by the SDK when the ShuMeng device-state SDK finished starting, with the cdid it gave.
 */
public interface ShuMengInitListener {

    /**
     * Both outcomes arrive here; success tells them apart.
     */
    void onInitResult(boolean success, String cdid);
}
