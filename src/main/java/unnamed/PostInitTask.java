package unnamed;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Runs at the end of the SDK's init, once the channel is settled: starts AppLog (with UROI) on
 * that channel when the app enabled the SDK's inner attribution. Runs once per process.
 */
public final class PostInitTask {

    private static final PostInitTask INSTANCE = new PostInitTask();

    private PostInitTask() {
    }

    public static PostInitTask getInstance() {
        return INSTANCE;
    }

    public void run() {
        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        // Does nothing without params or when AppLog is already started, so repeated runs are
        // harmless.
        if (params == null || SceneAdSdk.isAppLogInited()) {
            return;
        }
        if (!params.isEnableInnerAttribution()) {
            LogUtils.logi(null, "未开启内部归因，不初始化 AppLog");
            return;
        }
        // The channel is read here, after init settled it, so AppLog starts on the final channel.
        SceneAdSdk.initAppLog(SceneAdSdk.getChannel(SceneAdSdk.getApplication()), params.getAppName());
    }
}
