package unnamed;

import com.xm.ark.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Start work that runs off the main thread after login was tried: a ShuMeng id that arrived before
 * any user existed (ShuMengIdManager's pending cdid) is sent now, and again each time the user
 * identity changes, since the user may only be known later.
 */
public final class AsyncInitTask {

    private static final String TAG = "xmscenesdk_USER";

    private static final AsyncInitTask INSTANCE = new AsyncInitTask();
    private static boolean started;

    private AsyncInitTask() {
    }

    public static synchronized void start() {
        // EventBus throws on a second register of the same subscriber, so registration happens
        // only once.
        if (!started) {
            started = true;
            EventBus.getDefault().register(INSTANCE);
        }
        // Runs on every call, even when already registered.
        ShuMengIdManager.getInstance().flushPendingCdid();
    }

    /**
     * BACKGROUND runs on the posting thread unless that is the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserIdChanged(UserIdChangeEvent event) {
        LogUtils.logi(TAG, "用户标识变化，同步等待中的数盟ID");
        ShuMengIdManager.getInstance().flushPendingCdid();
    }
}
