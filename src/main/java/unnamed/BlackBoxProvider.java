package unnamed;

import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;

import cn.shuzilm.core.Main;

/**
 * Gets the device risk black box the attribution request carries: ShuMeng's query id for this
 * device. Without a ShuMeng app key (ShuMeng not set up) the answer is null at once.
 */
public final class BlackBoxProvider {

    private BlackBoxProvider() {
    }

    public static void fetch(Callback<String> callback) {
        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        // Missing params, an empty ShuMeng key or no application each answer null at once, without
        // a ShuMeng call.
        if (params == null || TextUtils.isEmpty(params.getShuMengAppKey()) || SceneAdSdk.getApplication() == null) {
            callback.accept(null);
            return;
        }
        Main.getQueryID(SceneAdSdk.getApplication(), SceneAdSdk.getActivityChannel(), null, 1,
                value -> callback.accept(TextUtils.isEmpty(value) ? null : value));
    }
}
