package unnamed;

import com.xm.ark.adcore.ad.controller.EventDispatcher;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

/**
 * The statistics an ad's state calls for after a click: when the clicked ad's app is already
 * installed (StatisticsAdBean.isInstall), AdStatisticsReporter.reportInstallSuccess, which hands
 * the "Mustang_install_success" event to EventDispatcher itself; so no event is left to return
 * (null, which EventDispatcher skips).
 */
public final class StatisticsEventBuilder {

    private StatisticsEventBuilder() {
    }

    public static EventDispatcher.Event build(StatisticsAdBean bean) {
        if (bean != null && bean.isInstall()) {
            AdStatisticsReporter.reportInstallSuccess(bean);
        }
        // Always null. An installed ad was already reported just above, and nothing else is left
        // to hand back.
        return null;
    }
}
