package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device serial number to the attribution service's additional info
 * (/api/sdk/additionalInfo {serialNumber}) when it differs from the last one sent. Without a
 * readable serial (no permission, or "unknown") nothing is sent.
 */
public class SerialNumberReporter {

    private static final String TAG = "xmscenesdk_USER";
    private static final String KEY_SERIAL = "key_reported_serial_number";

    public void report(Application application) {
        String serial = readSerial();
        // Build.UNKNOWN is what the platform returns when the serial is withheld; nothing is sent
        // then.
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equalsIgnoreCase(serial)) {
            return;
        }
        PrefsStore store = new PrefsStore(application, "scenesdkother");
        // The same serial is not sent again once it has been stored.
        if (serial.equals(store.getString(KEY_SERIAL))) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("serialNumber", serial);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
            return;
        }
        // The serial is stored only on success, so a failed post is tried again on the next report
        // call.
        String url = NetParams.buildUrl(NetParams.getSdkUrl(), "commerce_attribution_service", "/api/sdk/additionalInfo");
        ((RequestBuilder) RequestBuilder.from(application)
                .url(url)
                .body(body)
                .method(Request.Method.POST)
                .success(response -> store.putString(KEY_SERIAL, serial))
                .error(error -> LogUtils.logw(TAG, "上报序列号失败：" + (error != null ? error.getMessage() : null)))
                .build())
                .send();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readSerial() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 the serial comes from a call that throws SecurityException
                // without the needed permission. Older versions read the field.
                return Build.getSerial();
            }
            return Build.SERIAL;
        } catch (SecurityException e) {
            // A missing permission reads as no serial, so report sends nothing.
            return null;
        }
    }
}
