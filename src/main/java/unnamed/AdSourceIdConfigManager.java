package unnamed;

import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdSourceIDConfig;

import java.util.Collections;
import java.util.Map;

/**
 * The ad sources' ids and keys from the global config (appSourceConfig), kept in memory by
 * platform name (upper case). load() reads the stored config at start; reload() re-reads it after
 * a new global config was saved.
 */
public final class AdSourceIdConfigManager {

    private static final AdSourceIdConfigManager INSTANCE = new AdSourceIdConfigManager();

    /**
     * The whole map is swapped, so readers see either the old or the new map. It stays empty until
     * load runs.
     */
    private volatile Map<String, AdSourceIDConfig> configs = Collections.emptyMap();

    private AdSourceIdConfigManager() {
    }

    public static AdSourceIdConfigManager getInstance() {
        return INSTANCE;
    }

    public static void load() {
        // The map is kept as returned, not copied.
        INSTANCE.configs = ConfigCache.getAppSourceConfigMap();
    }

    public static void reload() {
        load();
    }

    /**
     * @param platform the source name, e.g. "GDT" (case does not matter)
     * @return null when the config has no entry for it
     */
    public AdSourceIDConfig getConfig(String platform) {
        if (platform == null) {
            return null;
        }
        // Lookup is by the upper-cased name, so it only finds keys stored in upper case.
        return configs.get(platform.toUpperCase());
    }
}
