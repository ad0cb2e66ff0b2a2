package unnamed;

import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.cache.repository.Stat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns claimed stat rows into one request body {"list": [{session_id, event, properties, time}]}
 * and hands it to the config's upload.
 */
final class StatUploader {

    /**
     * parseUploadedStats reads these keys back. Renaming one stops sent rows from being marked
     * uploaded.
     */
    static final String KEY_LIST = "list";
    static final String KEY_SESSION_ID = "session_id";
    static final String KEY_EVENT = "event";
    static final String KEY_PROPERTIES = "properties";
    static final String KEY_TIME = "time";

    private final StatConfig config;

    StatUploader(StatConfig config) {
        this.config = config;
    }

    void upload(List<Stat> stats) {
        // Nothing is posted for a null or empty batch.
        if (stats == null || stats.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Stat stat : stats) {
            try {
                JSONObject item = new JSONObject();
                item.put(KEY_SESSION_ID, stat.sessionId);
                item.put(KEY_EVENT, stat.statEventName);
                // Null content is sent as {}. Content that is not valid JSON throws, so that row
                // is left out and the rest still go.
                item.put(KEY_PROPERTIES, stat.statContent != null ? new JSONObject(stat.statContent) : new JSONObject());
                item.put(KEY_TIME, stat.statTime);
                array.put(item);
            } catch (JSONException e) {
                LogUtils.loge("xmscenesdk_STAT_UPLOAD", e);
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put(KEY_LIST, array);
        } catch (JSONException e) {
            LogUtils.loge("xmscenesdk_STAT_UPLOAD", e);
            return;
        }
        // If every row failed, an empty list is still posted.
        config.upload(body);
    }
}
