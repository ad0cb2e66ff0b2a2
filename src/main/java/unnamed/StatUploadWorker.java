/*
 * Keeps a stat cache on one handler thread, with all database work done in handleMessage. sendStat
 * stores stats in the Room-backed StatRepository. queryUpload counts pending rows; once there are
 * at least limit of them, and android id is not disabled, call marks them uploading in a
 * transaction and StatUploader sends them. sendUpload marks the rows the server confirmed as
 * uploaded. sendReset returns uploading rows to pending and deletes uploaded ones. A locked
 * database makes a message retry after 3 s the first time and after 5 s on later locks.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Message;

import androidx.room.InvalidationTracker;

import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.cache.repository.Stat;
import com.xm.ark.statistics.cache.repository.StatRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

final class StatUploadWorker implements Handler.Callback, Callable<List<Stat>> {
    private static final int MSG_RESET = 101;
    private static final int MSG_UPLOAD_DATA = 102;
    private static final int MSG_QUERY_UPLOAD = 103;
    private static final int MSG_STORE_STAT = 104;

    /**
     * Volatile flag set only after the hook is installed; until then every message tries the
     * reflection again.
     */
    private volatile boolean hooked = false;

    /**
     * Wraps a payload after its first lock so later dispatches take the 5 s retry path;
     * dispatchMessage unwraps either form.
     */
    private static class RetryMessage {
        int retryCount;
        Object payload;
    }

    private final Handler handler;
    private final StatUploader uploader;
    private final StatUploadListener listener;

    StatUploadWorker(StatConfig config, StatUploadListener uploadListener) {
        uploader = new StatUploader(config);
        listener = uploadListener;
        // The handler is created with this worker as its callback, so every send method ends up in
        // handleMessage.
        handler = StatHelper.createHandler("com.xm.ark.thread.statCache", this);
    }

    private void hookRefreshRunnable() {
        if(hooked) {
            return;
        }
        try {
            // Swaps Room's private mRefreshRunnable for a wrapper that logs exceptions from the
            // refresh instead of letting them escape. A null runnable returns without setting
            // hooked, so the next message tries again.
            final InvalidationTracker tracker = StatRepository.getDatabase().getInvalidationTracker();
            Class<?> clz = tracker.getClass();
            Field field = clz.getDeclaredField("mRefreshRunnable");
            field.setAccessible(true);
            final Runnable original = (Runnable)field.get(tracker);
            if(original == null) {
                return;
            }
            field.set(tracker, new Runnable() {
                @Override
                public void run() {
                    try {
                        original.run();
                    } catch (Exception e) {
                        LogUtils.loge("xmscenesdk_STAT_UPLOAD", e);
                    }
                }
            });
            hooked = true;
        } catch (Exception e) {
            LogUtils.loge("xmscenesdk_STAT_UPLOAD", e);
        }
    }

    private void dispatchMessage(Message message) {
        Object msg = message.obj;
        switch (message.what) {
            case MSG_UPLOAD_DATA:
                // After a lock retry, the payload arrives wrapped in RetryMessage.
                JSONObject data = msg instanceof RetryMessage ? (JSONObject)((RetryMessage)msg).payload : (JSONObject)msg;
                // Only stats parsed from the server response are marked uploaded; a null or empty
                // list writes nothing.
                List<Stat> duplicate = StatHelper.parseUploadedStats(data);
                if (duplicate != null && !duplicate.isEmpty()) {
                    StatRepository.getStatDao().markUploadSuccess(duplicate);
                    StatHelper.log("更新数据库(上传成功) ----- " + duplicate);
                }
                return;
            case MSG_RESET:
                // Uploading rows go back to pending before uploaded rows are deleted, so an
                // interrupted upload is retried rather than lost.
                StatRepository.getStatDao().resetUploadingStatus();
                StatRepository.getStatDao().deleteUploaded();
                StatHelper.log("更新数据库(重置状态) ----- 上传中更新为未上传,删除上传成功");
                return;
            case MSG_QUERY_UPLOAD:
                StatHelper.log("查找上传 ----- ");
                int limit = msg instanceof RetryMessage ? (Integer)((RetryMessage)msg).payload : (Integer)msg;
                int count = 0;
                try {
                    // A failed count is logged and treated as zero, so nothing is uploaded.
                    count = StatRepository.getStatDao().countPending();
                } catch (Exception e) {
                    LogUtils.loge("xmscenesdk_STAT_UPLOAD", e);
                }

                // State 2 is reported whenever anything is pending, even below the limit.
                if (listener != null && count != 0) {
                    listener.onUploadStateChanged(2);
                }

                // Uploads only when count reaches the limit, e.g. limit 10 with 7 pending waits,
                // while limit 0 uploads any non-zero count.
                if (count == 0 || count < limit) {
                    return;
                }
                IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
                if(service.isDisableAndroidId()) {
                    // id禁用
                    StatHelper.log("id禁用(不用上传) ----- ");
                    return;
                }
                try {
                    // runInTransaction 方法会有可能会报 SQLiteDatabaseLockedException
                    List<Stat> all = StatRepository.getDatabase().runInTransaction(this);
                    // The upload is reached only if the transaction returns. A full database skips
                    // it, and a lock propagates to handleMessage for a retry.
                    uploader.upload(all);
                    StatHelper.log("请求服务器(正在上传) ----- " + all);
                } catch (SQLiteFullException e) {
                    e.printStackTrace();
                }
                return;
            case MSG_STORE_STAT:
                Stat data1 = msg instanceof RetryMessage ? (Stat)((RetryMessage)msg).payload : (Stat)msg;
                try {
                    // When the database is full the stat is dropped, but it is still logged as
                    // stored.
                    StatRepository.getStatDao().insert(data1);
                } catch (SQLiteFullException e) {
                    e.printStackTrace();
                }
                StatHelper.log("存到数据库(等待上传) ----- " + data1);
                return;
            default: return;
        }
    }

    private void retryMessage(Message message, SQLiteDatabaseLockedException e) {
        long delay;
        Object payload = message.obj;
        if (payload instanceof RetryMessage) {
            // Wrapped messages carry retryCount 1, so they take the 5 s branch.
            if(((RetryMessage) payload).retryCount != 1){
                throw e;
            } else {
                // A transaction left open by the failed runInTransaction is ended before
                // rescheduling.
                if (StatRepository.getDatabase().inTransaction()) {
                    StatRepository.getDatabase().endTransaction();
                }
                delay = 5000L; // 5s
                LogUtils.logd("xmscenesdk_STAT_UPLOAD", "5s后重新上传 ----- ");
            }
        } else {
            RetryMessage mine = new RetryMessage();
            mine.retryCount = 1;
            mine.payload = payload;
            // The wrapper is put on the copied message, so the next dispatch unwraps the original
            // payload.
            message.obj = mine;
            delay = 3000L; // 3s
            LogUtils.logd("xmscenesdk_STAT_UPLOAD", "3s后重新上传 ----- ");
        }
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public List<Stat> call() throws Exception {
        // Uploaded rows are deleted first so only pending ones remain. A failed query yields an
        // empty list and nothing is marked.
        StatRepository.getStatDao().deleteUploaded();
        List<Stat> list;
        try {
            list = StatRepository.getStatDao().queryPending();
        } catch (Exception e) {
            list = new ArrayList<>();
            LogUtils.loge("xmscenesdk_STAT_UPLOAD", e);
        }
        List<String> ids = new ArrayList<>();

        if (list.isEmpty()) {
            return list;
        }

        for (Stat value : list) {
            // Rows are marked uploading by sessionId.
            ids.add(value.sessionId);
        }

        StatRepository.getStatDao().markUploading(ids);
        return list;
    }

    void sendStat(String action, JSONObject stat) {
        Stat data = StatHelper.createStat(action, stat);
        // The Stat is built on the caller's thread; the insert happens later on the handler
        // thread.
        Message message = handler.obtainMessage(MSG_STORE_STAT, data);
        handler.sendMessage(message);
    }

    void sendReset() {
        Message message = handler.obtainMessage(MSG_RESET);
        handler.sendMessage(message);
    }

    void sendUpload(JSONObject protoRequest) {
        // Only the data object extracted from the response is queued.
        JSONObject params = NetParams.getDataObject(protoRequest);

        Message message = handler.obtainMessage(MSG_UPLOAD_DATA, params);
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message == null) {
            return false;
        }

        // The hook is attempted before every dispatch until it succeeds.
        hookRefreshRunnable();

        try {
            dispatchMessage(message);
        } catch (SQLiteDatabaseLockedException e) {
            // The message is copied because the handler recycles the original once this method
            // returns.
            retryMessage(Message.obtain(message), e);
        } catch(SQLiteFullException e) {
            // Full-disk and disk I/O errors drop the message with no retry.
            e.printStackTrace();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    void queryUploadDefault() {
        // Limit 0 means upload whenever anything is pending.
        queryUpload(0);
    }

    void queryUpload(int limit) {
        Message message = handler.obtainMessage(MSG_QUERY_UPLOAD, limit);
        handler.sendMessage(message);
    }
}
