package com.xm.ark.statistics.third_party;

import android.content.Context;

import com.xm.ark.base.common.statistics.IThirdPartyStatistics;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * Forwards selected events to the host's third-party statistics, the class the scene ad service
 * names. Without such a class nothing is forwarded.
 */
public class ThirdPartyStatistics {

    /**
     * Volatile for the double-checked lock in getInstance.
     */
    private static volatile ThirdPartyStatistics instance;

    private IThirdPartyStatistics statistics;
    /**
     * Set before the lookup, so a missing service, a missing class or a failed constructor is
     * tried only once, and every later upload is skipped.
     */
    private boolean resolved;

    private ThirdPartyStatistics() {
    }

    public static ThirdPartyStatistics getInstance() {
        if (instance == null) {
            synchronized (ThirdPartyStatistics.class) {
                if (instance == null) {
                    instance = new ThirdPartyStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * The implementation is created once, on the first upload.
     */
    private synchronized IThirdPartyStatistics getStatistics() {
        if (!resolved) {
            resolved = true;
            try {
                IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
                Class<? extends IThirdPartyStatistics> clazz = service != null ? service.getThirdPartyStatisticsClass() : null;
                if (clazz != null) {
                    // Needs an accessible no-argument constructor; otherwise the exception is
                    // logged and statistics stays null.
                    statistics = clazz.newInstance();
                }
            } catch (Exception e) {
                LogUtils.loge(null, e);
            }
        }
        return statistics;
    }

    public void execUpload(Context context, String eventName, JSONObject params) {
        IThirdPartyStatistics target = getStatistics();
        if (target == null) {
            return;
        }
        // A failure inside the host's implementation is logged and never reaches the caller.
        try {
            target.execUpload(context, eventName, params);
        } catch (Exception e) {
            LogUtils.loge(null, e);
        }
    }
}
