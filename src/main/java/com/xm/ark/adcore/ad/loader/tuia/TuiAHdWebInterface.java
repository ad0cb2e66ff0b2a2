package com.xm.ark.adcore.ad.loader.tuia;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xm.ark.base.common.JsInterfaceBase;
import com.xm.ark.base.common.SceneContainer;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.JsBridgeRegistry;

/**
 * 推啊互动广告落地页的JS接口，注册名"TAHandler"；页面关闭时回调互动广告的关闭监听
 */
public class TuiAHdWebInterface extends JsInterfaceBase {

    private static final String TAG = "xmscenesdk_TuiA";

    private final Context context;

    /**
     * Keeps its own reference to the context so close() can tell whether there is an Activity to
     * finish.
     */
    public TuiAHdWebInterface(Context context, WebView webView, SceneContainer container) {
        super(context, webView, container);
        this.context = context;
    }

    /**
     * 互动页面请求关闭
     */
    @JavascriptInterface
    public void close() {
        LogUtils.logi(TAG, "TAHandler close");
        JsBridgeRegistry.getInstance().notifyClose();
        // JavaScript interface methods run on a WebView background thread, so finish is posted to
        // the UI thread. A non-Activity context only gets the close notification.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(activity::finish);
        }
    }
}
