package unnamed;

import com.xm.ark.adcore.ad.controller.EventDispatcher;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;

/**
 * Builds the statistics event an ad's state calls for after a click: when the clicked ad's app is
 * already installed (StatisticsAdBean.isInstall), the "Mustang_install_success" event; otherwise
 * none (null, which EventDispatcher skips).
 */
public final class StatisticsEventBuilder {

    private StatisticsEventBuilder() {
    }

    public static EventDispatcher.Event build(StatisticsAdBean bean) {
        if (bean == null || !bean.isInstall()) {
            return null;
        }
        try {
            return AdStatisticsReporter.buildInstallSuccessEvent(bean);
        } catch (JSONException e) {
            LogUtils.loge(AdStatisticsReporter.logTag, e);
            return null;
        }
    }
}
