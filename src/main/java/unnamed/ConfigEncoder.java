package unnamed;

import com.alibaba.fastjson.JSON;

/**
 * Brings a config JSON text into the compact form it is stored in. The result stays plain JSON,
 * so readers parse it without a decode step. Text that isn't JSON is kept as it is.
 */
public final class ConfigEncoder {

    private ConfigEncoder() {
    }

    /**
     * Null stays null. Example: { "a" : 1 } becomes {"a":1}. Text fastjson can't parse is returned
     * as it was.
     */
    public static String encode(String config) {
        if (config == null) {
            return null;
        }
        try {
            return JSON.toJSONString(JSON.parse(config));
        } catch (Exception e) {
            return config;
        }
    }
}
