package unnamed;

import com.xm.ark.adcore.core.ResultCallback;

/**
 * Same as ResultForwarder: the first result reaches the target on the main thread.
 */
public class CallbackWrapper<T> extends ResultForwarder<T> {

    /**
     * Adds nothing; every call is handled by ResultForwarder.
     */
    public CallbackWrapper(ResultCallback<T> target) {
        super(target);
    }
}
