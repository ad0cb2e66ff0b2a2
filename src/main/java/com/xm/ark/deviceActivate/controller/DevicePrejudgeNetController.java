/*
 * Sends the device prejudge request and two behaviour callbacks to the
 * commerce_attribution_service endpoints. predictAttribution builds a device environment snapshot
 * like the app start report but with no location, blackbox or installed package list, and for
 * channels matched by isYingyongbaoOrXiaomi it also leaves out SIM readiness and the blacklisted
 * package. The behaviour callbacks post a small body and only log their outcome. Each method
 * catches exceptions, prints them and sends nothing when building the body fails.
 */
package com.xm.ark.deviceActivate.controller;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.blankj.utilcode.util.PhoneUtils;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.BlackPkgManager;
import com.xm.ark.privacyAgreement.ChannelChecker;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.VpnChecker;

/**
 * 设备预判
 *
 */
public class DevicePrejudgeNetController extends BaseNetService {

    public DevicePrejudgeNetController(Context context) {
        super(context);
    }

    /**
     * 预判接口：用来预判是有自然量
     */
    public void predictAttribution(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // The caller's listeners receive the server's prejudge answer.
        String url = getUrl("/api/sdk/predictAttributionNew");
        try {
            JSONObject params = new JSONObject();
            String uaforWap = Machine.getUserAgentWeb();
            String uaForHttp = Machine.getUserAgentHttp();

            if (!TextUtils.isEmpty(uaforWap)) {
                // The one-argument URLEncoder.encode uses the platform default charset.
                params.put("uaWeb", URLEncoder.encode(uaforWap));
            }
            if (!TextUtils.isEmpty(uaForHttp)) {
                params.put("uaHttp", URLEncoder.encode(uaForHttp));
            }

            long installTime = Machine.getInstallTime(mContext);
            params.put("installTime", installTime);
            boolean developmentSettings = Machine.isOpenDevelopmentSettings(mContext);
            params.put("isDevelopmentSettings", developmentSettings);
            boolean usbDebug = Machine.isOpenUsbDebug(mContext);
            params.put("isUsbDebug", usbDebug);
            boolean vpn = VpnChecker.isVpnActive();
            params.put("isVpn", vpn);

            // This check and the next are separate but test the same rule; for matching channels
            // neither "isSimCardReady" nor "packageNameList" is sent.
            if (!ChannelChecker.ChannelRules.isYingyongbaoOrXiaomi()) {
                boolean simCardReady = PhoneUtils.isSimCardReady();
                params.put("isSimCardReady", simCardReady);
            }

            if (!ChannelChecker.ChannelRules.isYingyongbaoOrXiaomi()) {
                String hitPackage = BlackPkgManager.getInstance().getHitPackage();
                // Only one blacklisted package, and only when one was found.
                if (!TextUtils.isEmpty(hitPackage)) {
                    JSONArray blackPackages = new JSONArray();
                    blackPackages.put(hitPackage);
                    params.put("packageNameList", blackPackages);
                }
            }

            boolean hwShare = Machine.isOpenHwShare(mContext);
            params.put("isHwShare", hwShare);

            // Logged on every call, with the full body including the encoded user agents.
            LogUtils.logd("xmscenesdk_USER", "predictAttribution传参 " + params.toString());
            ((RequestBuilder) RequestBuilder.from(mContext).url(url).body(params).success(successListener).error(errorListener).method(Request.Method.POST).build()).send();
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

    /**
     * Posts the behaviour code as "userBehavior"; success and failure are only logged, so the
     * caller gets no result.
     */
    public void callbackUserBehavior(int userBehavior) {
        String url = this.getUrl("/api/callback/common");
        try {
            JSONObject params = new JSONObject();
            params.put("userBehavior", userBehavior);
            // Built through requestBuilder() and toRequest() instead of RequestBuilder.from used
            // by predictAttribution.
            requestBuilder().url(url).body(params).success(response -> LogUtils.logd("xmscenesdk_BEHAVIOR", "自定义归因回传调用成功")).error(error -> LogUtils.logd("xmscenesdk_BEHAVIOR", "自定义归因回传失败" + error.getMessage())).method(Request.Method.POST).toRequest().send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the code and value together; a null value is passed straight to JSONObject.put, and
     * the outcome is only logged with both values.
     */
    public void callbackCommonBehavior(int code, String value) {
        String url = this.getUrl("/api/callback/commonBehavior");
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            params.put("value", value);
            requestBuilder().url(url).body(params).success(response -> LogUtils.logd("xmscenesdk_BEHAVIOR", "code：" + code + "，value：" + value + "，通用行为回传调用成功")).error(error -> LogUtils.logd("xmscenesdk_BEHAVIOR", "通用行为回传失败" + error.getMessage())).method(Request.Method.POST).toRequest().send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
