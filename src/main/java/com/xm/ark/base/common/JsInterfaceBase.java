package com.xm.ark.base.common;

import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Base of the JS interfaces a web container injects by class (JsBridgeRegistry): built with the
 * context, the web view and the container it lives in, held weakly.
 */
public class JsInterfaceBase {

    /**
     * Weak references let the activity, web view and container be collected while JS still holds
     * this object. The getters then return null.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<WebView> webViewRef;
    private final WeakReference<SceneContainer> containerRef;

    public JsInterfaceBase(Context context, WebView webView, SceneContainer container) {
        this.contextRef = new WeakReference<>(context);
        this.webViewRef = new WeakReference<>(webView);
        this.containerRef = new WeakReference<>(container);
    }

    /**
     * Returns null once the context has been collected, so callers must check.
     */
    protected Context getContext() {
        return contextRef.get();
    }

    protected WebView getWebView() {
        return webViewRef.get();
    }

    protected SceneContainer getContainer() {
        return containerRef.get();
    }
}
