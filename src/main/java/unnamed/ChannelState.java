package unnamed;

/**
 * A loader's state in its load channel.
 */
public class ChannelState {

    /**
     * Set when the channel gave up waiting for the loader.
     */
    public volatile boolean timedOut;
}
