package unnamed;

import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;

/**
 * EventBus event carrying the global config that was just loaded.
 */
public class GlobalConfigEvent {

    /**
     * Fixed when the event is created.
     */
    private final GlobalConfigBean globalConfig;

    public GlobalConfigEvent(GlobalConfigBean globalConfig) {
        this.globalConfig = globalConfig;
    }

    public GlobalConfigBean getGlobalConfig() {
        return globalConfig;
    }
}
