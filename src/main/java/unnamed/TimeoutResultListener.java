package unnamed;

import com.xm.ark.adcore.core.ResultCallback;

/**
 * Waits for one result for at most the given seconds. Without a result in time the timeout value
 * is delivered and the timeout action runs; whatever comes first wins, the rest is dropped.
 */
public class TimeoutResultListener<T> implements ResultCallback<T> {

    private final ResultCallback<T> target;
    private final T timeoutValue;
    private final Runnable timeoutTask = this::onTimeout;
    private Runnable timeoutAction;
    private boolean finished;

    public TimeoutResultListener(ResultCallback<T> target, int timeoutSeconds, T timeoutValue) {
        this.target = target;
        this.timeoutValue = timeoutValue;
        // The clock starts at construction, not at the request. For example, 5 seconds posts the
        // timeout at 5000 ms.
        AsyncRunner.postDelayed(timeoutTask, timeoutSeconds * 1000L);
    }

    public void setTimeoutAction(Runnable action) {
        this.timeoutAction = action;
    }

    /**
     * Lets exactly one of onResult and onTimeout through, whichever calls first.
     */
    private boolean finish() {
        synchronized (this) {
            if (finished) {
                return false;
            }
            finished = true;
            return true;
        }
    }

    @Override
    public void onResult(T result) {
        if (finish()) {
            // A result after the timeout is dropped here, and a timer firing after a result finds
            // finished already set.
            target.onResult(result);
        }
    }

    private void onTimeout() {
        if (finish()) {
            if (timeoutAction != null) {
                timeoutAction.run();
            }
            // The action has already run by the time the target sees the timeout value.
            target.onResult(timeoutValue);
        }
    }
}
