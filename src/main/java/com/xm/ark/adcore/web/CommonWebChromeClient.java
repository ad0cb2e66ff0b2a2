package com.xm.ark.adcore.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the SDK's web pages: hands the page's file chooser requests to the page's
 * container, which picks the file and answers through the given callback.
 */
public class CommonWebChromeClient extends WebChromeClient {

    private final CommonWebCallback callback;

    public CommonWebChromeClient(CommonWebCallback callback) {
        this.callback = callback;
    }

    /**
     * File chooser of old web views (before Android 5, not part of the public API).
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Not an override: old web views find this method by name, so keep its signature.
        if (callback != null) {
            callback.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (callback == null) {
            // Returning false lets the web view cancel the request itself.
            return false;
        }
        // After returning true the container must answer filePathCallback once, with null on
        // cancel, or later chooser requests get no answer.
        callback.showFileChooserCallBack(filePathCallback);
        return true;
    }

    /**
     * The container that picks files for the page.
     */
    public interface CommonWebCallback {

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg);
    }
}
