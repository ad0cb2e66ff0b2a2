package com.xm.ark.adcore.core;

import android.content.Context;

import androidx.annotation.Keep;

import com.xm.ark.AppBuildConfig;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.base.common.statistics.IThirdPartyStatistics;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.wx.WxLoginProvider;

import org.json.JSONObject;

import java.util.List;

import unnamed.ArkBaseService;
import unnamed.WebViewLauncher;

/**
 * IModuleSceneAdService 的实现（ServiceRegistry 按类名反射创建）：把 SceneAdSdk 与 SceneAdParams 的
 * 信息提供给 base、statistics、support 等模块。
 */
@Keep
public class SceneAdModuleService extends ArkBaseService implements IModuleSceneAdService {

    private static final String GLOBAL_CONFIG_STATUS_TAG = "xmscenesdk_MODULE_SERVICE";

    /**
     * Params are read fresh on each call. Before initSdk they are null, and the getters below then
     * answer null, 0 or false.
     */
    private SceneAdParams params() {
        return SceneAdSdk.getSceneAdParams();
    }

    @Override
    public JSONObject getRequestHeader() {
        return SceneAdSdk.getRequestHeader2();
    }

    @Override
    public String getSDKVersionName() {
        return AppBuildConfig.VERSION_NAME;
    }

    @Override
    public String getSk() {
        SceneAdParams params = params();
        return params != null ? params.getSecurityKey() : null;
    }

    @Override
    public String getAk() {
        SceneAdParams params = params();
        return params != null ? params.getAppKey() : null;
    }

    @Override
    public int getAppVersionCode() {
        SceneAdParams params = params();
        return params != null ? params.getAppVersionCode() : 0;
    }

    @Override
    public int getSDKVersionCode() {
        return AppBuildConfig.VERSION_CODE;
    }

    @Override
    public boolean isDisableAndroidId() {
        SceneAdParams params = params();
        return params != null && params.isDisableAndroidId();
    }

    /**
     * AppLog（含 UROI）由 SceneAdSdk.initAppLog 初始化
     */
    @Override
    public boolean hasCsjUroiSdkInit() {
        return SceneAdSdk.isAppLogInited();
    }

    @Override
    public boolean isUseLocalAndroid() {
        // This is the inverse of isDisableAndroidId, so with no params it answers true.
        return !isDisableAndroidId();
    }

    @Override
    public Class<? extends IThirdPartyStatistics> getThirdPartyStatisticsClass() {
        SceneAdParams params = params();
        return params != null ? params.getThirdPartyStatisticsClass() : null;
    }

    @Override
    public void launch(Context context, String schema) {
        WebViewLauncher.launch(context, schema);
    }

    @Override
    public String getCurChannel() {
        // The service's own application context is preferred, and the SDK's application is the
        // fallback.
        return SceneAdSdk.getChannel(getApplicationContext() != null ? getApplicationContext() : SceneAdSdk.getApplication());
    }

    @Override
    public String getActivityChannel() {
        return SceneAdSdk.getActivityChannel();
    }

    @Override
    public String getPrdId() {
        return SceneAdSdk.getPrdid();
    }

    @Override
    public String getCdId() {
        return SceneAdSdk.getMdidInfo().getCdid();
    }

    @Override
    public String getOaId() {
        return SceneAdSdk.getMdidInfo().getOaid();
    }

    @Override
    public String getAgreementPageUrl() {
        SceneAdParams params = params();
        return params != null ? params.getAgreementPageUrl() : null;
    }

    @Override
    public String getPolicyPageUrl() {
        SceneAdParams params = params();
        return params != null ? params.getPolicyPageUrl() : null;
    }

    @Override
    public WxLoginProvider getWxLoginCallback() {
        return SceneAdSdk.getWxApi();
    }

    @Override
    public String getStartFrom() {
        SceneAdParams params = params();
        return params != null ? params.getStartFrom() : null;
    }

    @Override
    public int getNetMode() {
        return SceneAdSdk.getNetMode();
    }

    @Override
    public String getMidInfoDeviceId() {
        return SceneAdSdk.getMdidInfo().getDeviceid();
    }

    @Override
    public int getAppPversionCode() {
        SceneAdParams params = params();
        return params != null ? params.getAppPversionCode() : 0;
    }

    @Override
    public String getDeviceId() {
        return SceneAdSdk.getDeviceId(SceneAdSdk.getApplication());
    }

    /**
     * 只执行了 initSdk，还未执行 initSdkInternal
     */
    @Override
    public boolean isOnlyPreInit() {
        return SceneAdSdk.isInitPending();
    }

    @Override
    public boolean isSceneAdParamEmpty() {
        return params() == null;
    }

    @Override
    public void trackEvent(String eventId, JSONObject eventParams) {
        SceneAdSdk.trackEvent(eventId, eventParams);
    }

    @Override
    public void trackError(JSONObject errorParams) {
        LogUtils.loge(null, "trackError : " + errorParams);
        // Errors are logged under a null tag and reported as an ordinary event with the id
        // "sdk_error".
        SceneAdSdk.trackEvent("sdk_error", errorParams);
    }

    /**
     * 全局配置下发的不上报事件列表
     */
    @Override
    public List<String> getFilterUploadEventList() {
        GlobalConfigBean globalConfig = ConfigCache.getGlobalConfig();
        // This is null until the global config is loaded, so callers must accept a null list.
        return globalConfig != null ? globalConfig.filterUploadEventList : null;
    }

    @Override
    public boolean onlySpecialGroupUploadStatistics() {
        GlobalConfigBean globalConfig = ConfigCache.getGlobalConfig();
        // Only exactly STATUS_ENABLE counts. A missing global config answers false.
        boolean only = globalConfig != null
                && globalConfig.onlySpecialGroupUploadStatistics == GlobalConfigBean.STATUS_ENABLE;
        LogUtils.logv(GLOBAL_CONFIG_STATUS_TAG, "onlySpecialGroupUploadStatistics : " + only);
        return only;
    }

    @Override
    public String getShumeiDeviceId() {
        SceneAdParams params = params();
        return params != null ? params.getShumeiDeviceId() : null;
    }

    /**
     * 网络环境 0 为测试环境
     */
    @Override
    public boolean isTest() {
        // Only mode 0 counts as a test environment. Modes 2 and 3 answer false.
        return SceneAdSdk.getNetMode() == 0;
    }

    @Override
    public boolean isDebug() {
        return SceneAdSdk.isDebug();
    }
}
