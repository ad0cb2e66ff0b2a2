package ark.risk.core.impl;

import android.util.SparseBooleanArray;

import java.util.concurrent.CountDownLatch;

/**
 * A count-down latch with one flag per party, so each party counts down at most once (check and
 * set the flag while holding the latch's lock).
 */
public class InitLatch {

    public final CountDownLatch latch;
    public final SparseBooleanArray flags = new SparseBooleanArray();

    public InitLatch(int count) {
        latch = new CountDownLatch(count);
    }

    /**
     * Counts down for the given party unless it did already.
     */
    public void release(int party) {
        // The check and the countDown share one lock, so a party released twice counts down once.
        // For example, with count 2, releasing party 1 twice still leaves 1.
        synchronized (this) {
            if (!flags.get(party)) {
                flags.put(party, true);
                latch.countDown();
            }
        }
    }
}
