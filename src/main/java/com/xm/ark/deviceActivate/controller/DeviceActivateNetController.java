/*
 * Reports an app start to the attribution service with a snapshot of the device environment, then
 * remembers the install time and tracks an "attribution_install" analytics event when that time
 * changes. appStart collects the synchronous fields, starts collecting hit store packages into a
 * set, and asks BlackBoxProvider for a blackbox value; the blackbox callback calls sendAppStart,
 * which adds the blackbox and the package set, posts the request and saves the install time.
 * uploadScreenRecord separately posts a screen-record file URL and tracks it as an analytics
 * event.
 */
package com.xm.ark.deviceActivate.controller;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.blankj.utilcode.util.PhoneUtils;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.BlackPkgManager;
import com.xm.ark.sensorsdata.SensorsDataClient;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.VpnChecker;
import unnamed.PrefsStore;
import unnamed.BlackBoxProvider;

public class DeviceActivateNetController extends BaseNetService {
    /**
     * Last install time seen, loaded from "scenesdkother" and compared in saveInstallTime to
     * detect a change.
     */
    private long appInstallTime;
    private PrefsStore preferences;

    public DeviceActivateNetController(Context context) {
        super(context);
        preferences = new PrefsStore(SceneAdSdk.getApplication(), "scenesdkother");
        appInstallTime = preferences.getLong("key_app_install_time");
    }

    /**
     * The set is shared with appStart's package callback, so it serialises whatever that callback
     * has added by the time the blackbox arrives.
     */
    private void sendAppStart(JSONObject params, Set<String> installedPackages, String url, Response.Listener successListener, Response.ErrorListener errorListener, long installTime, String blackBox) {
        try {
            // An empty blackbox is left out of the body rather than sent as "".
            if (!TextUtils.isEmpty(blackBox)) {
                params.put("blackBox", blackBox);
            }
            JSONArray packageArray = new JSONArray();
            int index = 0;
            for (String pkg : installedPackages) {
                packageArray.put(index++, pkg);
            }
            params.put("installedMarketPkgNames", packageArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SceneAdSdk.isDebug()) {
            LogUtils.logd("xmscenesdk_USER", "appStart传参 " + params.toString());
        }
        ((RequestBuilder) RequestBuilder.from(mContext).url(url).body(params).success(successListener).error(errorListener).method(Request.Method.POST).build()).send();
        // Runs right after the request is queued, not in its success listener, so the install time
        // is saved even if the upload fails.
        saveInstallTime(installTime);
    }

    public void appStart(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String url = getUrl("/api/sdk/appStartNew");
        try {
            JSONObject params = new JSONObject();
            long installTime = Machine.getInstallTime(mContext);
            // Taken once here and passed through to sendAppStart, so the sent value and the saved
            // value are the same.
            params.put("installTime", installTime);

            String uaforWap = Machine.getUserAgentWeb();
            String uaForHttp = Machine.getUserAgentHttp();
            if (!TextUtils.isEmpty(uaforWap)) {
                // The one-argument URLEncoder.encode uses the platform default charset.
                params.put("uaWeb", URLEncoder.encode(uaforWap));
            }
            if (!TextUtils.isEmpty(uaForHttp)) {
                params.put("uaHttp", URLEncoder.encode(uaForHttp));
            }

            // Coordinates are sent only when the host enables location attribution and a location
            // is available: index 0 as "point1", index 1 as "point2".
            if (SceneAdSdk.getSceneAdParams().isEnableLocationAttribution()) {
                double[] location = Machine.getLocation(mContext);
                if (location != null) {
                    params.put("point1", location[0]);
                    params.put("point2", location[1]);
                }
            }
            boolean developmentSettings = Machine.isOpenDevelopmentSettings(mContext);
            params.put("isDevelopmentSettings", developmentSettings);
            boolean usbDebug = Machine.isOpenUsbDebug(mContext);
            params.put("isUsbDebug", usbDebug);
            boolean vpn = VpnChecker.isVpnActive();
            params.put("isVpn", vpn);
            boolean simCardReady = PhoneUtils.isSimCardReady();
            params.put("isSimCardReady", simCardReady);
            // At most one blacklisted package is reported, wrapped in a one-element array.
            String hitPackage = BlackPkgManager.getInstance().getHitPackage();
            if (!TextUtils.isEmpty(hitPackage)) {
                JSONArray blackPackages = new JSONArray();
                blackPackages.put(hitPackage);
                params.put("packageNameList", blackPackages);
            }

            boolean hwShare = Machine.isOpenHwShare(mContext);
            params.put("isHwShare", hwShare);

            params.put("newAttribution", 1);

            Set<String> installedPackages = new HashSet<>();
            // The callback copies BlackPkgManager's hit store packages into the set used later by
            // sendAppStart.
            BlackPkgManager.getInstance().requestHitPackage(mContext, data1 -> installedPackages.addAll(BlackPkgManager.getInstance().getHitStorePackages()));
            BlackBoxProvider.fetch(data -> sendAppStart(params, installedPackages, url, successListener, errorListener, installTime, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The post carries no listeners, so its outcome is not observed; the analytics event is
     * tracked right after, whatever the post's result.
     */
    public void uploadScreenRecord(String fileUrl) {
        String url = getUrl("/api/sdk/additionalInfo");
        try {
            JSONObject body = new JSONObject();
            body.put("isRecordScreen", true);
            body.put("fileurl", fileUrl);
            LogUtils.logd("xmscenesdk_USER", "上传录屏记录 " + fileUrl);
            ((RequestBuilder) RequestBuilder.from(mContext).url(url).body(body).method(Request.Method.POST).build()).send();

            JSONObject data = new JSONObject();
            try {
                data.put("prd_id", SceneAdSdk.getPrdid());
                data.put("xmile_screencap_event_fileurl", fileUrl);
                SensorsDataClient.getInstance().track("xmile_screencap_event", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl(String functionAction) {
        String url = NetParams.buildUrl(NetParams.getSdkUrl(), this.getFunName(), functionAction);
        return url;
    }

    @Override
    protected String getFunName() {
        return "commerce_attribution_service";
    }

    private void saveInstallTime(long installTime) {
        // Example: stored 1000 and new 1000 does nothing; new 2000 updates the field and
        // preferences and tracks one "attribution_install" event, so repeated starts with the same
        // time send the event once.
        if (installTime != appInstallTime) {
            appInstallTime = installTime;
            preferences.putLong("key_app_install_time", installTime);
            JSONObject data = new JSONObject();
            try {
                data.put("prd_id", SceneAdSdk.getPrdid());
                data.put("install_time", DateUtils.format(appInstallTime, null));
                SensorsDataClient.getInstance().track("attribution_install", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
