package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xm.ark.adcore.web.CommonWebViewActivity;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the page a launch protocol names: {"type": ..., "param": {...}}.
 * - "webview": CommonWebViewActivity, each param entry passed as the intent extra of that name
 *   (htmlUrl, title, withHead, style, activityEntrance, ...).
 * - "ownerJumpProtocol": the host app's own link in param.jumpProtocolStr, opened as a view intent.
 * - "withdraw": the support module's withdraw page.
 * - "jumpSignIn": the sign-in welfare page, its ad path made of param.activityEntrance and activityId.
 * Other types have no page here and are only logged. The protocol is read leniently, so unquoted
 * keys and values are accepted.
 */
public final class WebViewLauncher {

    private static final String TAG = "xmscenesdk_LAUNCH";

    private WebViewLauncher() {
    }

    public static void launch(Context context, String protocol) {
        if (context == null || TextUtils.isEmpty(protocol)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(protocol);
            String type = json.optString("type");
            JSONObject param = json.optJSONObject("param");
            // A missing or non-object param counts as empty, so "webview" still opens, just with
            // no extras.
            if (param == null) {
                param = new JSONObject();
            }
            if ("webview".equals(type)) {
                openWebView(context, param);
            } else if ("ownerJumpProtocol".equals(type) && !TextUtils.isEmpty(param.optString("jumpProtocolStr"))) {
                openLink(context, param.optString("jumpProtocolStr"));
            } else if ("withdraw".equals(type)) {
                ServiceRegistry.getService(ISupportService.class).launchWithdrawActivity(context);
            } else if ("jumpSignIn".equals(type)) {
                SceneAdPath path = new SceneAdPath(param.optString("activityEntrance"), param.optString("activityId"));
                ServiceRegistry.getService(ISupportService.class).openSignFuliActivity(context, new Intent().putExtra("start_from", path));
            } else {
                LogUtils.logw(TAG, "不支持的跳转协议：" + protocol);
            }
        } catch (JSONException e) {
            LogUtils.loge(TAG, "跳转协议解析失败：" + protocol);
        }
    }

    private static void openWebView(Context context, JSONObject param) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = param.opt(key);
            // Boolean, Integer and Long keep their own extra types. Every other number falls
            // through to the Number branch as a double.
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Number) {
                intent.putExtra(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                // Nested objects and arrays go as their JSON text, for example {"a":1} as that
                // string.
                intent.putExtra(key, value.toString());
            } else if (value != null && value != JSONObject.NULL) {
                // JSON null adds no extra. Strings and any other values go as their toString.
                intent.putExtra(key, value.toString());
            }
        }
        start(context, intent);
    }

    private static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // With no activity to handle the link it is logged and skipped, because starting it would
        // throw.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            LogUtils.logw(TAG, "没有可以打开该链接的页面：" + link);
            return;
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A context that isn't an activity, such as the Application, can only start an
            // activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
