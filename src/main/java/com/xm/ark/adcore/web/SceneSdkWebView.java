/*
 * Hosts a pull-to-refresh WebView with a loading page and an error view, and runs each page load
 * from start to the shown or failed state. onFinishInflate registers the view on the event bus,
 * finds the child views, configures the WebView's clients, then creates the main-thread handler
 * and the timeout task. startLoad resets the per-load flags, shows the loading page and arms a
 * 30-second timeout. It then sends start_from, adHead, phead and extra parameters to the page,
 * either as a JSON body through WebViewHelper.postUrl or as request headers. The chrome client's
 * first 100% progress of a load picks the web view or the error view from loadFailed, which the
 * error callbacks, the network check and the timeout set. Event-bus handlers relay login changes
 * and web messages to the page, and destroy releases views, clears the handler and unregisters.
 */
package com.xm.ark.adcore.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.R;
import com.xm.ark.adcore.ad.view.CommonErrorView;
import com.xm.ark.adcore.ad.view.CommonPageLoading;
import com.xm.ark.adcore.ad.view.CommonPullToRefreshWebView;
import com.xm.ark.adcore.ad.view.ObservableWebView;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.base.beans.AdModuleExcitationBean;
import com.xm.ark.base.common.EventBusHelper;
import com.xm.ark.base.common.SceneContainer;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.OnRefreshListener;
import unnamed.RefreshLayout;
import unnamed.UserIdChangeEvent;
import unnamed.WebMessageData;
import unnamed.WebMessageEvent;
import unnamed.WebNotifyEvent;

/**
 * Passes itself as the SceneContainer for the JS interface when no other container is given, and
 * as the chrome client's file-chooser callback, forwarding file-chooser requests to
 * fileChooserCallBack.
 */
public class SceneSdkWebView extends RelativeLayout implements SceneContainer, WebPageControl, CommonWebChromeClient.CommonWebCallback {

    protected final String tag = getClass().getSimpleName();
    protected final long loadTimeout = 30 * 1000L;// 页面加载超时时间，30秒
    protected ObservableWebView webView;
    protected CommonPullToRefreshWebView pullToRefreshWebView;
    protected CommonErrorView errorView;
    protected CommonPageLoading loadingPage;
    protected SceneSdkBaseWebInterface webInterface;
    /**
     * Created on the main looper by initBase and nulled by destroy; every use checks for null, so
     * after destroy no timeout can be posted.
     */
    protected Handler handler;
    protected Runnable timeoutRunnable;
    /**
     * Defaults to true, and each call to loadUrl or loadUrlWithData overwrites it with that call's
     * isNeedHeader.
     */
    protected boolean sendAdHead = true;
    protected boolean reloadWhenLogin;
    /**
     * 本次加载是否已处理过进度100%的事件
     */
    private boolean progressDone = false;
    protected String firstUrl;
    /**
     * When true, the page is loaded with a JSON body through WebViewHelper.postUrl; when false, it
     * is loaded with loadUrl and the same values as string headers. loadUrl sets it to false and
     * loadUrlWithData sets it to true.
     */
    private boolean useBridgeLoad = true;
    /**
     * Only loadUrlWithData sets this, and loadUrl does not clear it. Its keys are merged into the
     * JSON body but never into the header map.
     */
    private String extraJsonParams;
    protected boolean enableOnResumeOnPause = true;
    private boolean enableOnBackPressed;
    private boolean hasPendingError = false;
    private boolean hasPendingLoad = false;
    /**
     * Becomes true only when a load reaches 100% without loadFailed; every new load or in-page
     * navigation resets it.
     */
    protected boolean pageShown = false;
    private LoadListener loadListener;
    /**
     * Set by the timeout task so that a late 100% progress for the timed-out load does not replace
     * the error view with the web view. The next handled 100% clears it.
     */
    protected boolean ignoreNextProgress = false;
    protected boolean debugEnabled = SceneAdSdk.isDebug();
    private WebLoadListener cusWebLoadListener;
    private RefreshProxyListener refreshProxyListener;
    private CommonWebChromeClient.CommonWebCallback fileChooserCallBack;
    /**
     * Looked up lazily by getNativeAdGroup and then cached.
     */
    ViewGroup nativeAdGroup;
    protected boolean loadFailed = false;
    private ViewGroup bannerContainer;
    private long lastLoadTime;
    /**
     * Kept so that a callback set before initWebView runs is still attached to the web view when
     * the web view is created.
     */
    private ObservableWebView.OnScrollChangedCallback scrollChangedCallback;
    /**
     * 封装AdPath, 加载页面时透传给H5
     */
    private SceneAdPath adPath = null;
    /**
     * Gates onWebMessageEvent; onWebNotifyEvent decides whether this view is currently the one
     * that receives messages.
     */
    private boolean notifyEnabled = true;


    /**
     * Sets nothing up. The child views, handler and timeout task exist only after onFinishInflate,
     * so a view built in code without inflation has a null webView and most methods do nothing.
     */
    public SceneSdkWebView(Context context) {
        super(context);
    }


    public SceneSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after initViews in onFinishInflate. Until then handler and timeoutRunnable are null,
     * and startLoad skips arming the timeout.
     */
    private void initBase() {
        initHandler();
        initTimeoutTask();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Retry from the error view restarts a full load; trackViewOnClick reports the click to the
     * Sensors analytics SDK.
     */
    @SensorsDataInstrumented
    private void onRetryClick(View view) {
        startLoad();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * After a failed or timed-out load, the page is reloaded from scratch with startLoad.
     * Otherwise the page is asked to refresh itself through its JS refresh() function. The
     * pull-to-refresh listener calls this.
     */
    public void refresh2() {
        if (webView != null) {
            if (loadFailed) {
                startLoad();
            } else {
                WebViewHelper.evaluateScript(webView, "javascript:refresh()");
            }
        }
    }

    /**
     * Bypasses startLoad, so there is no loading page, no timeout and no rebuilt body or headers.
     */
    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    // <editor-fold defaultstate="expand" desc="视图显示逻辑">

    protected void showWebView() {
        ViewUtils.show(webView);
    }

    protected void hideWebView() {
        ViewUtils.hide(webView);
    }

    protected void showErrorView() {
        ViewUtils.show(errorView);
    }

    protected void hideErrorView() {
        ViewUtils.hide(errorView);
    }

    protected void showRefreshView() {
        ViewUtils.show(pullToRefreshWebView);
    }

    protected void hideRefreshView() {
        ViewUtils.hide(pullToRefreshWebView);
    }


    @Override
    public void showLoadingPage() {
        ViewUtils.show(loadingPage);
    }

    @Override
    public void hideLoadingPage() {
        ViewUtils.hide(loadingPage);
    }

    // </editor-fold>

    @Override
    public void updateTipStatus(int status) {

    }

    @Override
    public void showRewardView(AdModuleExcitationBean adModuleExcitationBean) {


    }

    @Override
    public void showExitRewardView(AdModuleExcitationBean adModuleExcitationBean) {

    }

    protected void startLoad() {
        // These flags are cleared before the null check, so they reset even when no load can
        // start.
        hasPendingError = false;
        hasPendingLoad = false;
        progressDone = false;
        ignoreNextProgress = false;
        lastLoadTime = System.currentTimeMillis();
        // webInterface exists only after setupJsInterface or setupDefaultJsInterface has run on a
        // created web view. Without it, nothing is loaded or shown.
        if (webView == null || webInterface == null) {
            return;
        }
        pageShown = false;
        loadFailed = false;

        // 展示加载中的界面
        showLoadingPage();
        // Ends any running pull-to-refresh and notifies refreshProxyListener before the new load
        // begins.
        onRefreshComplete();
        hideErrorView();
        hideWebView();

        // Removing before posting leaves exactly one pending timeout, so each call restarts the
        // full 30000 ms window.
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, loadTimeout);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Mirrors jsonObject with each value turned into a string, for the header-based load.
            Map<String, String> headerMap = new HashMap();
            // For example, a path with module id M and activity id A gives start_from =
            // {"activityEntrance":M,"activityId":A} in both the body and the headers.
            if (adPath != null) {
                // 仅做透传处理
                JSONObject startFrom = new JSONObject();
                startFrom.put("activityEntrance", adPath.getModuleId());
                startFrom.put("activityId", adPath.getActivityId());
                jsonObject.put("start_from", startFrom);
                headerMap.put("start_from", startFrom.toString());
            }

            if (sendAdHead) {
                JSONObject jsonObject1 = NetParams.buildCommonParams(getContext());
                jsonObject.put("adHead", jsonObject1);
                headerMap.put("adHead", jsonObject1.toString());
                jsonObject.put("phead", SceneAdSdk.getRequestHeader2());
                headerMap.put("phead", SceneAdSdk.getRequestHeader2().toString());
            }
            // Extra keys are written last, so a same-named key overrides the built one. For
            // example, extras {"phead":1} replace phead in the body, but the phead header is
            // unchanged.
            if (extraJsonParams != null && !TextUtils.isEmpty(extraJsonParams)) {
                JSONObject extraMap = new JSONObject(extraJsonParams);
                Iterator<String> iterator = extraMap.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, extraMap.get(key));
                }
            }

            // A JSONException here, such as from malformed extraJsonParams, skips the load
            // entirely. The loading page stays up until the timeout shows the error view.
            if (useBridgeLoad) {
                WebViewHelper.postUrl(webView, firstUrl, jsonObject);
            } else {
                String data = jsonObject.toString();
                // The data is "{}" only when there is no adPath, sendAdHead is false and there are
                // no extras. In that case the URL is loaded without headers.
                if (TextUtils.isEmpty(data) || data.equals("{}")) {
                    webView.loadUrl(firstUrl);
                    // Reports the load to the Sensors analytics SDK after the WebView call.
                    SensorsDataAutoTrackHelper.loadUrl2(webView, firstUrl);
                } else {
                    webView.loadUrl(firstUrl, headerMap);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, firstUrl, headerMap);
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * 必须先调用此方法设置JsInterface，否则JsInterface为null
     *
     * @see #setupJsInterface(SceneContainer)
     */
    public void setupDefaultJsInterface() {
        // Passing null makes this view itself the container that the JS interface talks to.
        setupJsInterface(null);
    }

    /**
     * 必须先调用此方法设置JsInterface，否则JsInterface为null
     */
    public void setupJsInterface(SceneContainer sceneContainer) {
        // webview如果没有创建，不设置jsinterface
        if (webView == null) {
            return;
        }

        // A non-null container takes the place of this view as the interface's SceneContainer. The
        // interface is then registered on the web view, replacing the previous one.
        if (sceneContainer == null) {
            webInterface = new SceneSdkBaseWebInterface(getContext(), webView, this);
        } else {
            webInterface = new SceneSdkBaseWebInterface(getContext(), webView, sceneContainer);
        }
        webView.setJavascriptInterface(webInterface);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Returns the flag unchanged, so the caller gets true exactly when the page's onBackPressed()
     * JS function was invoked.
     */
    @Override
    public boolean handleBackPressed() {
        if (enableOnBackPressed) {
            WebViewHelper.evaluateScript(webView, "javascript:onBackPressed()");
        }
        return enableOnBackPressed;
    }

    /**
     * Found by id on first use, and cached once the lookup returns non-null.
     */
    @Override
    public ViewGroup getNativeAdGroup() {
        if (nativeAdGroup == null) {
            nativeAdGroup = findViewById(R.id.native_ad_group);
        }
        return nativeAdGroup;
    }

    @Override
    public void close() {
        // Returns null unless the view's context is itself an Activity, so a wrapped context makes
        // close do nothing.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void pullToRefresh() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.autoRefresh();
        }
    }

    @Override
    public void enablePullToRefresh(boolean enable) {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setEnableRefresh(enable);
        }
    }

    @Override
    public void enableOnBackPressed(boolean enable) {
        enableOnBackPressed = enable;
    }

    @Override
    public void setActionButtons(String s) {

    }

    @Override
    public void onResume() {
        if (webInterface != null) {
            // The lifecycle event is sent whenever an interface exists, even when the JS callbacks
            // are disabled. onPause sends no such event.
            WebViewHelper.sendLifecycleEvent(0, webInterface.getUniqueFlag());
        }
        if (enableOnResumeOnPause) {
            WebViewHelper.evaluateScript(webView, "javascript:onResume()");
        }
    }

    @Override
    public void onPause() {
        if (enableOnResumeOnPause) {
            WebViewHelper.evaluateScript(webView, "javascript:onPause()");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserIdChangeEvent(UserIdChangeEvent event) {
        if (event != null && webView != null) {
            // Only event code 1 is handled, and it restarts the load only when reloadWhenLogin is
            // set.
            if (event.getWhat() == 1) {
                if (reloadWhenLogin) {
                    startLoad();
                }
            }
        }
    }

    @Override
    public void reload() {
        startLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebNotifyEvent(WebNotifyEvent event) {
        if (event != null && webView != null) {
            // Only the view whose interface flag equals the event data keeps notifyEnabled. For
            // example, with two views flagged A and B, data A enables A and disables B, so later
            // web messages reach only A. With no interface or null data, the view is enabled.
            if (event.getWhat() == 0) {
                String currentFlag = "";
                if (webInterface != null && event.getData() != null) {
                    currentFlag = webInterface.getUniqueFlag();
                    notifyEnabled = currentFlag.equals(event.getData());
                } else {
                    notifyEnabled = true;
                }
                LogUtils.logi(tag, "webview onWebNotifyEvent " + currentFlag + " ; mOnNotify = " + notifyEnabled);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebMessageEvent(WebMessageEvent event) {
        if (notifyEnabled && event != null && webView != null) {
            if (event.getWhat() == 0) {
                WebMessageData webMessageData = event.getData();
                LogUtils.logi(tag, "webview onWebMessageEvent " + webMessageData.getValue());
                // Key and value are passed into the page's onNotifyWebMessage() call through
                // WebViewHelper.formatScript.
                WebViewHelper.evaluateScript(webView, WebViewHelper.formatScript("javascript:onNotifyWebMessage()", webMessageData.getKey(), webMessageData.getValue()));
            }
        }
    }

    @Override
    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    @Override
    public Activity getActivity() {
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Every field is nulled, so later calls become no-ops through their null checks.
     */
    public void destroy() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.onRefreshComplete();
            pullToRefreshWebView.clearAnimation();
            pullToRefreshWebView = null;
        }
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
        if (webInterface != null) {
            webInterface.destroy();
            webInterface = null;
        }
        if (loadingPage != null) {
            loadingPage.clearAnimation();
            loadingPage = null;
        }
        if (errorView != null) {
            // 错误按钮点击回调置空
            errorView.setRefrshBtClickListner(null);
            errorView = null;
        }
        if (cusWebLoadListener != null) {
            cusWebLoadListener = null;
        }
        setLoadListener(null);
        setFileChooserCallBack(null);
        if (handler != null) {
            // Drops any pending timeout so that it cannot run against released views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        timeoutRunnable = null;
        // Balances the register call in onFinishInflate.
        EventBusHelper.unregister(this);
    }

    public void setOnRefreshProxyListener(RefreshProxyListener listener) {
        this.refreshProxyListener = listener;
    }

    /**
     * Header mode. Extras left by an earlier loadUrlWithData still go into the body built by
     * startLoad.
     */
    public void loadUrl(String url, boolean isNeedHeader) {
        useBridgeLoad = false;
        firstUrl = url;
        sendAdHead = isNeedHeader;
        startLoad();
    }

    /**
     * 携带额外的json参数加载url
     *
     * @param data json
     */
    public void loadUrlWithData(String url, String data, boolean isNeedHeader) {
        // Bridge mode: the URL is posted with the JSON body, extras included.
        useBridgeLoad = true;
        extraJsonParams = data;
        firstUrl = url;
        sendAdHead = isNeedHeader;
        startLoad();
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 设置是否回调函数
     *
     * @param enable
     */
    @Override
    public void enableOnResumeOnPause(boolean enable) {
        enableOnResumeOnPause = enable;
    }

    /**
     * 用户切换时，是否刷新一次H5页面
     *
     * @param enable
     */
    @Override
    public void enableReloadWhenLogin(boolean enable) {
        reloadWhenLogin = enable;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdPath(SceneAdPath adPath) {
        this.adPath = adPath;
    }

    /**
     * post json 数据给 webview
     *
     * @param data
     */

    public void postToWeb(Object data) {
        // webView is dereferenced directly, so this requires an inflated view that has not been
        // destroyed.
        this.webView.postData(data);
    }

    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void hideLoadingDialog() {
    }

    protected JSONObject getPostData() {
        return null;
    }

    protected void initTimeoutTask() {
        // Runs on the main thread 30000 ms after startLoad unless a handled 100% progress removes
        // it first.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // 页面加载超时，屏蔽进度条完成事件，并显示errorView
                ignoreNextProgress = true;
                loadFailed = true;
                if (pullToRefreshWebView != null) {
                    pullToRefreshWebView.onRefreshComplete();
                }
                hideWebView();
                hideLoadingPage();
                showErrorView();
            }
        };
    }

    @Override
    public void onRefreshComplete() {
        // Runs at every startLoad and every handled 100% progress, so refreshProxyListener hears
        // about both.
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.onRefreshComplete();
        }
        if (refreshProxyListener != null) {
            refreshProxyListener.onComplete();
        }
    }

    /**
     * pullToRefreshWebView must already be found, as initViews does just before calling this; the
     * web view is its refreshable child.
     */
    protected void initWebView() {
        //pull to refresh web
        webView = (ObservableWebView) pullToRefreshWebView.getRefreshableView();
        //去除网页阴影
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        WebViewHelper.setupWebView(getContext(), webView, debugEnabled);
        webView.setWebChromeClient(new CommonWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100, or any 100 after one was already handled, only checks the
                // network. For example, progress 40 with no network sets loadFailed, and the next
                // handled 100 shows the error view.
                if (progressDone || newProgress < 100) {
                    if (!Machine.isNetworkOK(getContext())) {
                        loadFailed = true;
                    }
                } else {
                    // onLoaded fires for the first 100 of every load, including failed and
                    // timed-out ones, before any view switch.
                    if (loadListener != null) {
                        loadListener.onLoaded();
                    }
                    onRefreshComplete();
                    // 不显示此次的加载完成事件
                    if (ignoreNextProgress) {
                        ignoreNextProgress = false;
                        return;
                    }
                    progressDone = true;
                    if (!loadFailed) {
                        pageShown = true;
                        hideLoadingPage();
                        hideErrorView();
                        showWebView();
                        showRefreshView();
                    } else {
                        showErrorView();
                        hideLoadingPage();
                        hideWebView();
                        hideRefreshView();
                        // Cleared after the error view is shown so that the next load starts
                        // unmarked.
                        loadFailed = false;
                    }
                    // A handled completion, successful or failed, cancels the pending timeout.
                    if (handler != null && timeoutRunnable != null) {
                        handler.removeCallbacks(timeoutRunnable);
                    }
                    if (cusWebLoadListener != null) {
                        cusWebLoadListener.onComplete();
                    }
                }
                // Every progress value is forwarded, including ones after completion.
                if (cusWebLoadListener != null) {
                    cusWebLoadListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (cusWebLoadListener != null) {
                    cusWebLoadListener.onReceivedTitle(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new page start clears the failure, shown and done flags, but not
                // ignoreNextProgress, which is left for the next 100 to consume.
                loadFailed = false;
                pageShown = false;
                progressDone = false;

                LogUtils.logi(tag, "onPageStarted");
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Below M this is the only error callback delivered, so it marks the load failed.
                // On newer versions the check leaves failures to the request-based overload.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    loadFailed = true;
                    LogUtils.logi(tag, "onReceivedError=");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError errorResponse) {
                super.onReceivedError(view, request, errorResponse);
                // Sub-resource failures such as images or scripts are ignored; only a main-frame
                // failure marks the page failed.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    LogUtils.logi(tag, "onReceivedError=");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();// 证书校验失败时不继续加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // return true不需要在加载更多
                if (WebViewHelper.handleUrlScheme(getContext(), url)) {
                    return true;
                }
                // Every in-page navigation is reloaded through the same path as startLoad. It
                // carries the same start_from and extras, and adHead and phead only to the first
                // page's host and the SDK's own hosts. Unlike startLoad, this path does not restart
                // the timeout or show the loading page.
                pageShown = false;
                loadFailed = false;
                try {
                    JSONObject jsonObject = new JSONObject();
                    Map<String, String> headerMap = new HashMap();
                    if (adPath != null) {
                        // 仅做透传处理
                        JSONObject startFrom = new JSONObject();
                        startFrom.put("activityEntrance", adPath.getModuleId());
                        startFrom.put("activityId", adPath.getActivityId());
                        jsonObject.put("start_from", startFrom);
                        headerMap.put("start_from", startFrom.toString());
                    }

                    if (sendAdHead && NetParams.isHeaderHost(url, firstUrl)) {
                        JSONObject jsonObject1 = NetParams.buildCommonParams(getContext());
                        jsonObject.put("adHead", jsonObject1);
                        headerMap.put("adHead", jsonObject1.toString());
                        jsonObject.put("phead", SceneAdSdk.getRequestHeader2());
                        headerMap.put("phead", SceneAdSdk.getRequestHeader2().toString());
                    }
                    if (extraJsonParams != null && !TextUtils.isEmpty(extraJsonParams)) {
                        JSONObject extraMap = new JSONObject(extraJsonParams);
                        Iterator<String> iterator = extraMap.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            jsonObject.put(key, extraMap.get(key));
                        }
                    }

                    if (useBridgeLoad) {
                        WebViewHelper.postUrl(view, url, jsonObject);
                    } else {
                        String data = jsonObject.toString();
                        if (TextUtils.isEmpty(data) || data.equals("{}")) {
                            view.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(view, url);
                        } else {
                            view.loadUrl(url, headerMap);
                            SensorsDataAutoTrackHelper.loadUrl2(view, url, headerMap);
                        }
                    }
                } catch (Exception e) {
                }

                // The per-load flags are reset after the new load is issued, and the custom
                // listener then hears the target URL.
                hasPendingError = false;
                hasPendingLoad = false;
                progressDone = false;
                lastLoadTime = System.currentTimeMillis();
                if (cusWebLoadListener != null) {
                    cusWebLoadListener.onUrlLoading(url);
                }
                // return true自己接管url
                return true;

            }
        });


        // Attaches any callback stored by setOnScrollChangedCallback before this point.
        webView.setOnScrollChangedCallback(scrollChangedCallback);


        pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh goes through refresh2, so it restarts a failed page fully but
                // asks a shown page to refresh itself.
                if (webView != null) {
                    refresh2();
                }
            }
        });
    }

    public void setCusWebLoadListener(WebLoadListener cusWebLoadListener) {
        this.cusWebLoadListener = cusWebLoadListener;
    }

    public void setFileChooserCallBack(CommonWebChromeClient.CommonWebCallback fileChooserCallBack) {
        this.fileChooserCallBack = fileChooserCallBack;
    }

    /**
     * Stores the callback for initWebView and also applies it at once if the web view already
     * exists.
     */
    public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback callback) {
        this.scrollChangedCallback = callback;
        if (webView != null) {
            webView.setOnScrollChangedCallback(callback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registers on the event bus before the views and handler exist. The handlers check
        // webView for null before acting.
        EventBusHelper.register(this);
        initViews();
        initBase();
    }

    /**
     * Requires the inflated layout to contain the error view, loading page, pull-to-refresh web
     * view and ad container ids; initWebView is called last because it depends on
     * pullToRefreshWebView.
     */
    protected void initViews() {
        // 错误显示界面
        errorView = findViewById(R.id.no_data_view);
        errorView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick(v);
            }
        });
        // 显示loading界面
        loadingPage = findViewById(R.id.page_loading);

        pullToRefreshWebView = findViewById(R.id.share_order_webView);
        pullToRefreshWebView.setEnableLoadMore(false);
        enablePullToRefresh(false);
        bannerContainer = findViewById(R.id.fl_ad_container);
        initWebView();
    }

    /**
     * Called once per load at the first 100% progress, whether the load succeeded, failed or timed
     * out.
     */
    public interface LoadListener {
        /**
         * 页面加载完成，此处进度条100%，可在此处进行埋点
         */
        void onLoaded();
    }

    /**
     * Called from onRefreshComplete, which runs at the start of each load and at each handled
     * completion.
     */
    public interface RefreshProxyListener {
        /**
         * 刷新结束时回调.
         */
        void onComplete();
    }


    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> mUploadMessage, String acceptType) {
        // Requests are dropped when no callback is set, including after destroy clears it.
        if (fileChooserCallBack != null) {
            fileChooserCallBack.openFileChooserCallBack(mUploadMessage, acceptType);
        }
    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> mUploadCallbackAboveL) {
        if (fileChooserCallBack != null) {
            fileChooserCallBack.showFileChooserCallBack(mUploadCallbackAboveL);
        }
    }
}
