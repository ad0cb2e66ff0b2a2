package unnamed;

import android.util.Pair;

import com.xm.ark.base.common.JsInterfaceBase;

/**
 * Hand-over between an ad that opens a web page and the page's activity: the JS interface the
 * page must carry (name and class, built by the activity) and the callback to run when the page
 * closes. The close callback runs once: by the page's own close (notifyClose) or by the activity
 * finishing, whichever comes first.
 */
public final class JsBridgeRegistry {

    private static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();

    /**
     * Only one interface and one close callback are held. A new registration replaces the previous
     * one.
     */
    private Pair<String, Class<? extends JsInterfaceBase>> jsInterface;
    private ActivityEventListener onCloseCallback;

    private JsBridgeRegistry() {
    }

    public static JsBridgeRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @param name  the name the page reaches the interface by (window.name)
     * @param clazz built by the activity with (Context, WebView, SceneContainer)
     */
    public synchronized void registerHandler(String name, Class<? extends JsInterfaceBase> clazz) {
        jsInterface = new Pair<>(name, clazz);
    }

    public synchronized Pair<String, Class<? extends JsInterfaceBase>> getJsInterface() {
        return jsInterface;
    }

    public synchronized void setOnCloseCallback(ActivityEventListener callback) {
        onCloseCallback = callback;
    }

    /**
     * The listener the opened activity calls when it finishes, or null when no close callback is
     * waiting.
     */
    public synchronized ActivityEventListener getActivityEventListener() {
        // Hands out notifyClose rather than the callback itself. A close the page already ran then
        // finds nothing left when the activity finishes.
        return onCloseCallback == null ? null : this::notifyClose;
    }

    /**
     * Runs the waiting close callback, if any, and forgets it.
     */
    public void notifyClose() {
        ActivityEventListener callback;
        // The callback is taken and cleared under the lock and called outside it. It runs at most
        // once, and a long callback does not hold the lock.
        synchronized (this) {
            callback = onCloseCallback;
            onCloseCallback = null;
        }
        if (callback != null) {
            callback.onClose();
        }
    }
}
