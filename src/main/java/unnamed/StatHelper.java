package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.cache.repository.Stat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Front of the stat cache: events are stored first and sent in batches once enough are waiting
 * (or on flush); rows confirmed by the server are marked uploaded.
 */
public final class StatHelper {

    private static final String TAG = "xmscenesdk_STAT_UPLOAD";
    /**
     * Pending rows that trigger an upload after a record.
     */
    private static final int UPLOAD_THRESHOLD = 10;

    private final StatUploadWorker worker;

    public StatHelper(StatConfig config) {
        // This listener only logs state changes; nothing here acts on them.
        worker = new StatUploadWorker(config, state -> log("上传状态 ----- " + state));
        // rows left "uploading" by an earlier process go back to pending, then are sent
        worker.sendReset();
        worker.queryUploadDefault();
    }

    public void record(String eventName, JSONObject event) {
        worker.sendStat(eventName, event);
        // Passes the threshold, so a batch goes out only once 10 rows wait. flush sends without
        // that threshold.
        worker.queryUpload(UPLOAD_THRESHOLD);
    }

    public void flush() {
        worker.queryUploadDefault();
    }

    /**
     * @param sentBody the request body that reached the server
     */
    public void onUploadSuccess(JSONObject sentBody) {
        // A null body is ignored and marks no rows.
        if (sentBody != null) {
            worker.sendUpload(sentBody);
        }
    }

    static Handler createHandler(String name, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(name);
        // Each call starts its own thread. The callback runs there, not on the caller's thread.
        thread.start();
        return new Handler(thread.getLooper(), callback);
    }

    /**
     * Reads the rows of a sent batch back from its data object (the body StatUploader built).
     */
    static List<Stat> parseUploadedStats(JSONObject data) {
        List<Stat> stats = new ArrayList<>();
        if (data == null) {
            return stats;
        }
        JSONArray array = data.optJSONArray(StatUploader.KEY_LIST);
        if (array == null) {
            return stats;
        }
        // Rows are rebuilt from the keys StatUploader wrote, so both must change together.
        // Non-object entries are skipped.
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Stat stat = new Stat();
            stat.sessionId = item.optString(StatUploader.KEY_SESSION_ID);
            stat.statEventName = item.optString(StatUploader.KEY_EVENT);
            JSONObject properties = item.optJSONObject(StatUploader.KEY_PROPERTIES);
            stat.statContent = properties != null ? properties.toString() : null;
            stat.statTime = item.optLong(StatUploader.KEY_TIME);
            stats.add(stat);
        }
        return stats;
    }

    static Stat createStat(String action, JSONObject content) {
        Stat stat = new Stat();
        // A fresh random session id keeps equal events as separate rows.
        stat.sessionId = UUID.randomUUID().toString();
        stat.statEventName = action;
        stat.statContent = content != null ? content.toString() : null;
        // Wall-clock milliseconds at record time, not at upload.
        stat.statTime = System.currentTimeMillis();
        return stat;
    }

    static void log(String message) {
        LogUtils.logd(TAG, message);
    }
}
