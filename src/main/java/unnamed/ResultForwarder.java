package unnamed;

import com.xm.ark.adcore.core.ResultCallback;

/**
 * Passes the first result on to the target on the main thread; later results are dropped.
 */
public class ResultForwarder<T> implements ResultCallback<T> {

    private final ResultCallback<T> target;
    /**
     * Guarded by this and set before posting, so a second result from any thread is dropped.
     */
    private boolean delivered;

    public ResultForwarder(ResultCallback<T> target) {
        this.target = target;
    }

    @Override
    public void onResult(T result) {
        synchronized (this) {
            if (delivered) {
                return;
            }
            delivered = true;
        }
        // A null target still uses up the first result.
        if (target != null) {
            AsyncRunner.runInUiThread(() -> target.onResult(result));
        }
    }
}
