package unnamed;

import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;

/**
 * Posted when a new global config was saved; subscribers of GlobalConfigEvent receive it too.
 */
public class GlobalConfigUpdateEvent extends GlobalConfigEvent {

    public GlobalConfigUpdateEvent(GlobalConfigBean globalConfig) {
        // Adds no state; only the type tells an update from a load.
        super(globalConfig);
    }
}
