/*
 * Connects the GDT ad SDK to the ad framework as an ad source. init resolves the GDT app id,
 * applies global SDK settings and starts the SDK, and it reports success through initSucceed only
 * when an app id was found. On activity start it asks for missing runtime permissions. The
 * remaining overrides give the source type, the ad types treated as video or cacheable, the
 * personalization switch and the build version.
 */
package com.xm.ark.gdtcore;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GDTSource extends AdSource {

    // 广点通自己的appid
    private String appId;

    @Override
    public String getSourceType() {
        return "GDT";
    }

    @Override
    public void init(Context context, SceneAdParams sceneAdParams) {
        // The dedicated GDT app id wins; the first key listed for "GDT" is used only when that id
        // is null or empty.
        appId = sceneAdParams.getGdtAppId();
        if (TextUtils.isEmpty(appId)) {
            List<String> appIds = sceneAdParams.getKeysByAdSource("GDT");
            if (appIds != null && appIds.size() > 0) {
                appId = appIds.get(0);
            }
        }
        // With no app id, init returns before any SDK setting or GDTAdSdk.init runs, and
        // initSucceed is not called.
        if (TextUtils.isEmpty(appId)) {
            LogUtils.loge(null, "广点通插件sdk 初始化失败，appid 为空");
            return;
        }

        // 不收集设备已安装应用列表
        GlobalSetting.setEnableCollectAppInstallStatus(false);

        // The install-list and multi-process settings are applied before init so they are in force
        // when the SDK starts; multi-process mode is always enabled here.
        MultiProcessFlag.setMultiProcess(true);
        GDTAdSdk.init(context, appId);

        initSucceed();
    }

    @Override
    public void initWhenActivityStart(Activity activity) {
        super.initWhenActivityStart(activity);

        // checkSelfPermission and requestPermissions exist on Activity only from API 23, so older
        // devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission(activity);
        }
    }

    /**
     * 是否开启个性化推荐
     */
    @Override
    public void personalEnable(boolean enable) {
        // 0 turns personalized recommendations on, 1 turns them off.
        GlobalSetting.setPersonalizedState(enable ? 0 : 1);
        LogUtils.logw(null, getSourceType() + " 屏蔽个性化推荐: " + enable);
    }

    @Override
    public boolean isVideoAd(int adType) {
        // Types 6 and 12 count as video, but canCache accepts only 6, so it rejects type 12.
        return adType == 6
                || adType == 12;
    }

    @Override
    public boolean canCache(int adType) {
        return adType == 6;
    }

    @Override
    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(Activity activity) {
        // Only permissions not yet granted are collected, so an activity that already holds all
        // three makes no request.
        List lackedPermission = new ArrayList();
        if (!(activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (lackedPermission.size() > 0) {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code the activity receives back in its permission result
            // callback.
            activity.requestPermissions(requestPermissions, 1024);
        }
    }

    public String getAppId() {
        // Returns null if init has not run; after a failed init it holds the null or empty value
        // that was resolved.
        LogUtils.logi(null, getSourceType() + " getAppId " + this.appId);
        return appId;
    }
}
