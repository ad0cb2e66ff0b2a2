/*
 * Declares the core service contract that ServiceRegistry binds to the adcore SceneAdModuleService
 * class name: request headers, keys, version codes, channel and device identifiers, page URLs,
 * event tracking and environment flags. This interface nests no EmptyService. If the
 * implementation class cannot be loaded, ServiceRegistry.createEmptyService finds no fallback and
 * throws IllegalStateException out of initServices.
 */
package com.xm.ark.base.services;

import android.content.Context;

import androidx.annotation.Keep;

import com.xm.ark.base.common.statistics.IThirdPartyStatistics;
import com.xm.ark.base.wx.WxLoginProvider;

import java.util.List;

import org.json.JSONObject;

import unnamed.ArkService;

@Keep
public interface IModuleSceneAdService extends ArkService {

    JSONObject getRequestHeader();

    String getSDKVersionName();

    String getSk();

    String getAk();

    int getAppVersionCode();

    int getSDKVersionCode();

    boolean isDisableAndroidId();

    boolean hasCsjUroiSdkInit();

    /**
     * 是否使用系统提供的设备id
     */
    boolean isUseLocalAndroid();

    Class<? extends IThirdPartyStatistics> getThirdPartyStatisticsClass();

    void launch(Context context, String schema);

    String getCurChannel();

    String getActivityChannel();

    String getPrdId();

    String getCdId();

    String getOaId();

    String getAgreementPageUrl();

    String getPolicyPageUrl();

    WxLoginProvider getWxLoginCallback();

    String getStartFrom();

    int getNetMode();

    String getMidInfoDeviceId();

    int getAppPversionCode();

    String getDeviceId();

    boolean isOnlyPreInit();
    boolean isSceneAdParamEmpty();

    void trackEvent(String eventId, JSONObject eventParams);

    void trackError(JSONObject errorParams);

    List<String> getFilterUploadEventList();

    /**
     * true-仅仅在 special Group 中才触发数据上报
     */
    boolean onlySpecialGroupUploadStatistics();

    String getShumeiDeviceId();

    /**
     * @return 是否是测试环境
     */
    boolean isTest();

    /**
     * @return 是否是debug
     */
    boolean isDebug();
}
