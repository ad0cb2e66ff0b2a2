package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Build;
import android.text.TextUtils;

import com.xm.ark.base.utils.log.LogUtils;

import java.io.File;

/**
 * Downloads a file (an app's install package) with the system DownloadManager into the app's
 * external download folder. The download shows in the notification bar unless silent; the
 * callback, when given, gets the saved file's path once the download succeeds.
 */
public final class FileDownloader {

    private static final String TAG = "xmscenesdk_DOWNLOAD";

    private static volatile FileDownloader instance;

    private final Context context;

    private FileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param fileName the saved file's name; the url's last segment when empty
     * @param callback told the saved path on success, may be null
     * @param silent   true to download without a notification
     * @return the download's id, or -1 when it could not start
     */
    public long download(String url, String fileName, ProgressCallback callback, boolean silent) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Uri uri = Uri.parse(url);
        String name = !TextUtils.isEmpty(fileName) ? fileName : uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without the system download service nothing is queued, and -1 is returned like an empty
        // url.
        if (manager == null) {
            LogUtils.logw(TAG, "没有下载服务，无法下载：" + url);
            return -1;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(name)
                .setNotificationVisibility(silent
                        ? DownloadManager.Request.VISIBILITY_HIDDEN
                        : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Without external storage no destination is set, and the system chooses where the file
        // goes.
        if (dir != null) {
            request.setDestinationUri(Uri.fromFile(new File(dir, name)));
        }
        final long downloadId = manager.enqueue(request);
        LogUtils.logi(TAG, "开始下载：" + url + "，id：" + downloadId);
        if (callback != null) {
            watchCompletion(manager, downloadId, callback);
        }
        return downloadId;
    }

    /**
     * Only the completion broadcast for this id is acted on. The receiver stays registered until
     * that broadcast arrives, then removes itself before reading the result.
     */
    private void watchCompletion(DownloadManager manager, long downloadId, ProgressCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                context.unregisterReceiver(this);
                try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                    // Only a successful status reaches the callback. Failed downloads are logged
                    // and the callback is never called.
                    if (cursor != null && cursor.moveToFirst()
                            && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                        // The callback gets a file path taken from the local uri, or null when the
                        // system gave no uri.
                        callback.complete(localUri != null ? Uri.parse(localUri).getPath() : null);
                    } else {
                        LogUtils.logw(TAG, "下载失败，id：" + downloadId);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // the completion comes from the download provider, another app
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
