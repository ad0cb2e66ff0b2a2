package com.xm.ark.adcore.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xm.ark.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import unnamed.WebNotifyEvent;

/**
 * Shared handling of the SDK's web views: settings, running page scripts, posting the request
 * JSON, app schemes, telling the pages which web view is in front, and releasing a web view.
 */
public class WebViewHelper {

    private static final String TAG = "WebViewHelper";
    private static final String JS_PREFIX = "javascript:";

    private WebViewHelper() {
    }

    /**
     * JavaScript, DOM storage, file access for uploads, wide view port, mixed content for the
     * SDK's http hosts, and remote debugging in debug builds.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(Context context, WebView webView, boolean debug) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Fixed at 100 so page text ignores the system font size.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets https pages load http resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // This setting is static and process-wide, so the last call decides it for every web view.
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    /**
     * Runs a page script ("javascript:fn()" or plain "fn()"); nothing when the web view is gone.
     */
    public static void evaluateScript(WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        // evaluateJavascript takes bare code; the prefix only works with loadUrl, so it is
        // stripped.
        String code = script.startsWith(JS_PREFIX) ? script.substring(JS_PREFIX.length()) : script;
        try {
            // WebView calls belong on its UI thread; a failure here is only logged.
            webView.evaluateJavascript(code, null);
        } catch (Exception e) {
            LogUtils.logw(TAG, "evaluate script failed : " + e.getMessage());
        }
    }

    /**
     * Puts the arguments, as quoted JS strings, into the call's parentheses:
     * formatScript("javascript:f()", "a", "b") gives "javascript:f("a","b")".
     */
    public static String formatScript(String call, Object... args) {
        if (call == null) {
            return null;
        }
        StringBuilder argList = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    argList.append(',');
                }
                // JSONObject.quote escapes quotes, backslashes and control characters into a JS
                // string literal. A null argument becomes "", and numbers become strings:
                // formatScript("g", 1) gives g("1").
                argList.append(JSONObject.quote(args[i] != null ? String.valueOf(args[i]) : ""));
            }
        }
        // Inserts after the last "(": "f()" becomes "f(" + args + ")". A call with no parenthesis
        // gets "(args)" appended.
        int open = call.lastIndexOf('(');
        if (open < 0) {
            return call + "(" + argList + ")";
        }
        return call.substring(0, open + 1) + argList + call.substring(open + 1);
    }

    /**
     * Loads the url by POST with the JSON as the body.
     */
    public static void postUrl(WebView webView, String url, JSONObject params) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A null params object posts "{}". The body is always UTF-8.
        String body = params != null ? params.toString() : "{}";
        webView.postUrl(url, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens a non-web url (an app scheme, tel:, mailto:, intent:) with the app that handles it.
     *
     * @return true when the url isn't http(s), so the web view must not load it
     */
    public static boolean handleUrlScheme(Context context, String url) {
        // Returns false for the schemes the web view loads itself.
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("about:") || url.startsWith(JS_PREFIX)) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Keeps to activities that accept browser links, drops any component or selector the
            // page named, and strips URI grant flags.
            if (url.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            LogUtils.logw(TAG, "bad intent url : " + url);
        } catch (Exception e) {
            LogUtils.logw(TAG, "no app for url : " + url);
        }
        // Returns true even when nothing opened, so the web view never tries to load the scheme.
        return true;
    }

    /**
     * Tells every SDK web view which one is in front now (what 0: resumed), so only that one
     * passes web messages to its page.
     */
    public static void sendLifecycleEvent(int what, String uniqueFlag) {
        // Posted on the default EventBus; each web view compares uniqueFlag with its own.
        EventBus.getDefault().post(new WebNotifyEvent(what, uniqueFlag));
    }

    /**
     * Stops and destroys the web view after taking it out of its parent.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // Taken out of its parent before destroy. The chrome client is cleared first, so no
            // callbacks reach the owner afterwards.
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.setWebChromeClient(null);
            }
            webView.destroy();
        } catch (Exception e) {
            // Failures are only logged, so callers can call this during teardown without a try.
            LogUtils.logw(TAG, "destroy web view failed : " + e.getMessage());
        }
    }
}
