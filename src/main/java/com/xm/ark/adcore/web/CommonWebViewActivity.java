/*
 * Shows a web page in a WebView that is set up entirely from launch intent extras. onCreate reads
 * the extras, sets up the window and status bar, builds the timeout and progress runnables, wires
 * the views and both WebView clients, and then calls loadUrl. loadUrl schedules a 30-second
 * timeout and loads the URL with optional header or POST parameters. The WebViewClient, the
 * timeout runnable and the chrome client's progress callback share the hasError, loadSuccess and
 * timeout flags, and the first progress of 100 per load uses them to choose between showing the
 * page and showing the error view. Page script drives the activity through the SceneContainer
 * methods, EventBus events push messages back into the page, and file-chooser callbacks are
 * answered through onActivityResult with an image taken from the album or the camera.
 */
package com.xm.ark.adcore.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.R;
import com.xm.ark.adcore.ad.adsources.hudong_ad.data.HdAdData;
import com.xm.ark.adcore.ad.view.CommonErrorView;
import com.xm.ark.adcore.ad.view.CommonPageLoading;
import com.xm.ark.adcore.ad.view.CommonPullToRefreshWebView;
import com.xm.ark.adcore.ad.view.IconImageView;
import com.xm.ark.adcore.ad.view.ObservableWebView;
import com.xm.ark.adcore.ad.view.SceneGifView;
import com.xm.ark.adcore.ad.view.WebTaskView;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.utils.common.AndroidBug5497Workaround;
import com.xm.ark.adcore.utils.common.MainThreadPoster;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.adcore.utils.graphics.BitmapUtils;
import com.xm.ark.adcore.utils.graphics.PxUtils;
import com.xm.ark.adcore.web.actionbarbutton.data.ActionBarButtonList;
import com.xm.ark.adcore.web.actionbarbutton.view.ActionBarButtonController;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.beans.AdModuleExcitationBean;
import com.xm.ark.base.common.EventBusHelper;
import com.xm.ark.base.common.JsInterfaceBase;
import com.xm.ark.base.common.SceneContainer;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.standard.PermissionRequester;
import com.xm.ark.utils.StatusBarUtil;
import com.xm.ark.widget.CommonActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.ActivityEventListener;
import unnamed.AsyncRunner;
import unnamed.HdAdListener;
import unnamed.HdAdLoader;
import unnamed.JsBridgeRegistry;
import unnamed.OnRefreshListener;
import unnamed.RefreshLayout;
import unnamed.UserIdChangeEvent;
import unnamed.WebMessageData;
import unnamed.WebMessageEvent;
import unnamed.WebNotifyEvent;
import unnamed.WebTaskConfig;

/**
 * webview通用页面
 */


public class CommonWebViewActivity extends BaseActivity implements SceneContainer, CommonWebChromeClient.CommonWebCallback {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * decide whether the result is an album pick or a camera capture.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10000;
    public static final int REQUEST_CODE_CAPTURE_CAMERA = 10001;
    /**
     * Scroll callbacks closer together than this many milliseconds count as continuous scrolling
     * and credit the task view with five times the gap; for example, an 80 ms gap adds 400.
     */
    private static final long MIN_SCROLL_TIME_INTERVAL = 100L;

    private final int HANDLER_MAG_SHOW_ORDER_TIP = 1;

    private final boolean DEBUG = SceneAdSdk.isDebug();
    private final String TAG = CommonWebViewActivity.this.getClass().getSimpleName();
    /**
     * loadUrl removes and re-posts the timeout runnable with this delay on every load. The
     * progress callback removes it once progress reaches 100.
     */
    private final long LOAD_TIME_OUT = 30 * 1000L; // 加载超时30s，自己计时处理超时问题

    protected CommonActionBar actionBar;
    private ObservableWebView contentWebView;
    protected String url;
    protected String backLaunchParams;
    protected String title;
    protected String postData;
    protected String injectJS;
    protected String injectJSInterface;
    protected String shareAction;
    private HashMap<String, String> datas = new HashMap<>();
    protected boolean usePost;
    /**
     * A value of 1 makes the pull-to-refresh container and the WebView transparent, and onCreate
     * hides the fade status view.
     */
    protected int style;
    protected boolean takeOverBackPressed;
    /**
     * When true and the current page loaded without error, both back paths call the page's
     * onBackPressed() script instead of leaving. Page script can switch it at runtime through
     * enableOnBackPressed.
     */
    protected boolean controlPageBack;
    /**
     * When true, onResume and onPause call the page's onResume() and onPause() scripts.
     */
    protected boolean callbackWhenResumAndPause;
    protected boolean isFullScreen;
    /**
     * Set by the bridge through enableReloadWhenLogin. handleUserIdChangeEvent reads it to decide
     * whether a user-change event reloads the page.
     */
    protected boolean whenLoginReloadPage;
    protected boolean reloadWhenLogin;
    protected boolean reloadWhenLogout;

    /**
     * Main-frame load errors, progress ticks while the network is down, and the timeout runnable
     * set this flag. It is cleared when a page starts, on each new load, and after the error view
     * has been shown.
     */
    private boolean hasError = false;
    /**
     * True only after a completed load without error. The back handlers require it before handing
     * back presses to the page script.
     */
    private boolean loadSuccess = false;
    /**
     * Set by the timeout runnable so that a progress of 100 arriving after the timeout is
     * swallowed once, which keeps the error view on screen. The flag is then cleared.
     */
    private boolean timeout = false;
    private Handler handler;
    private Runnable timeoutRunnable;
    private Runnable mProgressRunnable;
    private CommonPageLoading pageLoading;
    private CommonErrorView noDataView;
    private boolean mIsGotoChasePic;
    private boolean mIsOrderSuccess;
    private boolean mIsTaobaoMonitor;
    private IconImageView menuImage;
    private CommonPullToRefreshWebView pullToRefreshWebView;
    private View outterWebTitle;
    private TextView outterWebTextView;
    private ImageView outterWebBackBt;
    private ImageView outterWebCloseBt;
    protected boolean showTitle;
    protected boolean showToolbar;
    protected boolean withHead = true;
    // 任务进度
    private WebTaskView vWebTaskView;
    // 网页加载进度
    private ProgressBar mProgressBar;
    // 是否显示进度条
    private boolean isShowProgressBar = false;
    // 判断第一次分页
    private boolean isFirstPageFinish = false;
    /**
     * Reset with every new load, together with mStartLoadTime and mHadUploadFinishEvent.
     */
    private boolean mHadUploadResponse = false;
    private long mStartLoadTime; // 页面开始加载的时间
    private boolean mHadUploadFinishEvent = false;
    /**
     * Makes the progress callback handle the completion of a load only once. It is reset by
     * onPageStarted, by loadUrl and by each overridden navigation.
     */
    private boolean mHadHandleFinishRender = false;
    /**
     * Gate for onWebMessageEvent. onWebNotifyEvent sets it by comparing the targeted unique flag
     * with this page's bridge flag.
     */
    private boolean mOnNotify = true;
    private ActionBarButtonController mActionBarMenuController;
    private ActivityEventListener mActivityEventListener;
    private View mEnergyCountdownCloseTip;
    private View mEnergyCountdownTip;

    /**
     * initIntentConfig overwrites this default with the raw extra, which may be null.
     * initFadeStatus then falls back to white because the failed parse is caught.
     */
    private String actionbarColor = "#ffffff";
    private String actionbarTitleColor = "#FF222222";
    /**
     * Passed negated to StatusBarUtil.setTranslate in onCreate.
     */
    private boolean statusBarLight = true;
    private boolean backIconLight = true;
    /**
     * Elapsed-realtime timestamp of the previous scroll callback, used to measure the gap between
     * scroll events.
     */
    private long mLastTime = 0L;
    private View.OnClickListener backButtonOnClickListener;
    private View.OnClickListener closeButtonOnClickListener;
    private ViewGroup mFlAdContainer; // 普通banner廣告
    private ViewGroup mNativeAdGroup;  //原生信息流广告
    private SceneSdkBaseWebInterface webAppInterface;
    private SceneAdPath mAdPath;
    /**
     * Pending file-chooser callbacks. The single-Uri one comes from openFileChooserCallBack and
     * the array one from showFileChooserCallBack. onActivityResult answers them with the chosen
     * image, or with null on cancel.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * Holds "/" plus the current milliseconds plus ".jpg", relative to the external storage
     * directory. It is set before the camera is launched and read back to find the captured file.
     */
    private String mCurImageName;
    private AndroidBug5497Workaround mAndroidBug5497Workaround;

    private void backToJump() {
        if (backLaunchParams != null) {
            if (!TextUtils.isEmpty(backLaunchParams.trim())) {
            }
        }
    }

    /**
     * The close button is visible only when the WebView has history, because only then does the
     * back button step back a page instead of leaving.
     */
    private void checkShowCloseBt() {
        if (contentWebView == null) {
            return;
        }

        if (contentWebView.canGoBack()) {
            outterWebCloseBt.setVisibility(View.VISIBLE);
        } else {
            outterWebCloseBt.setVisibility(View.GONE);
        }
    }

    /**
     * Sends null to any pending chooser callback so the page's file input gets an answer when
     * storage permission is refused. Exceptions thrown by the callbacks are ignored.
     */
    private void cleanUploadFileCallBack() {
        try {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
            }

            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
            }
        } catch (Exception e) {
        }
    }

    private void hideContentView() {
        LogUtils.logi(TAG, "hideContentView");
        ViewUtils.hide(contentWebView);
    }

    private void hideNoDataView() {
        LogUtils.logi(TAG, "hideNoDataView");
        ViewUtils.hide(noDataView);
    }

    private void hideTitle() {
        LogUtils.logi(TAG, "hideTitle");
        ViewUtils.hide(actionBar);
    }

    private void initButtonOnClickListener() {
        // The toolbar back button steps back through WebView history while there is any and
        // finishes the activity once there is none. It then refreshes the close button's
        // visibility.
        backButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentWebView == null) {
                    return;
                }
                if (contentWebView.canGoBack()) {
                    contentWebView.goBack();
                    checkShowCloseBt();
                } else {
                    finish();
                }
            }
        };

        // The close button always leaves the page at once, whatever history remains.
        closeButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Gives the action bar and the status placeholder the same color so the two read as one bar.
     */
    private void initFadeStatus() {
        View statusBar = findViewById(R.id.common_webview_fade_status);
        int color = Color.parseColor("#ffffff");
        // actionbarColor may be null or malformed. Either way parseColor throws, the error is
        // caught, and white is kept.
        try {
            color = Color.parseColor(actionbarColor);
        } catch (Exception e) {
        }
        actionBar.setBackgroundColor(color);
        statusBar.setBackgroundColor(color);
        // StatusBarUtil sizes the placeholder view to stand in for the status bar area, since
        // onCreate makes the status bar translucent.
        StatusBarUtil.setFadeStatusBarHeight(getApplicationContext(), statusBar);
    }

    private void initProgressRunnable() {
        // refreshProgess posts this runnable 300 ms after progress reaches 100, so the full bar
        // stays visible briefly before it hides.
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                ViewUtils.hide(mProgressBar);
            }
        };
    }

    private void initTimeoutRunable() {
        // Runs when a load has not reached 100 within LOAD_TIME_OUT. It switches the screen to the
        // error view and sets timeout so that a late completion does not bring the content back.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.logi(TAG, "timeoutRunnable 超时");
                }
                timeout = true;
                hasError = true;
                hideContentView();
                hideLoadingPage();
                hideLoadingDialog();
                showNoDataView();
            }
        };
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {

        // initFadeStatus uses actionBar, so actionBar has to be found first.
        actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        initFadeStatus();
        String t = title;
        actionBar.setTitle(t);
        // Same fallback as for the bar color: a missing or malformed title color leaves the
        // default dark grey.
        int titleColor = Color.parseColor("#FF222222");
        try {
            titleColor = Color.parseColor(actionbarTitleColor);
        } catch (Exception e) {
        }
        actionBar.getTitle().setTextColor(titleColor);
        actionBar.getMenu().setTextColor(titleColor);
        // A true backIconLight selects the black back icon, which suits the default light bar.
        actionBar.getBackButton().setImageResource(backIconLight ? R.mipmap.icon_common_back_black : R.mipmap.icon_common_back_white);
        // Unlike the system back key, this button never steps through WebView history. It either
        // hands the press to the page script or finishes the activity.
        actionBar.setBackButtonOnClickListener(v -> {
            if (takeOverBackPressed) {
                // The page script is called only after a clean, completed load. Otherwise the
                // handler may not exist yet, so the activity closes instead.
                if (contentWebView != null && (loadSuccess && !hasError)) {
                    WebViewHelper.evaluateScript(contentWebView,"javascript:onBackPressed()");
                    return;
                }
            }

            finish();
        });

        initButtonOnClickListener();

        outterWebTitle = findViewById(R.id.webview_guide_bar);

        outterWebTextView = (TextView) findViewById(R.id.outter_webview_title);
        outterWebTextView.setText(t);
        outterWebBackBt = (ImageView) findViewById(R.id.outter_webview_back_bt);
        outterWebBackBt.setOnClickListener(backButtonOnClickListener);
        outterWebCloseBt = (ImageView) findViewById(R.id.outter_webview_close_bt);
        outterWebCloseBt.setOnClickListener(closeButtonOnClickListener);


        menuImage = (IconImageView) findViewById(R.id.menu_img);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A non-empty title from the intent turns showTitle on even if the showTitle extra was
        // false.
        if (!TextUtils.isEmpty(title)) {
            showTitle = true;
        }

        // At most one bar is visible. Full screen hides both; otherwise the action bar appears
        // only when showTitle is set and the outer toolbar was not requested.
        if (isFullScreen) {
            hideTitle();
            hideToolbar();
            findViewById(R.id.common_webview_fade_status).setVisibility(View.GONE);
        } else {
            if (showTitle && !showToolbar) {
                showTitle();
            } else {
                hideTitle();
            }

            if (showToolbar) {
                showToolbar();
            } else {
                hideToolbar();
            }
        }

        noDataView = (CommonErrorView) findViewById(R.id.no_data_view);
        // Retry goes through loadUrl, which resets the load flags and restarts the timeout.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });

        pageLoading = (CommonPageLoading) findViewById(R.id.page_loading);

        pullToRefreshWebView = (CommonPullToRefreshWebView) findViewById(R.id.webView);
        // Pull-to-refresh starts disabled. Page script can turn it on through enablePullToRefresh.
        enablePullToRefresh(false);
        pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reFreshData();
            }
        });


        contentWebView = (ObservableWebView) pullToRefreshWebView.getRefreshableView();
        if(style == 1){
            pullToRefreshWebView.setBackgroundColor(0);
            contentWebView.setBackgroundColor(0);
            contentWebView.getBackground().setAlpha(0);
        }
        contentWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        initWebViewInterface();
        WebViewHelper.setupWebView(getApplicationContext(), contentWebView, DEBUG);

        // The progress callback is where each load is judged. Flags set by the WebViewClient and
        // the timeout runnable decide whether the page or the error view appears.
        CommonWebChromeClient webChromeClient = new CommonWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (DEBUG) {
                    LogUtils.logi(TAG, "onProgressChanged : " + newProgress);
                }

                refreshProgess(newProgress);

                // Only the first progress of 100 per load is handled. If the timeout already
                // fired, this late completion is dropped and timeout is cleared, so the error view
                // stays; for example, a completion at 35 s returns here without showing content.
                if (!mHadHandleFinishRender && newProgress >= 100) {
                    if (timeout) {
                        timeout = false;
                        return;
                    }

                    mHadHandleFinishRender = true;
                    // On a clean load, the loading and error views are hidden, bar visibility is
                    // applied again with the same rules as in initView, and the page is shown.
                    if (!hasError) {
                        loadSuccess = true;
                        hideLoadingPage();
                        hideNoDataView();
                        if (isFullScreen) {
                            hideTitle();
                            hideToolbar();
                            findViewById(R.id.common_webview_fade_status).setVisibility(View.GONE);
                        } else {
                            if (showTitle && !showToolbar) {
                                showTitle();
                            } else {
                                hideTitle();
                            }

                            if (showToolbar) {
                                showToolbar();
                            } else {
                                hideToolbar();
                            }
                        }

                        showContentView();
                        checkShowCloseBt();
                    } else {
                        showNoDataView();
                        hideLoadingPage();
                        hideLoadingDialog();
                        hideContentView();
                        // hasError is cleared after the error view is shown, so the next load
                        // starts without an error.
                        hasError = false;
                    }

                    // Once a completion is handled, success or not, the pending timeout is
                    // cancelled so it cannot replace the page later.
                    if (handler != null && timeoutRunnable != null) {
                        handler.removeCallbacks(timeoutRunnable);
                    }
                } else {
                    // Any progress below 100 while the device reports no network marks the load as
                    // failed, so its completion shows the error view.
                    if (!Machine.isNetworkOK(getApplicationContext())) {
                        hasError = true;
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                String finalTitle = title;
                // A title from the intent always wins. The document title is shown only when no
                // title was passed.
                if (!TextUtils.isEmpty(CommonWebViewActivity.this.title)) {
                    return;
                }
                outterWebTextView.setText(finalTitle != null ? finalTitle : "");
                actionBar.setTitle(finalTitle != null ? finalTitle : "");
            }
        };
        contentWebView.setWebChromeClient(webChromeClient);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page finish, the request header JSON is exposed as window.phead and
                // a script tag loading injectJS is appended to the head. Double quotes in the
                // header become single quotes, which still form a JavaScript object literal inside
                // the javascript: URL.
                if (!TextUtils.isEmpty(injectJS)) {
                    String head = "window.phead=" + SceneAdSdk.getRequestHeader2().toString().replace("\"", "'") + ";";
                    String scriptCreate = head + "var newscript = document.createElement(\"script\");";
                    String scriptSrc = scriptCreate + "newscript.src=\"" + injectJS + "\";";
                    String scriptId = scriptSrc + "newscript.id=\"xmiles\";";
                    String scriptAppend = scriptId + "document.getElementsByTagName('head')[0].appendChild(newscript);";
                    String loadUrl = "javascript:" + scriptAppend;
                    view.loadUrl(loadUrl);
                    // Every loadUrl in this class is mirrored to the SensorsData auto-track helper
                    // with the same arguments.
                    SensorsDataAutoTrackHelper.loadUrl2(view,loadUrl);
                }
                LogUtils.logi(TAG, "onPageFinished " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start clears the result of the previous page so its completion can be
                // judged again.
                hasError = false;
                loadSuccess = false;
                mHadHandleFinishRender = false;
                LogUtils.logi(TAG, "onPageStarted " + url);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.logi(TAG, "onReceivedError=");
                // Only failures of the main document count. Failed images, scripts and other
                // subresources leave the page shown.
                if (request.isForMainFrame()) {
                    hasError = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.logi(TAG, "onReceivedError=");
                // On API 23 and later the request-based overload handles errors and can filter by
                // main frame, so this legacy callback only sets the flag on older devices.
                if (Build.VERSION.SDK_INT < 23) {
                    hasError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the request instead of proceeding.
                handler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logi(TAG, "shouldOverrideUrlLoading : " + url);
                monitoringTask(view, url);
                if (WebViewHelper.handleUrlScheme(CommonWebViewActivity.this, url)) {
                    return true;
                }

                loadSuccess = false;
                hasError = false;
                try {
                    JSONObject postParams = new JSONObject();
                    HashMap<String, String> httpHead = new HashMap<>();
                    // Unlike loadUrl, the headers are attached only when NetParams accepts the
                    // target URL against the URL the activity was opened with.
                    if (withHead && NetParams.isHeaderHost(url, CommonWebViewActivity.this.url)) {
                        JSONObject adHead = NetParams.buildCommonParams(getApplicationContext());
                        adHead.put("logoutUiStyle", SceneAdSdk.getLogoutUiStyle().toString());

                        postParams.put("adHead", adHead);
                        httpHead.put("adHead",adHead.toString());
                        postParams.put("phead", SceneAdSdk.getRequestHeader2());
                        httpHead.put("phead",SceneAdSdk.getRequestHeader2().toString());
                        LogUtils.logw(null,"map : " +httpHead.get("phead"));
                    }
                    // Keys from the postData JSON are merged into the same object, after adHead
                    // and phead, so a postData key with either name replaces the header value in
                    // the POST body.
                    if ((postData != null && !TextUtils.isEmpty(postData))) {
                        JSONObject json = new JSONObject(postData);
                        Iterator<?> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String next = (String) iterator.next();
                            postParams.put(next, json.get(next));
                        }
                    }
                    if (usePost) {
                        WebViewHelper.postUrl(view, url, postParams);
                    } else {
                        String postStr = postParams.toString();
                        // Headers are sent only when the merged object is non-empty. For example,
                        // postData of {"a":1} with no header match gives "{"a":1}", so
                        // loadUrl(url, httpHead) runs with an empty map, because postData never
                        // goes into the header map.
                        if (TextUtils.isEmpty(postStr) || postStr.equals("{}")) {
                            view.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(view,url);
                        } else {
                            view.loadUrl(url,httpHead);
                            SensorsDataAutoTrackHelper.loadUrl2(view,url,httpHead);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Starts the bookkeeping for the new navigation.
                mHadUploadResponse = false;
                mHadUploadFinishEvent = false;
                mHadHandleFinishRender = false;
                mStartLoadTime = System.currentTimeMillis();
                return true;
            }

        });

        mProgressBar = (ProgressBar) findViewById(R.id.common_webview_progressBar);

        mFlAdContainer = findViewById(R.id.fl_ad_container);
        mNativeAdGroup = findViewById(R.id.native_ad_group);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebViewInterface() {
        if (contentWebView == null) {
            return;
        }

        webAppInterface = new SceneSdkBaseWebInterface(CommonWebViewActivity.this, contentWebView, CommonWebViewActivity.this);
        contentWebView.setJavascriptInterface(webAppInterface);
        if(!TextUtils.isEmpty(injectJSInterface)){
            try {
                Class<?> objClass = Class.forName(injectJSInterface);
                Object obj = objClass.newInstance();
                contentWebView.addInjectedObject(obj);
            }catch (Exception e){
                LogUtils.logw(null,"injectJSInterface 路径传入不合法");
            }
        }

        Pair<String, Class<? extends JsInterfaceBase>> jsInterface = JsBridgeRegistry.getInstance().getJsInterface();
        if (jsInterface != null && jsInterface.second != null && jsInterface.first != null) {
            Class<? extends JsInterfaceBase> clazz = jsInterface.second;
            try {
                JsInterfaceBase targetInstance = clazz.getDeclaredConstructor(Context.class, WebView.class, SceneContainer.class).newInstance(this, contentWebView, this);
                contentWebView.addJavascriptInterface(targetInstance, jsInterface.first);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first navigation only marks that the first page has passed. Each later navigation calls
     * setJump on the task view.
     */
    private void monitoringTask(WebView view, String url) {
         // 判断是否显示进度
        if (isShowProgressBar && vWebTaskView != null) {

            if (isFirstPageFinish) {
                vWebTaskView.setJump();
            }
            isFirstPageFinish = true;
        }

    }

    /**
     * After an error, refreshing reloads the whole URL; otherwise the page's own refresh() script
     * is asked to refresh its content.
     */
    private void reFreshData() {
        if (contentWebView != null) {
            if (hasError) {
                loadUrl();
            } else {
                WebViewHelper.evaluateScript(contentWebView, "javascript:refresh()");
            }
        }
    }

    /**
     * At 100 the bar is hidden after a 300 ms delay. Below 100 any pending hide is cancelled and
     * the bar is shown again, so a new load started during the delay keeps the bar.
     */
    private void refreshProgess(int progress) {
        mProgressBar.setProgress(progress);
        if (progress >= 100) {
            if (handler != null && mProgressRunnable != null) {
                handler.postDelayed(mProgressRunnable, 300);
            }
        } else {
            if (handler != null && timeoutRunnable != null) {
                handler.removeCallbacks(mProgressRunnable);
            }
            ViewUtils.show(mProgressBar);
        }
    }

    private void setWebViewListener() {
        // Continuous scrolling and taps both feed time to the task view. Each tap adds a flat
        // 1000, and scroll gaps longer than MIN_SCROLL_TIME_INTERVAL add nothing.
        contentWebView.setOnScrollChangedCallback((dx, dy, scrollXDiff, scrollYDiff) -> {
            long current = SystemClock.elapsedRealtime();
            long time = current - mLastTime;
            if (time <= MIN_SCROLL_TIME_INTERVAL) {
                vWebTaskView.addTime(5 * time);
            }
            mLastTime = current;
        });
        contentWebView.setCustomOncliclListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vWebTaskView.addTime(1000);
            }
        });
    }

    private void showContentView() {
        LogUtils.logi(TAG, "showContentView");
        ViewUtils.show(contentWebView);
    }

    private void showNoDataView() {
        LogUtils.logi(TAG, "showNoDataView");
        ViewUtils.show(noDataView);
    }

    private void showTitle() {
        LogUtils.logi(TAG, "showTitle");
        ViewUtils.show(actionBar);
    }

    private void showToolbar() {
        LogUtils.logi(TAG, "showToolbar");
        ViewUtils.show(outterWebTitle);
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * This method and the setters that follow are SceneContainer hooks that page script calls
     * through the bridge to change the activity's behavior at runtime.
     */
    @Override
    public void enableOnBackPressed(boolean isTaken) {
        takeOverBackPressed = isTaken;
    }

    @Override
    public void enableOnResumeOnPause(boolean enable) {
        callbackWhenResumAndPause = enable;
    }

    @Override
    public void enablePullToRefresh(boolean enable) {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setEnableRefresh(enable);
        }
    }

    @Override
    public void enableReloadWhenLogin(boolean enable) {
        whenLoginReloadPage = enable;
    }

    @Override
    public void finish() {
        // The listener from JsBridgeRegistry is told after the activity has begun finishing. It
        // stays null if finish runs before onCreate fetched it.
        super.finish();

        if (mActivityEventListener != null) {
            mActivityEventListener.onClose();
        }
    }

    @Override
    public ViewGroup getBannerContainer() {
        return mFlAdContainer;
    }

    protected void getImageFromAlbum() {
        // The album opens only after storage permission is granted. On refusal,
        // cleanUploadFileCallBack answers the pending chooser with null.
        PermissionRequester.getInstance().requestPermission(this,
                "【意见反馈】需要您开启并授权使用存储权限用于您进行意见反馈时上传相关的图片",
                new Runnable() {
                    @Override
                    public void run() {
                        startGetImageFromAlbum();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cleanUploadFileCallBack();
                    }
                });
    }

    protected void getImageFromCamera() {
        // The capture request runs only when external storage is mounted; otherwise this method
        // does nothing. The output file name is kept in mCurImageName for onActivityResult.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mCurImageName = "/" + System.currentTimeMillis() + ".jpg";
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            mCurImageName)));
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
        }
    }

    @Override
    public ViewGroup getNativeAdGroup() {
        return mNativeAdGroup;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserIdChangeEvent(UserIdChangeEvent event) {
        if (event == null) {
            return;
        }

        if (contentWebView == null) {
            return;
        }

        // An event whose what is 1 reloads the page, and only when the page enabled reload on
        // login.
        if (event.getWhat() == 1) {
            if (whenLoginReloadPage) {
                loadUrl();
            }
        }
    }

    @Override
    public void hideLoadingPage() {
        LogUtils.logi(TAG, "hideLoadingPage");
        ViewUtils.hide(pageLoading);
    }

    public void hideToolbar() {
        LogUtils.logi(TAG, "hideToolbar");
        ViewUtils.hide(outterWebTitle);
    }

    protected void initHdAd() {
        // When the ad arrives, the activity is checked first, since it may already be destroyed.
        // The ad image then goes into a 35 dp square gif view in the action bar menu, and the
        // click handling is bound by the ad data.
        HdAdLoader.getInstance(getApplicationContext()).loadAd("1", new HdAdListener() {
            @Override
            public void onAdLoaded(HdAdData data) {
                if (isDestory()) {
                    return;
                }

                if (actionBar != null) {
                    SceneGifView gifView = new SceneGifView(getActivity());
                    gifView.setImageUrl(data.getImage());
                    data.bindClickListener(gifView);
                    actionBar.getMenuContainer().addView(gifView, PxUtils.dip2px(35), PxUtils.dip2px(35));
                }
            }
        });
    }

    protected void initIntentConfig(Intent intent) {
        // Each extra has its default given here. The string extras, including the two colors,
        // become null when absent.
        style = intent.getIntExtra("style", 0);
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("htmlUrl");
        withHead = intent.getBooleanExtra("withHead", true);
        usePost = intent.getBooleanExtra("usePost", false);
        showToolbar = intent.getBooleanExtra("showToolbar", false);
        backLaunchParams = intent.getStringExtra("backLaunchParams");
        takeOverBackPressed = intent.getBooleanExtra("takeOverBackPressed", false);
        callbackWhenResumAndPause = intent.getBooleanExtra("callbackWhenResumAndPause", false);
        isFullScreen = intent.getBooleanExtra("isFullScreen", false);
        showTitle = intent.getBooleanExtra("showTitle", true);
        postData = intent.getStringExtra("postData");
        controlPageBack = intent.getBooleanExtra("controlPageBack", false);
        shareAction = intent.getStringExtra("shareAction");
        injectJS = intent.getStringExtra("injectJS");
        injectJSInterface = intent.getStringExtra("injectJavascriptInterface");
        isShowProgressBar = intent.getBooleanExtra("showProgressBar", false);
        actionbarColor = intent.getStringExtra("actionbarColor");
        actionbarTitleColor = intent.getStringExtra("actionbarTitleColor");
        backIconLight = intent.getBooleanExtra("backIconLight", true);
        statusBarLight = intent.getBooleanExtra("statusBarLight", true);

        mAdPath = new SceneAdPath();
        // The ad path module and activity ids come from the activityEntrance and activityId
        // extras, defaulting to "00000". The path stays empty when the intent has no extras.
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            String activityEntrance = bundle.getString("activityEntrance", "00000");
            String activityId = bundle.getString("activityId", "00000");

            mAdPath.setModuleId(activityEntrance);
            mAdPath.setActivityId(activityId);
        }
    }

    protected void loadUrl() {
        // The per-load flags are reset before the null check, so they change even when the WebView
        // or bridge is already gone and nothing loads.
        mStartLoadTime = System.currentTimeMillis();
        mHadUploadResponse = false;
        mHadUploadFinishEvent = false;
        mHadHandleFinishRender = false;
        if (contentWebView == null || webAppInterface == null) {
            return;
        }

        loadSuccess = false;
        hasError = false;
        timeout = false;

        // The loading page is shown, any pull-to-refresh spinner is stopped, and the error view is
        // hidden before the request is issued.
        showLoadingPage();
        onRefreshComplete();
        hideNoDataView();

        if (!isFullScreen) {
            if (showTitle) {
                showTitle();
            }
        }

        if (handler != null && timeoutRunnable != null) {
            // Removing before posting leaves at most one pending timeout, so repeated reloads do
            // not stack timers.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, LOAD_TIME_OUT);
        }

        try {
            JSONObject postParams = new JSONObject();
            HashMap<String, String> httpHead = new HashMap<>();
            // Here the headers are attached whenever withHead is set, with no host check.
            if(withHead){
                JSONObject adHead = NetParams.buildCommonParams(getApplicationContext());
                adHead.put("logoutUiStyle", SceneAdSdk.getLogoutUiStyle().toString());

                postParams.put("adHead", adHead);
                httpHead.put("adHead", adHead.toString());
                postParams.put("phead", SceneAdSdk.getRequestHeader2());
                httpHead.put("phead", SceneAdSdk.getRequestHeader2().toString());
                LogUtils.logw(null,"map : " +httpHead.get("phead"));
            }
            if ((postData != null && !TextUtils.isEmpty(postData))) {
                JSONObject json = new JSONObject(postData);
                Iterator<?> iterator = json.keys();
                while (iterator.hasNext()) {
                    String next = (String) iterator.next();
                    postParams.put(next, json.get(next));
                }
            }
            if (usePost) {
                WebViewHelper.postUrl(contentWebView, url, postParams);
            } else {
                String postStr = postParams.toString();
                if (TextUtils.isEmpty(postStr) || postStr.equals("{}")) {
                    contentWebView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(contentWebView,url);
                } else {
                    contentWebView.loadUrl(url,httpHead);
                    SensorsDataAutoTrackHelper.loadUrl2(contentWebView,url,httpHead);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_CAPTURE_CAMERA) && resultCode == Activity.RESULT_OK) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path;
                        // The album result gives a content Uri that BitmapUtils turns into a file
                        // path. The camera result is found through the file name saved before
                        // launch.
                        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                            path = (data.getData() != null) ? BitmapUtils.getPathFromUri(getApplicationContext(), data.getData()) : null;
                        } else {
                            File file = new File(Environment.getExternalStorageDirectory() + mCurImageName);
                            path = (file.exists() && file.isFile()) ? file.getPath() : null;
                        }
                        Uri result = null;
                        if (path != null) {
                            final int COMPRESS_MAX_SIDE = 1280;
                            final int COMPRESS_QUALITY = 80;
                            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
                            if (bitmap != null) {
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, output);
                                String insertPicture = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
                                result = Uri.parse(insertPicture);
                            }
                        }
                        // Without a pending chooser callback the decoded image has no receiver,
                        // and the method returns after saving it.
                        if (mUploadMsg == null && mUploadMsg5Plus == null) {
                            return;
                        }
                        if (result == null) {
                            if (mUploadMsg != null) {
                                mUploadMsg.onReceiveValue(null);
                            }
                            if (mUploadMsg5Plus != null) {
                                mUploadMsg5Plus.onReceiveValue(null);
                            }
                        } else {
                            if (mUploadMsg != null) {
                                mUploadMsg.onReceiveValue(result);
                                mUploadMsg = null;
                            } else {
                                mUploadMsg5Plus.onReceiveValue(new Uri[]{result});
                                mUploadMsg5Plus = null;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            if (resultCode == 0) {
                try {
                    if (null != mUploadMsg) {
                        mUploadMsg.onReceiveValue(null);
                    }
                    if (null != mUploadMsg5Plus) {
                        mUploadMsg5Plus.onReceiveValue(null);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (takeOverBackPressed) {
            if (contentWebView != null && (loadSuccess && !hasError)) {
                WebViewHelper.evaluateScript(contentWebView, "javascript:onBackPressed()");
                return;
            }
        }
        if (controlPageBack) {
            if (contentWebView.canGoBack()) {
                contentWebView.goBack();
                checkShowCloseBt();
            } else {
                backToJump();
                super.onBackPressed();
            }
        } else {
            backToJump();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent has to be read first, because isFullScreen, statusBarLight and style shape
        // the window before setContentView. requestWindowFeature only works before content is set.
        super.onCreate(savedInstanceState);
        initIntentConfig(getIntent());
        EventBusHelper.register(this);

        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 设置状态栏
        StatusBarUtil.setTranslate(this, !statusBarLight);
        setContentView(R.layout.scenesdk_web_activity_common_webview_fix);
        if(style == 1){
            findViewById(R.id.common_webview_fade_status).setVisibility(View.GONE);
        }
        mAndroidBug5497Workaround = new AndroidBug5497Workaround(this);

        // The handler and both runnables must exist before loadUrl, which posts the timeout.
        // initView must run before loadUrl, which returns early without the WebView and bridge.
        handler = new Handler(Looper.getMainLooper());
        initTimeoutRunable();
        initProgressRunnable();
        initView();
        startTask();
        loadUrl();
        initHdAd();
        mActivityEventListener = JsBridgeRegistry.getInstance().getActivityEventListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentWebView != null) {
            WebViewHelper.destroyWebView(contentWebView);
            contentWebView = null;
        }

        if (webAppInterface != null) {
            webAppInterface.destroy();
            webAppInterface = null;
        }

        if (pageLoading != null) {
            pageLoading.clearAnimation();
            pageLoading = null;
        }

        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(mProgressRunnable);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        timeoutRunnable = null;

        if (mAndroidBug5497Workaround != null) {
            mAndroidBug5497Workaround.release();
            mAndroidBug5497Workaround = null;
        }

        if (mActionBarMenuController != null) {
            mActionBarMenuController.release();
            mActionBarMenuController = null;
        }

        if (mActivityEventListener != null) {
            mActivityEventListener = null;
        }

        EventBusHelper.unregister(this);

    }

    @Override
    public void onDetachedFromWindow() {
        // The WebView may already be destroyed here. Nulling it makes onDestroy skip the second
        // destroy.
        super.onDetachedFromWindow();
        if (contentWebView != null) {
            WebViewHelper.destroyWebView(contentWebView);
            contentWebView = null;
        }
        if (vWebTaskView != null) {
            vWebTaskView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callbackWhenResumAndPause) {
            WebViewHelper.evaluateScript(contentWebView, "javascript:onPause()");
        }
    }

    @Override
    public void onRefreshComplete() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webAppInterface != null) {
            // Sends lifecycle code 0 tagged with this page's bridge flag through WebViewHelper.
            WebViewHelper.sendLifecycleEvent(0, webAppInterface.getUniqueFlag());
        }

        if (callbackWhenResumAndPause) {
            WebViewHelper.evaluateScript(contentWebView, "javascript:onResume()");
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebMessageEvent(WebMessageEvent event) {
        // Messages are dropped while another page is the notify target; see onWebNotifyEvent.
        if (!mOnNotify) {
            return;
        }

        if (event == null) {
            return;
        }

        if (contentWebView == null) {
            return;
        }

        // An event whose what is 0 forwards its message to the page's onNotifyWebMessage() script,
        // formatted with the event's callback name and message.
        if (event.getWhat() == 0) {
            WebMessageData data = event.getData();
            LogUtils.logi(TAG, "webview onWebMessageEvent " + data.getMessage());
            WebViewHelper.evaluateScript(contentWebView,
                    WebViewHelper.formatScript("javascript:onNotifyWebMessage()", data.getCallbackName(), data.getMessage()));
        }
    }

    @SuppressWarnings("all")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebNotifyEvent(WebNotifyEvent event) {

        if (event == null) {
            return;
        }

        if (contentWebView == null) {
            return;
        }

        // An event whose what is 0 names the target page by unique flag. mOnNotify stays true only
        // when the flag matches this page's bridge, so only the targeted page keeps receiving web
        // messages. Missing data or a missing bridge turns notifications back on.
        if (event.getWhat() == 0) {
            if (webAppInterface == null || event.getData() == null) {
                mOnNotify = true;
                String uniqueFlag = "";
                LogUtils.logi(TAG, "webview onWebNotifyEvent " +
                        uniqueFlag + " ; mOnNotify = " + mOnNotify);
                return;
            }

            String uniqueFlag = webAppInterface.getUniqueFlag();
            mOnNotify = uniqueFlag.equals(event.getData());
            LogUtils.logi(TAG, "webview onWebNotifyEvent " + uniqueFlag + " ; mOnNotify = " + mOnNotify);
        }
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
    }

    @Override
    public void pullToRefresh() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.autoRefresh();
        }
    }

    @Override
    public void reload() {
        loadUrl();
    }

    /**
     * 设置ActionBar上的按钮
     *
     * @param configJson 以json字符串形式存在的按钮配置信息
     */
    @Override
    public void setActionButtons(String configJson) {

        // Calls arriving after destruction are ignored, since the action bar and WebView may be
        // gone.
        if (isDestroyed()) {
            return;
        }

        // The controller is created on first use and reused, so later calls replace the buttons
        // through the same instance.
        if (mActionBarMenuController == null) {
            mActionBarMenuController = new ActionBarButtonController(getApplicationContext());
        }

        // The JSON is parsed with fastjson into the button list, and the buttons are placed into
        // the action bar's menu container, which also gets the WebView.
        ActionBarButtonList moduleEntriesConfig = JSON.parseObject(configJson, ActionBarButtonList.class);
        mActionBarMenuController.setButtons(moduleEntriesConfig, actionBar.getMenuContainer(), contentWebView);
    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg) {
        // The callback is stored for every page, but the album picker opens only when the page URL
        // contains the feedback path.
        mUploadMsg5Plus = uploadMsg;
        //照片上传

        if (url.contains("scenead-frontend/user/feedback")) {
            getImageFromAlbum();
        }
    }

    @Override
    public void showLoadingPage() {
        LogUtils.logi(TAG, "showLoadingPage");
        ViewUtils.show(pageLoading);
    }

    protected void startGetImageFromAlbum() {
        Intent pickImage = new Intent();
        pickImage.setAction(Intent.ACTION_PICK);
        pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickImage, REQUEST_CODE_PICK_IMAGE);
    }

    public void startTask() {
        // The task view appears only when the progress extra is set and WebTaskConfig is not
        // enabled. The ViewStub is inflated and listeners attached only once, and each call adds
        // 500 on the main thread.
        if (isShowProgressBar && !WebTaskConfig.isEnabled()) {
            if (vWebTaskView == null) {
                vWebTaskView = (WebTaskView) ((ViewStub) findViewById(R.id.scenesdk_web_activity_webview_task_view_viewstub)).inflate();
                setWebViewListener();
            }
            vWebTaskView.setVisibility(View.VISIBLE);

            MainThreadPoster.post(value -> {
                vWebTaskView.addTime(500);
            });
        }
    }

    @Override
    public void updateTipStatus(int status) {
        switch (status) {
            case 1:
                try {
                    View contentView = SceneAdSdk.getTopActivity().findViewById(android.R.id.content);
                    if (contentView instanceof ViewGroup) {
                        mEnergyCountdownTip = View.inflate(this, R.layout.scenesdk_common_energy_tip_layout, null);
                        ((ViewGroup) contentView).addView(mEnergyCountdownTip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    View contentView = ActivityUtils.getTopActivity().findViewById(android.R.id.content);
                    if (contentView instanceof ViewGroup) {
                        mEnergyCountdownCloseTip = View.inflate(this, R.layout.scenesdk_common_energy_close_tip_layout, null);
                        mEnergyCountdownCloseTip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != mEnergyCountdownCloseTip) {
                                    mEnergyCountdownCloseTip.setVisibility(View.GONE);
                                }
                            }
                        });
                        ((ViewGroup) contentView).addView(mEnergyCountdownCloseTip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (null != mEnergyCountdownTip) {
                    mEnergyCountdownTip.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (null != mEnergyCountdownCloseTip) {
                    mEnergyCountdownCloseTip.setVisibility(View.GONE);
                }
                break;
            default:
                if (null != mEnergyCountdownTip) {
                    mEnergyCountdownTip.setVisibility(View.GONE);
                }

                if (null != mEnergyCountdownCloseTip) {
                    mEnergyCountdownCloseTip.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void hideLoadingDialog() {
    }

    @Override
    public void showRewardView(AdModuleExcitationBean exictationBean) {

    }

    @Override
    public void showExitRewardView(AdModuleExcitationBean exictationBean) {

    }
}
