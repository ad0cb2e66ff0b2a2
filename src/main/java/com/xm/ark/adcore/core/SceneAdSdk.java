/*
 * Static facade for an Android advertising SDK. It holds the process-wide configuration
 * (SceneAdParams), the Application, login and session state and device identifiers, and forwards
 * most calls to singletons such as PrejudgeManager, AdSourceManager, SensorsDataClient and
 * ServiceRegistry services. Start-up runs in two steps. initSdk sets initPending, runs
 * initLibraries and, in the main process, fetches the OAID early and logs in. initSdkInternal then
 * finishes setup, sets initialized, clears initPending and skips initLibraries if initSdk already
 * ran it. Many entry points check these two flags first, either throwing through checkInitialized
 * or logging a warning and returning, and a channel set before init is buffered and applied once
 * init ends.
 */
package com.xm.ark.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.bytedance.applog.m;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.xm.ark.adcore.ad.cacheNoty.AdCacheCallback;
import com.xm.ark.adcore.ad.cacheNoty.AdCacheMonitor;
import com.xm.ark.adcore.ad.cacheNoty.CacheNotifyListener;
import com.xm.ark.adcore.ad.controller.ActivityChannelController;
import com.xm.ark.adcore.ad.controller.UserLogoutController;
import com.xm.ark.adcore.ad.loader.AdPreLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.manager.AdActionControl;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.managers.AdCacheNotifyManager;
import com.xm.ark.adcore.core.managers.DownloadListenerRegistry;
import com.xm.ark.adcore.core.managers.ProcessLifecycleObserver;
import com.xm.ark.adcore.global.AdPositionType;
import com.xm.ark.adcore.global.IProcess;
import com.xm.ark.adcore.logout.LogoutHintActivity;
import com.xm.ark.adcore.oaid.OaidHelper;
import com.xm.ark.adcore.utils.ap.ApHelper;
import com.xm.ark.adcore.utils.ap.SignatureCheckUtil;
import com.xm.ark.adcore.web.SceneWebFragment;
import com.xm.ark.base.BaseApplicationProxy;
import com.xm.ark.base.BaseFragment;
import com.xm.ark.base.beans.GeneralWinningDialogBean;
import com.xm.ark.base.beans.ali.IAliCallback;
import com.xm.ark.base.beans.sign.SignInDialogBean;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.log.LogConfigE;
import com.xm.ark.base.log.LogTagFilter;
import com.xm.ark.base.logout.LogoutUiStyle;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestParamsHelper;
import com.xm.ark.base.services.IAliSdkService;
import com.xm.ark.base.services.IInnerBuyService;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.IWeChatService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.services.function.FunctionInnerBuy;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.wx.WxLoginProvider;
import com.xm.ark.debug.ADLogPageDebug;
import com.xm.ark.debug.DebugMenuLauncher;
import com.xm.ark.debug.SceneConfigStore;
import com.xm.ark.debug.check.DebugChecker;
import com.xm.ark.deviceActivate.ActivateCallback;
import com.xm.ark.deviceActivate.PrejudgeCallback;
import com.xm.ark.deviceActivate.PrejudgeManager;
import com.xm.ark.deviceActivate.PrejudgeNatureBean;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;
import com.xm.ark.deviceActivate.operation.AttributionCallback;
import com.xm.ark.deviceActivate.operation.StopServiceManager;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.encode.EncodeUtils;
import com.xm.ark.privacyAgreement.ChannelChecker;
import com.xm.ark.privacyAgreement.PrivacyConfigCacher;
import com.xm.ark.privacyAgreement.PrivacyStateListener;
import com.xm.ark.sensorsdata.SensorsActivityLifecycleCallbacks;
import com.xm.ark.sensorsdata.SensorsDataClient;
import com.xm.ark.sensorsdata.StatisticsDataAUtils;
import com.xm.ark.standard.PermissionRequester;
import com.xm.ark.standard.StandardStateHelper;
import com.xm.ark.statistics.StatReporter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdStatisticsReporter;
import unnamed.WebMessageData;
import unnamed.UserIdChangeEvent;
import unnamed.WebMessageEvent;
import unnamed.ResourceCleaner;
import unnamed.AsyncInitTask;
import unnamed.UroiReporter;
import unnamed.SerialNumberReporter;
import unnamed.WebViewLauncher;
import unnamed.PostInitTask;
import unnamed.ICsjGameSdk;
import unnamed.SdkDebugConfig;
import unnamed.BalanceManager;
import unnamed.ShuMengIdManager;
import unnamed.AsyncRunner;
import unnamed.StringHasher;
import unnamed.AdCacheConfig;
import unnamed.ChannelReader;
import unnamed.ExceptionHandlerInstaller;
import unnamed.ImageDisplayOptions;

/**
 * All state lives in static fields, so it is shared by every caller in the process, and a later
 * call sees the values left by earlier ones.
 */
public class SceneAdSdk {
    private SceneAdSdk() {
    }

    /**
     * Handlers created by addObserver. The list is created on the first add, so it stays null
     * until then and removeObserver checks for that.
     */
    private static List<UserCoinEventHandler> observers;
    /**
     * Configuration set by initSdk, initSdkInternal or setSceneAdParams. Several getters return a
     * default when it is null, but others, such as getAppVersion, getWxAppId, initOaid and
     * hasUserIdentify, read it directly and need it set first.
     */
    private static SceneAdParams sceneAdParams;
    /**
     * Set by initSdk, initSdkInternal, initDeviceActivate and startDeviceActivate. getApplication
     * falls back to Utils.getApp() while it is null.
     */
    private static Application application;
    /**
     * Set true only near the end of initSdkInternal. checkInitialized throws while it is false.
     */
    private static boolean initialized;

    private static WxLoginProvider wxApi;
    /**
     * Receives the auto-login outcome: the WxUserLoginResult on success, null on failure.
     */
    private static IWxCallback wxLoginCallback;
    /**
     * Session value and expiry from setUserSession. getUserSession and getTimedToken both return
     * this same object.
     */
    private static TimedToken userSession;

    /**
     * Process name cached by getProcessName on its first non-empty read.
     */
    private static String processName;
    private static String extraParam;
    /**
     * Shared device-identifier holder. Each setter below changes this one instance and returns it,
     * so calls can be chained.
     */
    private static MdidInfo mdidInfo = new MdidInfo();
    public static void resetDeviceActivate(){
        PrejudgeManager.getInstance().reset();
    }

    /**
     * Channel given to setActivityChannel before init finished. Only the last such value is kept;
     * flushPendingChannel applies it and clears it at the end of initSdkInternal.
     */
    private static String pendingChannel = null;
    public static boolean hasCustomNetMode() {
        // False when no params are set, because getNetMode then returns NET_MODE_DEFAULT.
        return getNetMode() != NET_MODE_DEFAULT;
    }

    public static void setActivateState(int activateState) {
        PrejudgeManager.getInstance().setActivateState(activateState);
    }

    public static void setActivateCallback(int activateState, ActivateCallback callback) {
        PrejudgeManager.getInstance().setActivateCallback(activateState, callback);
    }

    public static void openWebPage(Context context, String params) {
        WebViewLauncher.launch(context, params);
    }

    public static void init2(Application application, boolean checkDeviceActivate) {
        // Same as initDeviceActivate with cacheToLocal fixed to true.
        initDeviceActivate(application,checkDeviceActivate, true);
    }

    private static final int NET_MODE_DEFAULT = 1;
    private static final int NET_MODE_ALTERNATE = 2;

    /**
     * Set by initAppLog once the analytics logger and UroiReporter have been set up.
     */
    private static boolean appLogInited;
    /**
     * True from initSdk until initSdkInternal completes. It lets initSdkInternal skip a second
     * initLibraries, and it lets the tracking methods accept calls in that window.
     */
    private static boolean initPending;
    /**
     * Set when initSdk fetched the OAID itself, so initAsyncTasks does not request it again.
     */
    private static boolean earlyOaidDone;
    /**
     * Set when initSdk ran autoLogin in the main process, so initAsyncTasks does not start a
     * second login.
     */
    private static boolean earlyLoginDone;

    public static int getNetMode() {
        if (sceneAdParams == null) {
            return NET_MODE_DEFAULT;
        }
        return sceneAdParams.getNetMode();
    }

    public static void initDeviceActivate(Application application, boolean checkDeviceActivate, boolean cacheToLocal) {
        SceneAdSdk.application = application;
        // Only records the Application and the privacy flags; the rest of the SDK is not set up
        // here.
        PrivacyAgreementManager.getInstance().setEnabled(checkDeviceActivate, cacheToLocal);
    }

    /**
     * 设置标配配置信息
     * @param config
     */
    public static void setStandardConfig(String config) {
        PermissionRequester.getInstance().setConfig(config);
    }

    public static long getStandardLong(String key) {
        return PermissionRequester.getInstance().getLong(key);
    }

    public static String hashString(String str) {
        return StringHasher.hash(str);
    }

    public static void reportStatistic(String supplier, String ecpmType, String adPlatform, String adSpace) {
        AdStatisticsReporter.report(supplier, ecpmType, adPlatform, adSpace);
    }

    public static BaseFragment getExportQuantityFragment() {
        SceneWebFragment sceneWebFragment = SceneWebFragment.newInstance();
        // The page address is the commerce base URL from NetParams plus a fixed path with
        // showbackbtn=0 in the query.
        sceneWebFragment.setUrl(NetParams.getCommerceUrl() + "scenead-frontend/export-quantity/task-list?showbackbtn=0");
        return sceneWebFragment;
    }

    public static void postAdEvent(String adPlatform, String adSpace) {
        // Posted with code 0 on the default EventBus, so only subscribers registered there receive
        // it.
        EventBus.getDefault().post(new WebMessageEvent(0, new WebMessageData(adPlatform, adSpace)));
    }

    public static String getAliUserId2() {
        IUserService iUserService = ServiceRegistry.getService(IUserService.class);
        // Returns null when the user service is not registered or no user info is stored.
        if (iUserService != null && iUserService.getWxUserInfo() != null) {
            return iUserService.getWxUserInfo().getAliUserId();
        }
        return null;
    }

    public static MdidInfo setOaid(String oaid) {
        mdidInfo.setOaid(oaid);
        return mdidInfo;
    }

    public static BigDecimal getBalance() {
        return BalanceManager.getInstance().getBalance();
    }

    public static void onActivityStart(Activity activity) {
        // Throws unless initSdkInternal has completed; the ad sources are then given the activity
        // one by one in list order.
        checkInitialized();
        List<AdSource> adSourceList = AdSourceManager.getInstance().getAdSources();
        for (int i = 0; i < adSourceList.size(); i++) {
            AdSource adSource = adSourceList.get(i);
            adSource.initWhenActivityStart(activity);
        }
    }

    public static String getActivityChannel() {
        if (sceneAdParams != null) {
            return sceneAdParams.getActivityChannel();
        }
        // Returns an empty string, not null, when no params are set.
        return "";
    }

    public static void setAdPositionKey(String str) {
        AdSourceManager.getInstance().setAdPositionKey(str);
    }

    public static void requestActivate(PrejudgeCallback prejudgeCallback) {
        PrejudgeManager.getInstance().requestActivate(prejudgeCallback, false);
    }

    @Deprecated
    public static void resetActivateStatus(){
            // Passes the fixed type 6 to resetActivate.
            PrejudgeManager.getInstance().resetActivate(6);
    }

    /**
     * 类型 5、6、7、10、10029、10030 不在此处触发激活
     */
    public static void activateByType(int type, String extra) {
        // For example, type 3 is forwarded to PrejudgeManager.activate, while type 10029 is
        // dropped with no log.
        if (type != 5 && type != 6 && type != 7 && type != 10 && type != 10029 && type != 10030) {
            PrejudgeManager.getInstance().activate(type, extra);
        }
    }

    public static String getAppVersion() {
        // Throws before init; afterwards it reads the value from sceneAdParams.
        checkInitialized();
        return sceneAdParams.getAppVersion();
    }

    public static int getAppVersionCode() {
        checkInitialized();
        return sceneAdParams.getAppVersionCode();
    }

    public static Application getApplication() {
        // Falls back to the Application that Utils tracks when none has been stored here yet.
        return application == null ? Utils.getApp() : application;
    }

    public static void recordEvent(String event) {
        // Passes the stored application field directly, without the Utils fallback that
        // getApplication uses.
        StatReporter.getInstance(application).reportPageLaunch(event);
    }

    public static void recordEventDuration(String event, long duration) {
        StatReporter.getInstance(application).reportPageHide(event, duration);
    }

    public static void preLoadAd() {
        // Needs initialized; unlike the tracking methods, the initPending window is not enough
        // here.
        if (!isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 preLoadAd");
            return;
        }
        AdPreLoader.getInstance().startPreLoad();
    }

    public static void preLoadAd(boolean force) {
        if (!isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 preLoadAd");
            return;
        }
        // Unlike the no-argument overload, this asks AdPreLoader for its preload config, forced
        // when force is true, instead of starting a preload.
        AdPreLoader.getInstance().requestPreLoadConfig(force);
    }

    public static void preLoadHighEcpmPoolAd() {
        if (!isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 preLoadHighEcpmPoolAd");
            return;
        }
        // Fills the high-priority pool right away rather than through the normal preload path.
        AdPreLoader.getInstance().fillHighPriorityPoolNow();
    }

    public static void trackEvent(String event, JSONObject params) {
        // Accepted while init is pending as well as after it, so events sent between initSdk and
        // initSdkInternal are not dropped by this guard.
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 SceneAdSdk.track");
            return;
        }
        SensorsDataClient.getInstance().track(event, params);
    }

    public static void profileSet(JSONObject params) {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 SceneAdSdk.profileSet");
            return;
        }
        SensorsDataClient.getInstance().profileSet(params);
    }

    public static void profileSetOnce(JSONObject params) {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 SceneAdSdk.profileSetOnce");
            return;
        }
        // The two extra arguments are passed as null.
        SensorsDataClient.getInstance().profileSetOnce(params, null, null);

    }

    public static void registerSuperProperties(JSONObject params) {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 SceneAdSdk.registerSuperProperties");
            return;
        }
        SensorsDataClient.getInstance().registerSuperProperties(params);
    }

    @Deprecated
    public static void showLogoutHint(Activity activity) {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 onlyCheckUserLogout");
            return;
        }
        // The check runs through a callback, and the hint activity starts only when that callback
        // reports needLogout as true.
        UserLogoutController.getInstance(activity).checkNeedLogout(needLogout -> {
            if (needLogout) LogoutHintActivity.start(activity);
        });
    }


    @Deprecated
    public static void checkUserLogout(Activity activity) {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 checkUserLogout");
            return;
        }
        // Without inner attribution this falls back to showLogoutHint; with it, the controller's
        // own checkUserLogout runs.
        if (!getSceneAdParams().isEnableInnerAttribution()) {
            showLogoutHint(activity);
        } else {
            UserLogoutController.getInstance(activity).checkUserLogout(activity);
        }
    }

    @Deprecated
    public static boolean isUserLoggedOut() {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 checkUserLogout");
            // Before init this returns false, meaning not logged out.
            return false;
        }
        return UserLogoutController.getInstance(application).isUserLoggedOut();
    }

    public static void restoreAccount(Context context) {
        if (!isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 restoreAccount");
            return;
        }
        // Both restore arguments are passed as null.
        UserLogoutController.getInstance(context).restoreAccount(null, null);
    }

    public static void addCacheMonitor(@AdPositionType int adPosition, AdCacheCallback adCacheCallback){
        AdCacheMonitor.dispatchCacheListener(adPosition,adCacheCallback);
    }
    public static void bindCacheMonitor(@Nullable LifecycleOwner lifecycleOwner, @NonNull CacheNotifyListener listener) {
        // The lifecycle owner may be null; removeCacheMonitor unregisters the same listener.
        AdCacheMonitor.registerListener(lifecycleOwner, listener);
    }
    public static int getSdkVersionCode() {
        IModuleSceneAdService iModuleSceneAdService = ServiceRegistry.getService(IModuleSceneAdService.class);
        if (iModuleSceneAdService != null) {
            // Returns 0 here, and an empty name in getSdkVersionName, when the module service is
            // not registered.
            return iModuleSceneAdService.getSDKVersionCode();
        }
        return 0;
    }

    public static String getSdkVersionName() {
        IModuleSceneAdService iModuleSceneAdService = ServiceRegistry.getService(IModuleSceneAdService.class);
        if (iModuleSceneAdService != null) {
            return iModuleSceneAdService.getSDKVersionName();
        }
        return "";
    }

    public static void flushStatistics() {
        StatReporter.getInstance(application).reportAppStart();
    }

    public static void openLogoutPage(Activity activity) {
        if (!isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 openLogoutPage");
            return;
        }
        try {
            // Builds {"type":"webview","param":{"htmlUrl":link,"withHead":true}}, where link
            // carries the app name, and hands it to WebViewLauncher as a string. A JSON error is
            // caught and printed, and no page opens.
            JSONObject params = new JSONObject();
            params.put("type", "webview");
            JSONObject jsonObject = new JSONObject();
            String link = NetParams.getCommerceUrl() + "scenead-frontend/logout/agreement?appname="
                    + AppUtils.getAppName();
            jsonObject.put("htmlUrl", link);
            jsonObject.put("withHead", true);
            params.put("param", jsonObject);
            WebViewLauncher.launch(activity, params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseResources() {
        ResourceCleaner.getInstance().release();
    }

    public static String getExtraParam() {
        return extraParam;
    }

    @Deprecated
    public static void forceRefreshAdConfig() {
        // Kept only as a no-op that logs a warning.
        LogUtils.logw(null,"[强制刷新外广配置] 功能已废弃，具体实现已删除");
    }

    /**
     * 获取顶层activity
     */
    public static Activity getTopActivity() {
        // Returns whatever activity ActivityLifecycleTracker last recorded. initLibraries
        // registers that tracker only in the main process.
        return ActivityLifecycleTracker.getCurrentActivity();
    }

    public static void setDeviceFlag(boolean deviceFlag) {
        DeviceFlagManager.getInstance().setDeviceFlag(deviceFlag);
    }

    public static boolean isDeviceFlagEnabled() {
        return DeviceFlagManager.getInstance().isDeviceFlagEnabled();
    }

    public static void setAdEnabled(boolean adEnabled) {
        if (sceneAdParams == null) {
            return;
        }
        // Does nothing when no params are set; otherwise it gets AdSourceManager through init with
        // the current params and toggles ads.
        AdSourceManager.init(sceneAdParams).setAdEnabled(adEnabled);
    }

    public static String getCurrentProcessName() {
        // Uses the stored application field; the name is cached after the first successful read.
        return getProcessName(application);
    }

    private static void flushPendingChannel() {
        // A null or empty pending channel is ignored. After it is applied the field is cleared, so
        // a second flush does nothing.
        if (!TextUtils.isEmpty(pendingChannel)) {
            setActivityChannel(pendingChannel);
            pendingChannel = null;
        }
    }

    public static String getProcessName(Context context) {
        // Keeps the first non-empty name read, whatever context is passed later; an empty result
        // is read again on the next call.
        if (TextUtils.isEmpty(processName)) {
            processName = DeviceUtils.getProcessName(context);
        }
        return processName;
    }

    @MainThread
    public static void initSdk(Application application, SceneAdParams params) {
        // The Application is stored before the process check, so getApplication works even in
        // processes that stop here.
        SceneAdSdk.application = application;
        // Processes whose name suffix is listed in IProcess.processNames return here with nothing
        // else set up.
        if (!isAllowedProcess(application)) {
            return;
        }
        sceneAdParams = params;
        LogUtils.setDebug(params.isDebug());
        BaseApplicationProxy.init(application);

        PrejudgeManager.getInstance().init();

        // The user agent is set here except for channels matched by isXiaomiOr63; initSdkInternal
        // sets it again without that check.
        if(!ChannelChecker.ChannelRules.isXiaomiOr63()) {
            Machine.initUserAgent(SceneAdSdk.application);
        }
        // initPending is raised before initLibraries so that initSdkInternal, seeing it, does not
        // run initLibraries a second time.
        if (!initialized) {
            initPending = true;
            initLibraries();
        }
        // Early OAID and login run only in the main process. The OAID is fetched here only when
        // params request it and ChannelChecker.allowAll() is false. The done flags stop
        // initAsyncTasks from repeating either step.
        if (isMainProcess(SceneAdSdk.application)) {
            if (params.isNeedInitOaid() && !ChannelChecker.ChannelRules.allowAll()) {
                initOaid();
                earlyOaidDone = true;
            }
            autoLogin();
            earlyLoginDone = true;
        }
    }

    public static boolean isDeviceActivated() {
        // Reports the privacy manager's enabled flag, the same flag that makes autoLogin skip.
        return PrivacyAgreementManager.getInstance().isEnabled();
    }

    public static void showPrivacyDialog(Activity activity, PrivacyStateListener privacyStateListener) {
        PrivacyAgreementManager.getInstance().checkAgreement(activity, privacyStateListener);
    }

    public static void checkAppUnusable(Activity activity, AttributionCallback attributionCallback) {
        if (!isInitPending() && !isInitialized()) {
            // Unlike the other guards, this only logs and still goes on to the state reset and the
            // operation check.
            LogUtils.logw(null, "请先初始化再调用 checkAppUnusable");
        }
        // The standard state is reset to 0 before the operation check reports through the
        // callback.
        StandardStateHelper.setState(0);
        StopServiceManager.getInstance().checkOperationStatus(attributionCallback);
    }

    public static boolean checkAppUnusableOffline() {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 checkAppUnusableOffline");
            // Returns false before init; afterwards it returns the manager's restriction flag.
            return false;
        }
        return StopServiceManager.getInstance().isRestricted();
    }

    /**
     * 初始化csj小游戏
     */
    private static void initCsjGame() {
        String packageName = application.getPackageName();
        String miniProcessPrefix = packageName + ":miniapp";
        String currentProcessName = getCurrentProcessName();
        boolean allowedInit = false;
        // Allowed in the main process or in any process whose name starts with
        // packageName:miniapp. For package com.a, com.a:miniapp1 passes and com.a:push does not.
        if (currentProcessName.equals(packageName)
                || currentProcessName.startsWith(miniProcessPrefix)) {
            allowedInit = true;
        }
        // 仅在主进程或 :miniapp 进程中初始化CSJ小游戏
        if (allowedInit) {
            LogUtils.logi(null, "开始初始化CSJ 小游戏sdk " + currentProcessName);
            ICsjGameSdk csjGameSDK = null;
            try {
                // Loaded by class name at run time. If the class cannot be found or created, the
                // exception is logged, csjGameSDK stays null and init is skipped.
                csjGameSDK = (ICsjGameSdk) Class.forName("com.xm.ark.csjgame.CSJGameSDK").newInstance();
            } catch (Exception e) {
                LogUtils.loge(null, "请添加 csjgame 依赖");
            }

            if (csjGameSDK != null) {
                csjGameSDK.init(application);
            }
        } else {
            LogUtils.logw(null, "非指定进程 ，不初始化csj游戏 SDK : " + currentProcessName);
        }
    }

    private static boolean isAllowedProcess(Application application) {
        // Defaults to allowed, so an exception while reading the process name lets init go on.
        boolean allowedInitSdk = true;
        try {
            String processName = getCurrentProcessName();
            if (null != processName) {
                // The greedy pattern keeps only the text after the last colon: com.a:push becomes
                // push. A name with no colon, such as com.a, is left whole and is compared as is.
                processName = processName.replaceAll(".*:(.*)", "$1");
                if (IProcess.processNames.contains(processName)) {
                    allowedInitSdk = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowedInitSdk;
    }

    public static void setUserSession(String userSession, long expiredTimestampInMillis) {
        // Wraps the value and its expiry in a new TimedToken, replacing any earlier session.
        SceneAdSdk.userSession = new TimedToken(userSession, expiredTimestampInMillis);
    }

    public static TimedToken getUserSession() {
        return userSession;
    }

    public static boolean hasUserSession() {
        // Needs both a token object and a non-empty value.
        return userSession != null && !TextUtils.isEmpty(userSession.getValue());
    }

    public static TimedToken getTimedToken() {
        return userSession;
    }

    /**
     * 设置了用户会话时，广告展示随之上报会话与其时间戳
     */
    public static boolean shouldReportTimedToken() {
        // Gives the same result as hasUserSession.
        return hasUserSession();
    }

    public static LogoutUiStyle getLogoutUiStyle() {
        // InfoClear is chosen only when params exist and report no login module; with no params
        // the default style is used.
        if (sceneAdParams != null && !sceneAdParams.isExistsLoginModule()) {
            return LogoutUiStyle.InfoClear;
        }
        return LogoutUiStyle.Default;
    }

    private static void autoLogin() {
        // Skipped while the privacy manager is enabled.
        if (PrivacyAgreementManager.getInstance().isEnabled()) {
            return;
        }
        IUserService iUserService = ServiceRegistry.getService(IUserService.class);
        // The user service must be registered here. The response arrives through the listeners
        // below, and it reaches wxLoginCallback only if one is set by then.
        iUserService.loginByAdHead(new Response.Listener<WxUserLoginResult>() {
            @Override
            public void onResponse(WxUserLoginResult result) {
                LogUtils.logi("xmscenesdk_USER", "login result : " + result.toString());
                LogUtils.logi("xmscenesdk_USER", "账号创建成功 : " + result.toString());
                if (wxLoginCallback != null) {
                    wxLoginCallback.loginCallback(result);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.loge("xmscenesdk_USER", "账号创建失败 : " + error.getMessage());
                if (wxLoginCallback != null) {
                    // A failed login is reported to the callback as a null result.
                    wxLoginCallback.loginCallback(null);
                }
            }
        });
    }

    /**
     * @param wxLoginProvider
     */
    public static void setWxApi(WxLoginProvider wxLoginProvider) {
        wxApi = wxLoginProvider;
    }

    public static WxLoginProvider getWxApi() {
        return wxApi;
    }

    @MainThread
    public static void initSdkInternal(Application application, SceneAdParams params) {
        // A second call returns at once, so params passed to it are ignored.
        if (initialized) {
            return;
        }
        // In debug builds the channel must parse as an integer. A channel such as abc throws
        // NumberFormatException and stops init, while an empty channel skips the check.
        if (params.isDebug()) {
            String channel = params.getChannel();
            if (!TextUtils.isEmpty(channel)) {
                // 调试模式下渠道号必须是数字，否则直接抛出异常
                Integer.parseInt(channel);
            }
        }

        // Utilities, the Application, logging, the stored params and the ID managers are set up
        // before the process check, so even processes that return below have them.
        Utils.init(application);
        SceneAdSdk.application = application;
        LogUtils.setDebug(params.isDebug());
        sceneAdParams = params;
        BaseApplicationProxy.init(application);
        ApHelper.init(application);
        SystemClock.currentThreadTimeMillis();
        ShuMengIdManager.getInstance().init(SceneAdSdk.application, params);

        // Returns before initialized is set, so in an excluded process the SDK stays uninitialized
        // and checkInitialized throws there.
        if (!isAllowedProcess(application)) {
            return;
        }
        bypassHiddenApiRestriction();
        PrejudgeManager.getInstance().init();

        Machine.initUserAgent(SceneAdSdk.application);
        // Runs initLibraries only when initSdk has not already run it.
        if (!initPending) {
            initLibraries();
        }
        AdConfigManager.getInstance().requestGlobalConfig();
        AdConfigManager.getInstance().requestAutoStrategy();

        // Each platform key is copied into params only when its id is non-empty. Mobvista is
        // copied when either its id or its key is set, and both values are passed.
        if(!TextUtils.isEmpty(params.getCsjAppId())){
            params.setAppKeysByAdSource("CSJ",params.getCsjAppId());
        }
        if(!TextUtils.isEmpty(params.getGdtAppId())){
            params.setAppKeysByAdSource("GDT",params.getGdtAppId());
        }
        if(!TextUtils.isEmpty(params.getKuaiShouAppId())){
            params.setAppKeysByAdSource("KuaiShou",params.getKuaiShouAppId());
        }
        if(!TextUtils.isEmpty(params.getMobvistaAppId()) || !TextUtils.isEmpty(params.getMobvistaAppKey()) ){
            params.setAppKeysByAdSource("mobvista",params.getMobvistaAppId(),params.getMobvistaAppKey());
        }

        // The image options come first; then the ad source list is built from params that now hold
        // the platform keys.
        ImageDisplayOptions.init(SceneAdSdk.application);
        //广告列表初始化
        AdSourceManager.init(params);

        // From here on checkInitialized passes and isInitPending returns false.
        initialized = true;
        initPending = false;
        // Init reporting, the lifecycle observer, cache-notify registration, background tasks and
        // the exception handler are set up only in the main process.
        if (isMainProcess(SceneAdSdk.application)) {
            StatReporter.getInstance(application).reportSdkInit();
            ProcessLifecycleObserver.init();
            new AdCacheNotifyManager().register();
            initAsyncTasks(application);
            ExceptionHandlerInstaller.install(application);
        }
        // A negative max cache minute leaves AdCacheConfig at its own value; 0 or more is applied.
        if(sceneAdParams.getMaxAdCacheMinute()>=0){
            AdCacheConfig.getInstance().setMaxCacheMinute(sceneAdParams.getMaxAdCacheMinute());
        }

        // CSJ games start only when a game app id is set, and initCsjGame then checks the process
        // as well.
        if (!TextUtils.isEmpty(params.getCsjGameAppId())) {
            initCsjGame();
        } else {
            LogUtils.logw(null, "未配置CSJ小游戏 AppId，跳过CSJ 小游戏初始化");
        }
        // Applies a channel buffered before init, now that setActivityChannel accepts it directly.
        flushPendingChannel();
        PostInitTask.getInstance().run();

        // Debug checks run only when the stored params have debug on.
        if (isDebug()) {
            DebugChecker.getInstance().check(application);
        }
        new SerialNumberReporter().report(application);
    }

    public static void autoLoginIfNeeded() {
        IUserService iUserService = ServiceRegistry.getService(IUserService.class);
        // Returns quietly when the user service is missing or a user is already stored. Otherwise
        // autoLogin runs, which still skips while the privacy manager is enabled.
        if (iUserService == null) {
            return;
        }

        if(iUserService.getWxUserInfo()!=null){
            //已登录过 跳过
            return;
        }

        autoLogin();
    }

    public static void warmUp(Context context) {
    }

    public static boolean isAppLogInited() {
        return appLogInited;
    }


    public static void initAppLog(String channel, @Nullable String appName) {
        String appNameThis = appName;
        // A null or empty app name is replaced with 未知.
        if (appName == null || appName.length() == 0) {
            appNameThis = "未知";
        }
        m config = new m(channel, appNameThis);
        com.bytedance.applog.a.D(getApplication(), config);
        UroiReporter.init(getApplication(), channel);
        // Reads the debug flag from sceneAdParams, so params must be set before this call.
        UroiReporter.setDebug(sceneAdParams.isDebug());
        appLogInited = true;
    }

    /**
     * 初始化oaid
     */
    public static void initOaid() {
        // Throws unless params enabled OAID. The completion callback passed below does nothing.
        if (!sceneAdParams.isNeedInitOaid()) {
            throw new IllegalStateException("请先设置 SceneAdParams.builder().needInitOaid(true)");
        }

        OaidHelper.getInstance(application).getOaid(application, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static MdidInfo setDeviceId(String deviceId) {
        mdidInfo.setDeviceid(deviceId);
        return mdidInfo;
    }
    public static MdidInfo setCdid(String cdid) {
        mdidInfo.setCdid(cdid);
        return mdidInfo;
    }

    public static MdidInfo setUdid(String udid) {
        mdidInfo.setUdid(udid);
        return mdidInfo;
    }

    public static MdidInfo setVaid(String vaid) {
        mdidInfo.setVaid(vaid);
        return mdidInfo;
    }

    public static MdidInfo setAaid(String aaid) {
        mdidInfo.setAaid(aaid);
        return mdidInfo;
    }

    public static MdidInfo getMdidInfo(){
        return mdidInfo;
    }

    public static MdidInfo getDeviceInfo() {
        return mdidInfo;
    }

    /**
     * 单独主动请求IMEI相关
     */
    public static void requestImei() {
        // Throws unless params enabled IMEI requests.
        if (!sceneAdParams.isNeedRequestIMEI()) {
            throw new IllegalStateException("请先设置 SceneAdParams.builder().needRequestIMEI(true)");
        }
        PermissionRequester.getInstance().requestImei(application);
    }

    public static String getWxAppId() {
        return sceneAdParams.getWxAppId();
    }

    public static void setWxLoginCallback(IWxCallback wxLoginCallback) {
        SceneAdSdk.wxLoginCallback = wxLoginCallback;
        // If a user is already stored, the new callback gets that result at once. The callback is
        // also handed to the WeChat service for web login.
        IUserService iUserService = ServiceRegistry.getService(IUserService.class);
        WxUserLoginResult userLoginResult = iUserService.getWxUserInfo();
        if (userLoginResult != null) {
            wxLoginCallback.loginCallback(userLoginResult);
        }
        ServiceRegistry.getService(IWeChatService.class).setWebWxLoginCallback(wxLoginCallback);
    }

    public static String getUserId() {
        IUserService iUserService = ServiceRegistry.getService(IUserService.class);
        if (iUserService != null) {
            WxUserLoginResult userLoginResult = iUserService.getWxUserInfo();
            if (userLoginResult != null) {
                return userLoginResult.getUserId();
            }
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        // Prefers a device id set through setDeviceId; when that is empty it falls back to the
        // Android id.
        String deviceidStr = getMdidInfo().getDeviceid();
        if (!TextUtils.isEmpty(deviceidStr)) {
            return deviceidStr;
        }
        deviceidStr = Machine.getAndroidId(context);
        return deviceidStr;
    }

    /**
     * 跳转登入
     */
    public static void gotoLogin() {
        checkInitialized();
        // Throws before init. The login handler from params must be set, because it is run
        // directly.
        sceneAdParams.getGotoLoginHandler().run();
    }

    public static SceneAdParams getSceneAdParams() {

        return sceneAdParams;
    }

    public static void setSceneAdParams(SceneAdParams sceneAdParams) {
        SceneAdSdk.sceneAdParams = sceneAdParams;
    }

    public static SceneAdParams getParams() {
        return sceneAdParams;
    }

    public static SceneAdParams getSdkParams() {
        return sceneAdParams;
    }

    /**
     * 产品 id，即 SceneAdParams 的 prdid
     */
    public static String getProductId() {
        // Returns the params prdid, or an empty string when no params are set.
        return getPrdid();
    }

    public static void setActivityChannel(String activityChannel) {
        // Before init the value is only buffered in pendingChannel, replacing any earlier buffered
        // value, and flushPendingChannel applies it later.
        if (!initialized) {
            pendingChannel = activityChannel;
            return;
        }
        checkInitialized();
        // After init an empty channel is ignored; otherwise it is stored in params and then passed
        // to ActivityChannelController.
        if (TextUtils.isEmpty(activityChannel))
            return;
        if (sceneAdParams != null)
            sceneAdParams.setActivityChannel(activityChannel);
        ActivityChannelController.getInstance(application).updateActivityChannel(activityChannel);
    }

    public static String getDefaultChannel() {
        // Uses the stored application. When that is null, the temp channel and the package lookup
        // are both skipped.
        return getChannel(application);
    }

    /** 调试模式下 temp_channel 优先；没有渠道时从安装包读取，仍为空则返回 "0" */
    public static String getChannel(Context context) {
        String result = null;
        if (sceneAdParams != null) {
            result = sceneAdParams.getChannel();
        }
        // Worked case: the params channel is empty, debug is on and temp_channel 12 is stored, so
        // the result is 12. A stored temp_channel in debug also overrides a non-empty params
        // channel. With no temp channel, ChannelReader is asked, and if that is empty too the
        // result is 0.
        if (context != null) {
            if (isDebug()) {
                String tempChannel = SceneConfigStore.getInstance().getString("temp_channel", null);
                if (tempChannel != null) {
                    result = tempChannel;
                }
            }
            if(TextUtils.isEmpty(result)){
                result = ChannelReader.getChannel(context);
            }
        }
        return TextUtils.isEmpty(result)?"0":result;
    }

    public static int getMustangUserNum() {
        IUserService iUserService = ServiceRegistry.getService(IUserService.class);
        if (iUserService != null) {
            WxUserLoginResult userLoginResult = iUserService.getWxUserInfo();
            if (userLoginResult != null) {
                int aliUserNum = userLoginResult.getMustangUserNum();
                return aliUserNum;
            }
        }
        // Returns 0 when there is no user service or no stored user.
        return 0;
    }

    public static boolean isDebug() {
        // Returns false when no params are set.
        if (sceneAdParams == null) {
            return false;
        }
        return sceneAdParams.isDebug();
    }

    private static void initAsyncTasks(Application application) {
        // Runs off the calling thread through AsyncRunner. The OAID is fetched only when enabled
        // and not already fetched by initSdk, IMEI only when enabled, and auto-login only if
        // initSdk did not do it. AsyncInitTask starts last.
        AsyncRunner.execute(() -> {
            if (sceneAdParams != null && sceneAdParams.isNeedInitOaid() && !earlyOaidDone) {
                initOaid();
            }
            if (sceneAdParams != null && sceneAdParams.isNeedRequestIMEI()) {
                requestImei();
            }

            //自动登入
            if (sceneAdParams != null && !earlyLoginDone) {
                autoLogin();
            }
            AsyncInitTask.start();
        });
    }

    public static void openDebugPage(Activity activity) {
        if (!isInitPending() && !isInitialized()) {
            LogUtils.logw(null, "请先初始化再调用 SceneAdSdk.openDebugPage");
            return;
        }
        // Creates the debug launcher and starts by requesting storage permission.
        DebugMenuLauncher debugMenuLauncher = new DebugMenuLauncher(activity);
        debugMenuLauncher.requestStoragePermission();
    }

    public static void authorizeWxLogin(Context context, IWxCallback wxCallback) {
        // Passes the fixed value 1 to the WeChat authorize call.
        ServiceRegistry.getService(IWeChatService.class).callWxLoginAuthorize(context, 1, wxCallback);
    }

    public static void authorizeAliLogin(Activity activity, IAliCallback aliCallback) {
        // Same as authorizeAliLoginWithFlag with phoneLogin set to true.
        ServiceRegistry.getService(IAliSdkService.class).callAliLoginAuthorize(activity, true, aliCallback);
    }

    public static void authorizeAliLoginWithFlag(Activity activity, boolean phoneLogin, IAliCallback phoneCallback) {
        ServiceRegistry.getService(IAliSdkService.class).callAliLoginAuthorize(activity, phoneLogin, phoneCallback);
    }

    /**
     * 签到，展示签到弹框 dialog
     */
    public static void showSignInDialog2(SignInDialogBean dialogBean, SceneAdPath fromPath) {
        ISupportService iSupportService = ServiceRegistry.getService(ISupportService.class);
        iSupportService.showSignInDialog(dialogBean, fromPath);
    }

    public static void showWinningDialog(GeneralWinningDialogBean winningDialogBean, @NonNull SceneAdPath fromPath) {
          ServiceRegistry.getService(ISupportService.class).showGeneralWinningDialog(winningDialogBean, fromPath);
    }

    public static void showWinningDialog2(GeneralWinningDialogBean winningDialogBean, @NonNull SceneAdPath fromPath) {
        ServiceRegistry.getService(ISupportService.class).showGeneralWinningDialog2(winningDialogBean, fromPath);
    }

    public static void showWinningDialogText(String text, @NonNull SceneAdPath fromPath) {
        ServiceRegistry.getService(ISupportService.class).showGeneralWinningDialog(text, fromPath);
    }

    /**
     * 注册回调，返回的对象可用于 removeObserver 注销
     */
    public static UserCoinEventHandler addObserver(Context context, SceneAdCallback sceneAdCallback) {
        // Throws before init; the observer list is created on first use.
        checkInitialized();
        if (observers == null) {
            observers = new ArrayList<>();
        }
        // The returned handler is the token that removeObserver needs.
        UserCoinEventHandler observer = new UserCoinEventHandler(context, sceneAdCallback);
        observers.add(observer);
        return observer;
    }

    public static void removeObserver(UserCoinEventHandler observer) {
        checkInitialized();
        // An unknown handler is ignored; a known one is removed from the list and then
        // unregistered.
        if (observers != null && observers.contains(observer)) {
            observers.remove(observer);
            observer.unregister();
        }
    }

    public static void setExtraParam(String param) {
        extraParam = param;
    }

    private static void checkInitialized() {
        if (!initialized) {
            // Thrown by calls that need initSdkInternal to have completed; initPending alone does
            // not satisfy this check.
            throw new RuntimeException("please call the init() method first!");
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isInitPending() {
        return initPending;
    }

    /**
     * @param context
     * @return
     */
    public static String buildSignedRequest(Context context) {
        JSONObject params = NetParams.buildCommonParams(context);
        try {
            // The timestamp is added before signing, so the signature covers it together with the
            // common params. Fields appended afterwards by RequestParamsHelper are added after the
            // signature is computed. On JSONException the partly filled params are returned.
            params.put("timestamp", System.currentTimeMillis());
            params.put("signature", EncodeUtils.generateSignature(params));
            RequestParamsHelper.appendExtraParams(params);
        } catch (JSONException e) {
        }

        return params.toString();
    }

    private static void initLibraries() {
        // Runs once per start-up: from initSdk, or from initSdkInternal when initSdk did not run
        // first.
        Utils.init(application);

        MMKV.initialize(application);

        // MMKV debug logging is turned on only when params have debug on.
        if (isDebug()) {
            MMKV.setLogLevel(MMKVLogLevel.LevelDebug);
        }
        ServiceRegistry.initServices(application);
        // With no log config in params, the configs from ADLogPageDebug are used instead; in both
        // cases the chosen list is passed to enableAllExcept.
        LogConfigE[] logFilterTags = sceneAdParams.getLogConfig();
        if (logFilterTags == null) {
            LogConfigE[] filterTags = ADLogPageDebug.getEnabledLogConfigs();
            LogTagFilter.getInstance().enableAllExcept(filterTags);
        } else {
            LogTagFilter.getInstance().enableAllExcept(logFilterTags);
        }
        boolean isMainProcess = isMainProcess(application);
        // Activity tracking and ad action callbacks are registered only in the main process, so
        // getTopActivity has data only there.
        if (isMainProcess) {
            ActivityLifecycleTracker callback = new ActivityLifecycleTracker(sceneAdParams);
            application.registerActivityLifecycleCallbacks(callback);

            application.registerActivityLifecycleCallbacks(AdActionControl.getInstance());
        }
        StatReporter.getInstance(application).reportUroiInit();
        // Sensors tracking needs the main process, params present and inner tracking enabled.
        boolean innerTrack = isMainProcess && sceneAdParams != null && sceneAdParams.isEnableInnerTrack();
        //神策
        if (innerTrack) {
            application.registerActivityLifecycleCallbacks(new SensorsActivityLifecycleCallbacks());
            StatisticsDataAUtils.reportChannelInfo();
            StatisticsDataAUtils.reportAppInfo();
        }
        // Copies the debug flag and device flags from params.
        if (sceneAdParams != null) {
            SdkDebugConfig.debug = sceneAdParams.isDebug();
            DeviceFlagManager.getInstance().setFlags(sceneAdParams.getFlags());
        }
        // 初始化Downloader
        com.liulishuo.filedownloader.w.I(application);
        new DownloadListenerRegistry().register();
        AdConfigManager.getInstance().init();

        // Reads sceneAdParams without a null check; initSdk and initSdkInternal both set params
        // before calling here.
        PrivacyConfigCacher.cachePrivacyCategory(sceneAdParams.getPrivacyCategory());
    }

    public static String signRequestBody(@NonNull String requestBodyJson) {
        return EncodeUtils.signRequestBody(requestBodyJson);
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name exactly, so com.a:push is
        // not main.
        return TextUtils.equals(getCurrentProcessName(), context.getPackageName());
    }

    public static void startDeviceActivate(Application app) {
        application = app;
        // Records the app and has the privacy manager recompute its enabled state.
        PrivacyAgreementManager.getInstance().updateEnabledState();
    }

    public static void startDeviceCheck(Activity activity) {
        PrivacyAgreementManager.getInstance().showRejectDialog(activity);
    }

    public static void stopDeviceCheck(Activity activity) {
        PrivacyAgreementManager.getInstance().fetchAgreementVersion(activity);

    }

    private static void bypassHiddenApiRestriction() {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        try {
            Class Package = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = Package.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasUserIdentify() {
        // Params must be set. An empty identify counts as none.
        return !TextUtils.isEmpty(sceneAdParams.getUserIdentify());
    }

    public static String getUserIdentify() {
        return sceneAdParams.getUserIdentify();
    }

    public static void setUserIdentify(String identify) {
        checkInitialized();
        // The event is posted only when the value changes. TextUtils.equals treats two nulls as
        // equal, so going from null to null posts nothing.
        String oldUserIdentify = sceneAdParams.getUserIdentify();
        sceneAdParams.setUserIdentify(identify);

        if(!TextUtils.equals(oldUserIdentify, identify)) {
            EventBus.getDefault().post(new UserIdChangeEvent(1, identify));
        }
    }

    public static String getPrdid() {
        if (sceneAdParams != null) {
            return sceneAdParams.getPrdid();
        }
        return "";
    }

    public static JSONObject getRequestHeader2() {
        JSONObject params = new JSONObject();
        // Without a custom header handler, a header is built with prdid (empty when there are no
        // params), platform android and two encoded forms of the Android id. An empty Android id
        // gives empty strings for both.
        if (sceneAdParams == null || sceneAdParams.getRequestHeaderHandler() == null) {
            String deviceID;
            try {
                deviceID = Machine.getAndroidId(application);
                params.put("prdid", sceneAdParams != null ? sceneAdParams.getPrdid() : "");
                params.put("platform", "android");
            } catch (JSONException e) {
                e.printStackTrace();
                // If the base fields fail, the partial header is returned without the device
                // fields.
                return params;
            }

            try {
                params.put("signatureD", TextUtils.isEmpty(deviceID) ? "" : AESUtils.encrypt(deviceID));
                params.put("signatureWebD", TextUtils.isEmpty(deviceID) ? "" : EncodeUtils.encodeForWeb(deviceID));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params;
        }

        // With a handler, its header is used, and the two device fields are added only when it
        // lacks them, so values the handler supplies win.
        params = sceneAdParams.getRequestHeaderHandler().getRequestHeader();


        String deviceID = Machine.getAndroidId(application);

        try {
            if (!params.has("signatureWebD")){
                params.put("signatureWebD", TextUtils.isEmpty(deviceID) ? "" : EncodeUtils.encodeForWeb(deviceID));
            }
            if (!params.has("signatureD")) {
                params.put("signatureD", TextUtils.isEmpty(deviceID) ? "" : AESUtils.encrypt(deviceID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static boolean checkSignature(String path){
        return SignatureCheckUtil.checkSignature(application, path);
    }

    public static boolean checkPrejudgeNature(PrejudgeNatureBean prejudgeNatureBean) {
        return PrivacyAgreementManager.getInstance().shouldShowAgreement(prejudgeNatureBean);
    }

    /**
     * Single-method callback with no arguments and no result.
     */
    public interface Callback {
        void run();
    }

    public static FunctionInnerBuy getInnerBuyService() {
        // Before init, or when no buy service is registered, an EmptyService is returned instead
        // of null, so callers always get an object.
        if (SceneAdSdk.initialized) {
            IInnerBuyService buyService = ServiceRegistry.getService(IInnerBuyService.class);
            if (buyService != null) {
                return buyService;
            }
        }
        return new IInnerBuyService.EmptyService();
    }


    public static void removeCacheMonitor(@NonNull CacheNotifyListener listener) {
        AdCacheMonitor.unregisterListener(listener);
    }
}
