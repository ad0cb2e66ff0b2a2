package unnamed;

import com.xm.ark.adcore.core.ResultCallback;

/**
 * Same as TimeoutResultListener, with the timeout action set through setOnTimeout.
 */
public class TimeoutResultCallback<T> extends TimeoutResultListener<T> {

    public TimeoutResultCallback(ResultCallback<T> target, int timeoutSeconds, T timeoutValue) {
        super(target, timeoutSeconds, timeoutValue);
    }

    /**
     * Takes effect only if set before the timeout fires.
     */
    public void setOnTimeout(Runnable action) {
        setTimeoutAction(action);
    }
}
