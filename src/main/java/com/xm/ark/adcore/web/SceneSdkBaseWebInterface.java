package com.xm.ark.adcore.web;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdLoaderFactory;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdSourceManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.logout.IBeforeLogoutHint;
import com.xm.ark.adcore.logout.LogoutHintActivity;
import com.xm.ark.adcore.utils.graphics.PxUtils;
import com.xm.ark.base.beans.AdModuleExcitationBean;
import com.xm.ark.base.beans.ali.AliLoginInfo;
import com.xm.ark.base.beans.ali.IAliCallback;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.PayCallback;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxResponseHandler;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.SceneContainer;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.services.IAliSdkService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.IWeChatService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.base.wx.WxBindResult;
import com.xm.ark.base.wx.WxLoginCallbackAdapter;
import com.xm.ark.deviceActivate.operation.StopServiceManager;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.encode.EncodeUtils;
import com.xm.ark.statistics.StatReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncRunner;
import unnamed.FileDownloader;
import unnamed.LaunchPageGuard;
import unnamed.NotificationUtils;
import unnamed.PrefsStore;
import unnamed.ProgressCallback;
import unnamed.WebViewLauncher;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * H5 与 SDK 之间的 JS 交互接口
 */
public class SceneSdkBaseWebInterface {

    private static final String TAG = "SceneSdkBaseWebInterface";

    protected Context mContext;

    protected WeakReference<WebView> webViewReference;

    protected WeakReference<SceneContainer> containerReference;

    private String mUniqueFlag;

    HashMap<String, AdWorker> mAdWorkers = new HashMap<>();
    HashMap<String, Boolean> mAdLoaded = new HashMap<>();

    private HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>();

    /**
     * 信息流广告是否已加载完成
     */
    private HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>();

    protected boolean isDestory = false;

    private Map<String, AdLoader> mAdLoaderMap = new HashMap<>();
    /**
     * 需要保存原生广告的数据信息, 为后续点击上报所需要的数据回存
     */
    private Map<String, NativeAd<?>> mNativeADDataMap = new HashMap<>();

    /**
     * 原生广告的注册view
     */
    private Map<String, View> mNativeAdRegViewMap = new HashMap<>();

    public SceneSdkBaseWebInterface(Context context, WebView webView, SceneContainer container) {
        this.mContext = context;
        mUniqueFlag = UUID.randomUUID().toString();
        this.webViewReference = new WeakReference<WebView>(webView);
        this.containerReference = new WeakReference<>(container);
    }


    /**
     * 获取 adhead 参数字符串
     */
    @JavascriptInterface
    public String getAdheadString(JSONObject object) throws JSONException {
        return NetParams.buildCommonParams(mContext).toString();
    }

    @JavascriptInterface
    public void isNotificationEnabled(JSONObject jsonObject, CompletionHandler callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("status", NotificationUtils.isNotificationEnabled(mContext) ? 1 : 0);
        callback.complete(json.toString());
    }

    @JavascriptInterface
    public void enableReloadWhenLogin(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final boolean enable = jsonObject.optBoolean("enable", false);

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.enableReloadWhenLogin(enable);
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void enablePullToRefresh(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final boolean enable = jsonObject.optBoolean("enable", false);

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.enablePullToRefresh(enable);
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void enableOnResumeOnPause(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final boolean enable = jsonObject.optBoolean("enable", false);

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.enableOnResumeOnPause(enable);
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void updateTipStatus(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.updateTipStatus(jsonObject.optInt("tipType"));
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void enableOnBackpressed(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final boolean enable = jsonObject.optBoolean("enable", false);

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.enableOnBackPressed(enable);
                }
            }
        }, false);
    }

    @JavascriptInterface
    public void enableUploadAdSdkStatistic(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        jsonObject.optBoolean("enable", false);

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                getContainer();
            }
        }, false);
    }

    @JavascriptInterface
    public void refreshWebViewSize(JSONObject object) {
    }


    @JavascriptInterface
    public void showVideoAdTip(JSONObject object) throws Exception {
    }

    @JavascriptInterface
    public void hideVideoAdTip(JSONObject object) throws Exception {
    }

    /**
     * 开启退出奖励弹窗
     */
    @JavascriptInterface
    public void showExitRewardView(JSONObject object) throws Exception {
        final AdModuleExcitationBean excitationBean = object != null ? JSON.parseObject(object.toString(), AdModuleExcitationBean.class) : null;
        AsyncRunner.postInUiThread(() -> {
            SceneContainer container = getContainer();
            if (container != null) {
                container.showExitRewardView(excitationBean);
            }
        });
    }

    /**
     * 展示奖励弹窗
     */
    @JavascriptInterface
    public void showRewardView(JSONObject object) throws Exception {
        final AdModuleExcitationBean excitationBean = object != null ? JSON.parseObject(object.toString(), AdModuleExcitationBean.class) : null;
        AsyncRunner.postInUiThread(() -> {
            SceneContainer container = getContainer();
            if (container != null) {
                container.showRewardView(excitationBean);
            }
        });
    }

    /**
     * 获取当前步骤
     */
    @JavascriptInterface
    public void getCurrentStep(JSONObject object, CompletionHandler callback) throws Exception {
        if (SceneAdSdk.getSceneAdParams() != null && SceneAdSdk.getSceneAdParams().getCurrentStepHandle() != null) {
            String data = SceneAdSdk.getSceneAdParams().getCurrentStepHandle().get();
            JSONObject json = new JSONObject();
            json.put("currentStepData", data);
            callback.complete(json.toString());
        }
    }

    @JavascriptInterface
    public void launchSceneSdkPage(JSONObject object) throws JSONException {

        String type = object.optString("type");
        if (TextUtils.equals(type, "signInDialog")) {
            if (LaunchPageGuard.checkLaunchPage(() -> {
                SceneAdSdk.openWebPage(mContext, object.toString());
            })) {
                return;
            }
        }

        SceneAdSdk.openWebPage(mContext, object.toString());
    }

    @JavascriptInterface
    public void openLogoutPage(JSONObject object) {
        if (getActivity() != null) {
            SceneAdSdk.openLogoutPage(getActivity());
        }
    }

    @JavascriptInterface
    public void login(final JSONObject object, CompletionHandler callback) {
        if (object == null) {
            return;
        }
        SceneAdSdk.gotoLogin();
    }

    @JavascriptInterface
    public void sureLogoutAccount(JSONObject jsonObject) throws Exception {
        LogoutHintActivity.logoutOperating(mContext);
        SceneContainer container = getContainer();
        if (container != null) {
            container.close();
        }

        try {
            if (SceneAdSdk.getSceneAdParams().getBeforeLogoutHint() != null) {
                ((IBeforeLogoutHint) SceneAdSdk.getSceneAdParams().getBeforeLogoutHint().newInstance()).run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logw(null, e.getMessage());
        }

        // 保存停止激活服务的状态
        StopServiceManager.getInstance().saveCancelState(true, true, System.currentTimeMillis());
    }

    @JavascriptInterface
    public void bind(final JSONObject object, final CompletionHandler callback) throws Exception {
        if (mContext == null || object == null) {
            WxLoginResult result = new WxLoginResult();
            result.setResultCode(-1);
            result.setErrMsg("context or json is null");
            String resultMsg = JSON.toJSONString(result);
            LogUtils.logw(null, "web js callback error ： " + resultMsg);
            callback.complete(resultMsg);
            return;
        }
        String bindType = object.optString("type");

        switch (bindType) {
            case "wechat":


                // 检查是否安装微信
                if (!DeviceUtils.isAppInstalled(mContext, "com.tencent.mm")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("msg", "授权失败，没有安装微信");
                        json.put("status", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String errorMsg = json.toString();
                    LogUtils.logw(null, "web js callback error ： " + errorMsg);
                    callback.complete(errorMsg);
                    return;
                }

                LogUtils.logw(null, "web js callWxLoginAuthorize start : ");
                ServiceRegistry.getService(IWeChatService.class).callWxLoginAuthorize(mContext, 2, new IWxCallback() {
                    @Override
                    public void onWxLoginAuthorizeResult(WxLoginResult result) {
                        JSONObject json = new JSONObject();
                        LogUtils.logw(null, "web js callWxLoginAuthorize response : " + result);
                        if (!result.isSuccess()) {
                            //登录失败
                            try {
                                json.put("status", 0);
                                json.put("msg", result.getErrMsg());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //登录成功
                            try {
                                json.put("status", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String resultMsg = json.toString();
                        LogUtils.logw(null, "web js callback ： " + resultMsg);
                        callback.complete(resultMsg);
                    }

                    @Override
                    public void loginCallback(WxUserLoginResult result) {

                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        WxResponseHandler.handleResp(this, resp);
                    }
                });
                break;
            case "alipay":


                // 首先检查是否安装了支付宝
                if (!DeviceUtils.isAlipayInstalled(mContext)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("msg", "授权失败，没有安装支付宝");
                        json.put("status", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String errorMsg = json.toString();
                    LogUtils.logw(null, "web js callback error ： " + errorMsg);
                    callback.complete(errorMsg);
                    return;
                }
                LogUtils.logw(null, "web js callAliLoginAuthorize start : ");
                ServiceRegistry.getService(IAliSdkService.class).callAliLoginAuthorize(getActivity(), true, new IAliCallback() {


                    @Override
                    public void onLoginSuccessful(AliLoginInfo authResult) {
                        JSONObject json = new JSONObject();
                        LogUtils.logw(null, "web js callAliLoginAuthorize onLoninSuccessful ");
                        try {
                            json.put("status", 1);
                            json.put("msg", "成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String errorMsg = json.toString();
                        LogUtils.logw(null, "web js callback ： " + errorMsg);
                        callback.complete(errorMsg);
                    }

                    @Override
                    public void onLoginFailure(String resultInfo) {

                    }
                });
                break;
        }
    }

    //=======================
    //==== 各种接口定义 ======
    //=======================

    @JavascriptInterface
    public void pay(JSONObject object, final CompletionHandler callback) throws JSONException {
        if (mContext == null || object == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("status", 0);
                result.put("msg", "context or json is null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.complete(result.toString());
            return;
        }

        String payType = object.optString("type");

        switch (payType) {
            case "wechat":

                AsyncRunner.runInUiThread(() -> {
                    String orderInfo = null;
                    try {
                        orderInfo = AESUtils.decrypt(object.optString("orderInfo"));
                        LogUtils.logi(TAG, "支付信息 " + orderInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        JSONObject result = new JSONObject();
                        try {
                            result.put("status", 0);
                            result.put("msg", "解析信息异常");
                        } catch (JSONException jsonException) {
                            e.printStackTrace();
                        }
                        callback.complete(result.toString());
                        return;
                    }
                    ServiceRegistry.getService(IWeChatService.class).pay(mContext, orderInfo, new PayCallback() {

                        @Override
                        public void payFail(int code, String errorMsg) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("status", 0);
                                result.put("msg", errorMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.complete(result.toString());
                        }

                        @Override
                        public void paySuccess() {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("status", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.complete(result.toString());
                        }
                    });

                }, false);

                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void close(JSONObject object) throws JSONException {
        SceneContainer container = getContainer();
        if (container != null) {
            container.close();
        }
    }

    @JavascriptInterface
    public void backPrivacyAgreementAuthorize(JSONObject object) {
        if (getActivity() != null) {
            SceneAdSdk.startDeviceCheck(getActivity());
        }
    }

    /**
     * 启动某应用
     */
    @JavascriptInterface
    public void launchApp(JSONObject object, CompletionHandler callback) {
        JSONObject result = new JSONObject();
        if (object == null) {
            try {
                result.put("status", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.complete(result.toString());
            return;
        }
        String pkgName = object.optString("pkgname");
        if (TextUtils.isEmpty(pkgName)) {
            try {
                result.put("status", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.complete(result.toString());
        } else {
            boolean launched = DeviceUtils.launchApp(mContext, pkgName);
            int launchState = launched ? 1 : 0;
            try {
                result.put("status", launchState);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.complete(result.toString());
        }

    }

    /**
     * 前往应用详情设置页
     */
    @JavascriptInterface
    public void launchAppSetting(JSONObject object) {
        if (getActivity() != null) {
            AppUtils.launchAppDetailsSettings();
        }
    }

    /**
     * 获取当前系统剪切板内容
     */
    @JavascriptInterface
    public void getClipboardText(JSONObject object, final CompletionHandler callback) throws JSONException {
        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mContext;
                if (context == null) {
                    return;
                }


                try {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    JSONObject result = new JSONObject();

                    result.put("clipboardText", cmb.getText());
                    callback.complete(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    /**
     * 打开 H5 页面
     */
    @JavascriptInterface
    public void launchH5(JSONObject object) {
        String url = object.optString("url");
        String title = object.optString("title");
        if (getActivity() != null) {
            String param = "{\"type\":\"webview\",\"param\":{\"htmlUrl\":" + JSONObject.quote(url) + ",\"withHead\":true,\"title\":" + JSONObject.quote(title) + "}}";
            WebViewLauncher.launch(getActivity(), param);
        }
    }

    /**
     * 前往通知设置页
     */
    @JavascriptInterface
    public void openNotification(JSONObject object) throws JSONException {
        NotificationUtils.openNotificationSettings(mContext);
    }

    /**
     * 拷贝文本到剪切板
     */
    @JavascriptInterface
    public void copyToClipboard(JSONObject object) throws JSONException {
        if (object == null) {
            return;
        }
        final String content = object.optString("content");

        if (TextUtils.isEmpty(content)) {
            return;
        }

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mContext;
                if (context == null) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
            }
        }, false);
    }

    /**
     * 刷新一下页面
     */
    @JavascriptInterface
    public void reload(JSONObject object) throws JSONException {
        AsyncRunner.postInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.reload();
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param url              文件 url
     * @param destinationPhont 下载在设备存储位置
     */
    @JavascriptInterface
    public void downloadFile(String url, String destinationPhont) {
        if (mContext == null) {
            return;
        }
        if (destinationPhont == null || TextUtils.isEmpty(destinationPhont.trim())) {
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownloadFile(url, destinationPhont);
        } else {
            PermissionUtils.permission("STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            shouldRequest.again(true);
                        }
                    }).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissionsGranted) {
                    startDownloadFile(url, destinationPhont);
                }

                @Override
                public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                }
            }).theme(new PermissionUtils.ThemeCallback() {
                @Override
                public void onActivityCreate(@NonNull Activity activity) {
                    //中间页创建之时，隐藏掉状态栏
                    ScreenUtils.setFullScreen(activity);
                }
            }).request();
        }
    }

    /**
     * 开始下载
     */
    private void startDownloadFile(String url, String fileName) {
        FileDownloader downloadFileUtils = FileDownloader.getInstance(mContext);
        downloadFileUtils.download(url, fileName, null, false);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ToastUtils2.makeText(mContext, "应用安装包已经开始下载，您可以在通知栏点击暂停", Toast.LENGTH_LONG).show();
        } else {
            AsyncRunner.postInUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.makeText(mContext, "应用安装包已经开始下载，您可以在通知栏点击暂停", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 发送消息
     */
    @JavascriptInterface
    public void sendMessage(JSONObject object) throws Exception {
        if (object == null) {
            return;
        }
        SceneAdSdk.postAdEvent(object.optString("tag"), object.optString("message"));

    }

    /**
     * 获取与 key 关联的存储值
     */
    @JavascriptInterface
    public String sGetItem(JSONObject object) {
        String key = object.optString("key");
        String value = object.optString("value", "");

        PrefsStore offlineData = new PrefsStore(mContext, "sceneWebSP");
        String newKey = "web_key_value_" + key;

        String tValue = offlineData.getString(newKey);
        if (!TextUtils.isEmpty(tValue)) {
            value = tValue;
        }
        return value;
    }

    /**
     * 将值存起来 和key关联
     */
    @JavascriptInterface
    public boolean sSetItem(JSONObject object) {
        String key = object.optString("key");
        String value = object.optString("value");

        PrefsStore offlineData = new PrefsStore(mContext, "sceneWebSP");
        String newKey = "web_key_value_" + key;
        offlineData.putString(newKey, value);
        return true;

    }

    /**
     * 移除与 key 关联的值
     */
    @JavascriptInterface
    public void sRemoveItem(JSONObject object) {
        String key = object.optString("key");

        String newKey = "web_key_value_" + key;
        PrefsStore offlineData = new PrefsStore(mContext, "sceneWebSP");
        offlineData.remove(newKey);
    }

    /**
     * 获取网络状态，wifi还是其他
     */
    @JavascriptInterface
    public void getNetworkState(JSONObject object, CompletionHandler callback) throws Exception {
        callback.complete(Machine.buildNetworkState(mContext));
    }

    /**
     * 静默绑定微信
     */
    @JavascriptInterface
    public void tryBindWxSilent(JSONObject object, final CompletionHandler callback) throws Exception {
        LogUtils.logi(null, "tryBindWxSilent by web");
        if (mContext == null || SceneAdSdk.getWxApi() == null) {
            WxBindResult bindResult = new WxBindResult();
            bindResult.setSuccess(false);
            bindResult.setCode(-1);
            bindResult.setMsg("sdk异常 或 没有设置微信授权登陆回调");
            if (callback != null) {
                callback.complete(JSON.toJSONString(bindResult));
            }
            return;
        }
        if (SceneAdSdk.getWxApi().getWxUserInfo() == null) {
            WxBindResult bindResult = new WxBindResult();
            bindResult.setSuccess(false);
            bindResult.setCode(-1);
            bindResult.setMsg("应用返回的微信用户信息为空，无法绑定");
            if (callback != null) {
                callback.complete(JSON.toJSONString(bindResult));
            }
            return;
        }


        //绑定
        ServiceRegistry.getService(IUserService.class).bindWeChatInfoToAccount(SceneAdSdk.getWxApi().getWxUserInfo(), result -> {
            if (callback != null) {
                callback.complete(JSON.toJSONString(result));
            }
        });
    }

    /**
     * 去绑定微信流程
     */
    @JavascriptInterface
    public void callWxAuthorize(JSONObject object, final CompletionHandler callback) throws Exception {
        LogUtils.logi(null, "callWxAuthorize by web");
        if (mContext == null || SceneAdSdk.getWxApi() == null) {
            WxBindResult bindResult = new WxBindResult();
            bindResult.setSuccess(false);
            bindResult.setCode(-1);
            bindResult.setMsg("sdk异常 或 没有设置微信授权登陆回调");
            if (callback != null) {
                callback.complete(JSON.toJSONString(bindResult));
            }
            return;
        }

        SceneAdSdk.getWxApi().requestWxAuthorize(new WxLoginCallbackAdapter(new ProgressCallback() {
            @Override
            public void complete(String resultJson) {
                if (callback != null) {
                    callback.complete(resultJson);
                }
            }

            @Override
            public void setProgressData(String data) {
                if (callback != null) {
                    callback.setProgressData(data);
                }
            }

            @Override
            public void complete() {
                if (callback != null) {
                    callback.complete();
                }
            }
        }));
    }

    @JavascriptInterface
    public void launchMini(JSONObject object) throws JSONException {

    }

    @JavascriptInterface
    public void openWheelPage(JSONObject object, CompletionHandler callback) throws JSONException {
        if (SceneAdSdk.isDebug()) {
            Toast.makeText(mContext, "中台SDK已删除大转盘游戏相关功能，请知悉！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查询应用程序是否已安装
     */
    @JavascriptInterface
    public void isAppInstall(JSONObject object, final CompletionHandler callback) throws JSONException {
        if (object == null) {
            return;
        }
        String pkgName = object.optString("pkgname");
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        boolean isInstalled = DeviceUtils.isAppInstalled(mContext, pkgName);
        int status = isInstalled ? 1 : 0;

        JSONObject result = new JSONObject();
        result.put("status", status);
        callback.complete(result.toString());
    }

    @JavascriptInterface
    public void isDownloadFinish(JSONObject object, final CompletionHandler callback) throws JSONException {

    }

    @JavascriptInterface
    public String getSceneSDKStatusString(JSONObject json) throws JSONException {
        return "";
    }

    /**
     * 设置最上面的返回按钮、关闭按钮、更多按钮
     */
    @JavascriptInterface
    public void setActionButtons(JSONObject object) throws JSONException {
        AsyncRunner.runInUiThread(() -> {
            SceneContainer container = getContainer();
            if (container != null) {
                container.setActionButtons(object.toString());
            }
        }, false);
    }

    /**
     * 获取 phead 信息字符串
     */
    @JavascriptInterface
    public String getPheadString(JSONObject object) throws JSONException {

        return SceneAdSdk.getRequestHeader2().toString();
    }

    /**
     * 检查jsapi是否存在
     */
    @JavascriptInterface
    public void checkMethod(JSONObject jsonObject, CompletionHandler callback) throws Exception {
        String method = jsonObject.optString("method");
        WebView webView = getWebView();
        boolean isExist = false;
        if (webView != null && webView instanceof DWebView) {
            isExist = ((DWebView) webView).n(method);
        }

        int status = isExist ? 1 : 0;


        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.complete(json.toString());
    }

    /**
     * 设置启动来源
     */
    @JavascriptInterface
    public void setSceneSdkStartFrom(JSONObject object) throws JSONException {
        SceneAdSdk.setExtraParam(object.optString("startFrom"));
    }

    /**
     * 获取设备是否授权了某个权限
     */
    @JavascriptInterface
    public void checkPermission(JSONObject object, CompletionHandler callback) throws JSONException {

        if (object == null) return;
        String permission = object.optString("permission");
        if (TextUtils.isEmpty(permission)) {
            return;
        }

        boolean state = PermissionUtils.isGranted(permission);

        JSONObject json = new JSONObject();
        json.put("permission", permission);
        json.put("status", state ? 1 : 0);
        callback.complete(json.toString());
    }

    @JavascriptInterface
    public void requestPermission(JSONObject object, CompletionHandler callback) throws JSONException {
        if (object == null) return;
        String permission = object.optString("permission");
        if (TextUtils.isEmpty(permission)) {
            return;
        }

        JSONObject json = new JSONObject();
        json.put("permission", permission);

        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.permission(permission)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            try {
                                json.put("state", 1);
                                callback.complete(json.toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied() {
                            try {
                                json.put("state", -1);
                                json.put("msg", "用户拒绝授权");
                                callback.complete(json.toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }).request();
        } else {
            json.put("state", 1);
            callback.complete(json.toString());
        }
    }

    /**
     * 展示通用中奖弹窗
     */
    @JavascriptInterface
    public void showGeneralWinningDialog(JSONObject object) throws JSONException {
        SceneAdPath params = new SceneAdPath();
        if (object != null) {
            JSONObject jsonObject = object.optJSONObject("param");
            if (jsonObject != null) {
                params.setModuleId(jsonObject.optString("activityEntrance"));
                params.setActivityId(jsonObject.optString("activityId"));
            }
        }
        SceneAdSdk.showWinningDialogText(object != null ? object.toString() : "", params);
    }

    /**
     * 活动展示打点
     */
    @JavascriptInterface
    public void uploadActivityShow(JSONObject object) {
        if (mContext == null) {
            return;
        }

        String activityEntrance = object.optString("activityEntrance");
        String activityId = object.optString("activityId");
        StatReporter reporter = StatReporter.getInstance(mContext);
        reporter.reportActivityLaunch(activityEntrance, activityId);
    }

    /**
     * 加载sdk广告
     * 参数: {position, activityEntrance, activityId}
     */
    @JavascriptInterface
    public void loadAdSdk(final JSONObject object, final CompletionHandler handler) throws JSONException {
        if (object == null || mAdWorkers == null) {
            return;
        }

        final String position = object.optString("position");
        final String activityEntrance = object.optString("activityEntrance");
        final String activityId = object.optString("activityId");
        final JSONObject params = new JSONObject();
        params.put("position", position);
        AdWorker worker = mAdWorkers.get(position);

        mAdLoaded.put(position, false);

        if (worker == null) {
            SceneAdRequest sadRequest = new SceneAdRequest(position);
            sadRequest.setModuleId(activityEntrance);
            sadRequest.setActivityId(activityId);

            IAdListener listener = new IAdListener() {

                @Override
                public void onAdLoaded() {
                    // 广告加载
                    mAdLoaded.put(position, true);
                    LogUtils.logi(TAG, "onAdLoaded");
                    try {
                        params.put("status", 1);
                        handler.setProgressData(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    // 广告请求失败
                    LogUtils.logi(TAG, "onAdFailed " + message);
                    try {
                        params.put("status", 2);
                        handler.complete(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onAdShowFailed() {
                    // 广告展示失败
                    LogUtils.logi(TAG, "onAdShowFailed");
                    try {
                        params.put("status", 5);
                        handler.complete(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onAdClicked() {
                    // 广告被点击
                    LogUtils.logi(TAG, "onAdClicked");
                    try {
                        params.put("status", 3);
                        handler.setProgressData(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onAdShowed() {
                    // 广告显示
                    LogUtils.logi(TAG, "onAdShowed");
                    try {
                        params.put("status", 4);
                        handler.setProgressData(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onAdClosed() {
                    // 广告关闭
                    LogUtils.logi(TAG, "onAdClosed");
                    try {
                        params.put("status", 6);
                        handler.complete(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onVideoFinish() {
                    // 视频播放完成
                    LogUtils.logi(TAG, "onVideoFinish");
                    try {
                        params.put("status", 7);
                        handler.setProgressData(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onStimulateSuccess() {
                    // 激励成功
                    LogUtils.logi(TAG, "onStimulateSuccess");
                    try {
                        params.put("status", 8);
                        handler.setProgressData(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    // 跳过视频
                }

                @Override
                public void onRewardFinish() {
                    // 激励广告奖励回调
                    LogUtils.logi(TAG, "onRewardFinish");
                    try {
                        params.put("status", 9);
                        handler.setProgressData(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebView webView = getWebView();
                    if (webView != null) {
                        String arg = "javascript:sdkAdListener(" + params.toString() + ")";
                        webView.loadUrl(arg);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                    }
                }
            };

            worker = new AdWorker((Activity) mContext, sadRequest, null, listener);
            mAdWorkers.put(position, worker);

        }

        worker.load();
    }


    @JavascriptInterface
    public void showAd(final JSONObject object) throws JSONException {
        if (mAdWorkers == null) {
            return;
        }

        final String position = object.optString("position");
        final AdWorker worker = mAdWorkers.get(position);

        if (worker != null && mAdLoaded.get(position)) {
            AsyncRunner.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestory) {
                        return;
                    }
                    Activity activity = getActivity();
                    if (activity == null) {
                        activity = (Activity) mContext;
                    }

                    worker.showWithActivity(activity);
                }
            }, false);


        }
    }

    @JavascriptInterface
    public void hideLoadingPage(JSONObject jsonObject) throws JSONException {
        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.hideLoadingPage();
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void hideLoadingDialog(JSONObject jsonObject) throws JSONException {
        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.hideLoadingDialog();
                }
            }
        }, false);
    }

    @JavascriptInterface
    public void showLoadingPage(JSONObject jsonObject) throws JSONException {
        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.showLoadingPage();
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void showLoadingDialog(JSONObject jsonObject) throws JSONException {
        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                SceneContainer container = getContainer();
                if (container != null) {
                    container.showLoadingDialog();
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void decryptAes(JSONObject jsonObject, CompletionHandler responseCallback) throws Exception {
        if (responseCallback == null || jsonObject == null || !jsonObject.has("decryptData")) {
            return;
        }
        String decryptData = jsonObject.optString("decryptData");
        String result = decryptData;
        if (!TextUtils.isEmpty(decryptData)) {
            result = EncodeUtils.aesDecrypt(decryptData);
        }
        responseCallback.complete(result);
    }

    @JavascriptInterface
    public void encryptAes(JSONObject jsonObject, CompletionHandler responseCallback) throws Exception {
        if (responseCallback == null || jsonObject == null || !jsonObject.has("encryptData")) {
            return;
        }
        String encryptData = jsonObject.optString("encryptData");
        String result = encryptData;
        if (!TextUtils.isEmpty(encryptData)) {
            result = EncodeUtils.aesEncrypt(encryptData);
        }
        responseCallback.complete(result);
    }

    @JavascriptInterface
    public void getNetType(JSONObject jsonObject, CompletionHandler responseCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", Machine.buildNetworkState(mContext));
        } catch (Exception e) {
        }
        responseCallback.complete(json.toString());

    }

    @JavascriptInterface
    public void signRequestBody(JSONObject jsonObject, CompletionHandler responseCallback) throws Exception {
        JSONObject json = new JSONObject();
        String data = jsonObject.optString("data");
        String signedData = "";
        if (!TextUtils.isEmpty(data)) {
            signedData = SceneAdSdk.signRequestBody(data);
        }
        json.put("data", signedData);
        responseCallback.complete(json.toString());
    }

    @JavascriptInterface
    public void toast(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final String text = jsonObject.optString("text");
        if (TextUtils.isEmpty(text)) {
            return;
        }

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mContext;
                if (context == null) {
                    return;
                }
                ToastUtils2.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    @JavascriptInterface
    public void showAdView(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final int x = PxUtils.dip2px(jsonObject.optInt("x"));
        final int y = PxUtils.dip2px(jsonObject.optInt("y"));

        final String position = jsonObject.optString("position");
        final AdWorker worker = mAdWorkersForNative.get(position);

        if (worker != null && mAdLoadedForNative.get(position)) {
            AsyncRunner.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestory) {
                        return;
                    }
                    AdWorkerParams params = worker.getParams();
                    if (params != null) {
                        ViewGroup container = params.getBannerContainer();
                        if (container != null) {
                            container.animate()
                                    .setDuration(0)
                                    .x(x)
                                    .y(y)
                                    .start();

                            container.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }, false);

        }
    }

    @JavascriptInterface
    public void hideAdView(JSONObject jsonObject) throws JSONException {
        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestory || mAdWorkersForNative == null) {
                    return;
                }
                final String position = jsonObject.optString("position");
                AdWorker worker = mAdWorkersForNative.get(position);
                if (worker != null) {
                    ViewGroup container = worker.getParams().getBannerContainer();
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void loadAdView(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null || mContext == null) {
            return;
        }
        final String position = jsonObject.optString("position");
        final String activityEntrance = jsonObject.optString("activityEntrance");
        final String activityId = jsonObject.optString("activityId");
        final int width = PxUtils.dip2px((float) jsonObject.optDouble("width"));
        final JSONObject params = new JSONObject();

        params.put("position", position);
        AdWorker worker = mAdWorkersForNative.get(position);

        mAdLoadedForNative.put(position, false);

        if (worker == null) {
            FrameLayout container = new FrameLayout(mContext);
            if (width > 0) {
                container.setLeft(0);
                container.setRight(width);
            }
            AdWorkerParams workerParams = new AdWorkerParams();
            workerParams.setBannerContainer(container);
            SceneAdRequest adRequest = new SceneAdRequest(position);
            adRequest.setModuleId(activityEntrance);
            adRequest.setActivityId(activityId);


            worker = new AdWorker((Activity) mContext, adRequest, workerParams);
            mAdWorkersForNative.put(position, worker);
        }

        worker.wrapListener(new EmptyAdListener() {
            @Override
            public void onAdLoaded() {
                if (isDestory) {
                    return;
                }
                mAdLoadedForNative.put(position, true);
                try {
                    params.put("status", 1);
                } catch (JSONException e) {
                }

                LogUtils.logi(TAG, "onAdLoaded");
                WebView webView = getWebView();
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }

                AdWorker adWorker = mAdWorkersForNative.get(position);
                if (adWorker != null) {
                    AdWorkerParams workerParams = adWorker.getParams();

                    SceneContainer container = getContainer();

                    if (container == null) {
                        return;
                    }
                    ViewGroup parentContainer = container.getBannerContainer();
                    if (parentContainer == null) {
                        return;
                    }
                    if (workerParams != null) {
                        ViewGroup bannerContainer = workerParams.getBannerContainer();
                        if (bannerContainer != null) {
                            // 展示到容器
                            if (bannerContainer.getParent() == null) {
                                parentContainer.addView(bannerContainer, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            bannerContainer.removeAllViews();

                            ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
                            layoutParams.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;

                            bannerContainer.setLayoutParams(layoutParams);

                            Activity ac = getActivity();
                            if (ac == null) {
                                ac = (Activity) mContext;
                            }
                            adWorker.showWithActivity(ac);

                            bannerContainer.setVisibility(View.INVISIBLE);

                            bannerContainer.animate()
                                    .translationX(ScreenUtils.getScreenWidth() + 100)
                                    .setDuration(0)
                                    .start();

                            bannerContainer.post(() -> {
                                reportAdSize(params, width, bannerContainer, position, webView);
                            });


                        }

                    }

                }
            }

            @Override
            public void onAdFailed(String message) {
                if (isDestory) {
                    return;
                }
                try {
                    params.put("status", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WebView webView = getWebView();
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }
                LogUtils.logi(TAG, "onAdFailed " + message);
            }

            @Override
            public void onAdShowFailed() {
                try {
                    params.put("status", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebView webView = getWebView();
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }
                LogUtils.logi(TAG, "onAdShowFailed");
            }

            @Override
            public void onAdClicked() {
                try {
                    params.put("status", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WebView webView = getWebView();
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }
                LogUtils.logi(TAG, "onAdClicked");
            }

            @Override
            public void onAdClosed() {
                try {
                    params.put("status", 6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebView webView = getWebView();
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }
                LogUtils.logi(TAG, "onAdClosed");
            }

            @Override
            public void onAdShowed() {
                try {
                    params.put("status", 4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebView webView = getWebView();
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }
                LogUtils.logi(TAG, "onAdShowed");
            }
        });

        worker.load();
    }

    private void reportAdSize(JSONObject params, int width, ViewGroup container, String position, WebView webView) {
        try {
            params.put("status", 9);
            params.put("width", PxUtils.px2dip(width));
            int height = container.getHeight();
            if (height <= 0) {
                LogUtils.logi(TAG, "信息流通过post获取的高度为0");
                View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (isDestory) {
                            return;
                        }
                        int height = v.getHeight();
                        if (width > 0 && height > 50) {
                            try {
                                params.put("height", PxUtils.px2dip(height));
                                LogUtils.logi(TAG, "信息流宽高确认了, 广告位： " + position + ", 宽：" + width + ", 高：" + height);
                                if (webView != null) {
                                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                                    webView.loadUrl(arg);
                                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Object oldView = container.getTag();
                            if (oldView instanceof View.OnLayoutChangeListener) {
                                container.removeOnLayoutChangeListener((View.OnLayoutChangeListener) oldView);
                                container.setTag(null);
                            }
                        }
                    }
                };

                Object oldView = container.getTag();
                if (oldView instanceof View.OnLayoutChangeListener) {
                    container.removeOnLayoutChangeListener((View.OnLayoutChangeListener) oldView);
                }
                container.setTag(layoutChangeListener);
                container.addOnLayoutChangeListener(layoutChangeListener);
            } else {
                params.put("height", PxUtils.px2dip(height));
                LogUtils.logi(TAG, "信息流宽高确认了, 广告位： " + position + ", 宽：" + width + ", 高：" + height);
                if (webView != null) {
                    String arg = "javascript:adViewListener(" + params.toString() + ")";
                    webView.loadUrl(arg);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, arg);
                }
            }


        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void loadNativeAdData(JSONObject jsonObject, final CompletionHandler responseCallback) throws Exception {
        if (jsonObject == null) {
            return;
        }

        PositionConfigBean.PositionConfigItem positionConfigItem = JSON.parseObject(jsonObject.toString(), PositionConfigBean.PositionConfigItem.class);

        if (positionConfigItem == null) {
            if (responseCallback != null) {
                responseCallback.complete("{\"status\":-1,\"msg\":\"传的参数错了\"}");
            }
            return;
        }

        AdSource adSource = AdSourceManager.getInstance().getAdSource(positionConfigItem.getAdPlatform());
        if (adSource == null) {
            if (responseCallback != null) {
                responseCallback.complete("{\"status\":-1,\"msg\":\"这个应用不支持这个广告\"}");
            }
            return;
        }

        final String configKey = createAdConfigKey(positionConfigItem);
        String adId = positionConfigItem.getAdId();

        AdLoader adLoader = AdLoaderFactory.createLoader(getActivity(), adSource, positionConfigItem, new EmptyAdListener() {

            @Override
            public void onAdLoaded() {
                AdLoader adLoader = mAdLoaderMap.get(configKey);
                if (adLoader != null && adLoader.getNativeADData() != null) {
                    NativeAd nativeAd = adLoader.getNativeADData();
                    JSONObject adData = nativeAd.toJSONData();
                    try {
                        adData.put("nativeAdCallBackKey", configKey);
                    } catch (JSONException e) {
                    }
                    mNativeADDataMap.put(configKey, nativeAd);
                    if (responseCallback != null) {
                        responseCallback.complete("{\"status\":1,\"data\":" + adData.toString() + "}");
                    }
                }
            }


            @Override
            public void onAdFailed(String errorMsg) {
                if (responseCallback != null) {
                    responseCallback.complete("{\"status\":-1,\"msg\":" + JSONObject.quote(errorMsg) + "}");
                }
            }

        }, null, adId);

        adLoader.setSceneAdRequest(new SceneAdRequest(positionConfigItem.getAdId()));
        mAdLoaderMap.put(configKey, adLoader);
        adLoader.load();
    }

    /**
     * 创建原生广告的回调通道的key
     */
    private static String createAdConfigKey(@NonNull PositionConfigBean.PositionConfigItem positionConfigItem) {
        return positionConfigItem.getAdPlatform() + "_" + positionConfigItem.getAdId() + "_" + System.currentTimeMillis();
    }

    @JavascriptInterface
    public void registerNativeAd(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final String adKey = jsonObject.optString("nativeAdCallBackKey");

        NativeAd nativeAd = mNativeADDataMap.get(adKey);
        if (nativeAd != null) {

            AsyncRunner.runInUiThread(() -> {
                if (getContainer() != null && mContext != null) {
                    View view = mNativeAdRegViewMap.get(adKey);
                    if (view == null) {
                        view = new View(mContext);
                        mNativeAdRegViewMap.put(adKey, view);


                        List<View> clickViewList = new ArrayList<>();
                        clickViewList.add(view);
                        nativeAd.registerView(getContainer().getNativeAdGroup(), view);
                        nativeAd.registerView(getContainer().getNativeAdGroup(), clickViewList);

                    }
                }
            }, false);
        }

    }

    @JavascriptInterface
    public void nativeAdClick(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        AsyncRunner.runInUiThread(new Runnable() {
            @Override
            public void run() {
                registerNativeAd(jsonObject);
                View view = mNativeAdRegViewMap.get(jsonObject.optString("nativeAdCallBackKey"));
                if (view != null) {
                    view.performClick();
                }
            }
        }, false);

    }

    @JavascriptInterface
    public void appAction(JSONObject object) {

    }

    @JavascriptInterface
    public void changeGoldCoinsAmount(JSONObject object) {

    }

    @JavascriptInterface
    public void downloadFile(JSONObject object) {

    }

    @JavascriptInterface
    public void filterApp(JSONObject object) {

    }

    @JavascriptInterface
    public void openOfferWall(JSONObject object) throws JSONException {

    }

    /**
     * 获取当前Activity 对象
     */
    protected Activity getActivity() {
        SceneContainer container = getContainer();
        if (container != null) {
            return container.getActivity();
        }
        return null;

    }

    /**
     * 获取当前的容器, container
     */
    protected SceneContainer getContainer() {
        return containerReference != null ? containerReference.get() : null;
    }

    /**
     * 获取当前webView
     */
    protected WebView getWebView() {
        return webViewReference != null ? webViewReference.get() : null;
    }

    public String getUniqueFlag() {
        return mUniqueFlag;
    }

    @JavascriptInterface
    public void zjtxNewUserDialog(JSONObject object) throws JSONException {
        SceneAdSdk.openWebPage(mContext, object.toString());
    }

    /**
     * 销毁环境
     */
    public void destroy() {
        isDestory = true;
        if (webViewReference != null) {
            webViewReference.clear();
        }
        webViewReference = null;
        mContext = null;

        if (mAdWorkers != null) {
            Iterator<AdWorker> iterator = mAdWorkers.values().iterator();
            while (iterator.hasNext()) {
                AdWorker worker = iterator.next();
                if (worker != null) {
                    worker.destroyAsync();
                }
            }
            mAdWorkers.clear();
            mAdWorkers = null;
        }

        if (mAdWorkersForNative != null) {
            Iterator<AdWorker> iterator = mAdWorkersForNative.values().iterator();
            while (iterator.hasNext()) {
                AdWorker worker = iterator.next();
                worker.destroyAsync();
            }
            mAdWorkersForNative.clear();
        }

        // 清空原生广告的注册 view 和数据
        if (mNativeAdRegViewMap != null) {
            mNativeAdRegViewMap.clear();
        }

        if (mNativeADDataMap != null) {
            mNativeADDataMap.clear();
        }

        if (mAdLoaderMap != null) {
            AdLoader adLoader;
            Iterator<AdLoader> iterator = mAdLoaderMap.values().iterator();
            while (iterator.hasNext()) {
                adLoader = iterator.next();
                if (adLoader != null) {
                    adLoader.destroy();
                }
            }
            mAdLoaderMap.clear();
        }

    }
}
