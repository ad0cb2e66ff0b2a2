/*
 * Supplies the environment-dependent hosts and the per-request device and app fields that the
 * networking classes send. Every host getter asks the scene-ad service for its net mode and picks
 * a URL from it. buildCommonParams assembles the common parameter object that
 * NetRequest.buildHeader signs and that attachHeader nests under "phead", and the wrap helpers put
 * a payload under a "data" key. Nothing is cached, so a change in net mode or user login shows up
 * on the next call.
 */
package com.xm.ark.base.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.encode.EncodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetParams {

    /**
     * The service is looked up again on every call and used directly, so every caller assumes it
     * has been registered.
     */
    private static IModuleSceneAdService getSceneAdService() {
        return ServiceRegistry.getService(IModuleSceneAdService.class);
    }

    static final int DEFAULT_MODE = 0;
    @Deprecated
    static final int DEPRECATED_ZERO = 0;

    /**
     * Prefers the service's mid-info device id and falls back to the Android ID only when that is
     * null or empty. Unlike buildCommonParams, it ignores isDisableAndroidId and returns the value
     * unencrypted.
     */
    public static String getDeviceId(Context context) {
        IModuleSceneAdService adSdkManager = getSceneAdService();
        String signatureD = adSdkManager.getMidInfoDeviceId();
        if (TextUtils.isEmpty(signatureD)) {
            signatureD = Machine.getAndroidId(context);
        }
        return signatureD;
    }

    /**
     * Mode 0 gives the test host and mode 3 the commerce-dev host. Mode 2 and every other value,
     * for example 1, give the production portal host. Most host getters below follow the same
     * pattern with their own URLs.
     */
    public static String getBaseUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://test.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://portal.example/";
    }

    public static String getCommerceUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://test.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://commerce.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://commerce.portal.example/";
    }

    public static String getAdpUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://commerce-test.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://adp.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://adp.platform.example/";
    }

    public static String getCommerceShareUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://test.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://commerce.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://commerce.platform.example/";
    }

    public static String getSdkUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://test.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://sdk.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://sdk.platform.example/";
    }

    public static String getSensorsUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://test.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://sensors.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://sensors.platform.example/";
    }

    /**
     * Only mode 0 is distinguished here: mode 3 gets the production game host, unlike the other
     * getters.
     */
    public static String getGameUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "https://testgame.games.example/";
        }
        return "https://game.platform.example/";
    }

    public static String getCommerceApiUrl() {
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            return "http://commerce-test.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            return "https://commerce.platform.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            return "http://commerce-dev.platform.example/";
        }
        return "https://commerce.platform.example/";
    }

    /**
     * Produces {"data": array}. An exception from put is swallowed, and an empty object is
     * returned instead.
     */
    public static JSONObject wrapArray(JSONArray data) {
        JSONObject result = new JSONObject();
        try {
            result.put("data", data);
        } catch (Exception e) {
        }
        return result;
    }

    // Falls back to the unwrapped object if wrapping fails
    public static JSONObject wrapData(JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("data", data);
            data = result;
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Never returns null. With a null context the result is an empty object, and when a step
     * throws, the fields put before it are kept and the rest are missing. The identifier blocks
     * each have their own try, so a failure there, such as reading the IMEI, leaves out only that
     * key while the remaining fields are still added.
     */
    public static JSONObject buildCommonParams(Context context) {
        JSONObject result = null;
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        IUserService wxUserService = ServiceRegistry.getService(IUserService.class);
        result = new JSONObject();
        if(context != null) {
            try {
                String signatureD = "";
                // When the service disables the Android ID, a fixed literal is sent, and neither
                // the mid-info id nor the Android ID is read.
                if (mddAdSdkManager.isDisableAndroidId()) {
                    signatureD = "88888888";
                } else {
                    signatureD = mddAdSdkManager.getMidInfoDeviceId();
                    if (TextUtils.isEmpty(signatureD)) {
                        signatureD = Machine.getAndroidId(context);
                    }
                }
                try {
                    // Both keys carry the same identifier, one AES-encrypted and one encoded for
                    // web use. An empty id sends "" in both rather than leaving them out.
                    result.put("signatureD", !TextUtils.isEmpty(signatureD) ? AESUtils.encrypt(signatureD) : "");
                    result.put("signatureWebD", !TextUtils.isEmpty(signatureD) ? EncodeUtils.encodeForWeb(signatureD) : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String signatureI = Machine.getIMEI(context);
                    result.put("signatureI", !TextUtils.isEmpty(signatureI) ? AESUtils.encrypt(signatureI) : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.put("platform", "android");
                result.put("prdId", mddAdSdkManager.getPrdId());
                result.put("activityChannel", mddAdSdkManager.getActivityChannel());
                result.put("currentChannel", mddAdSdkManager.getCurChannel());
                result.put("version", mddAdSdkManager.getSDKVersionName());
                result.put("versionCode", mddAdSdkManager.getSDKVersionCode());
                result.put("appVersion", DeviceUtils.getVersionName(context, context.getPackageName()));
                result.put("appVersionCode", mddAdSdkManager.getAppVersionCode());
                result.put("pversion", mddAdSdkManager.getAppPversionCode());

                try {
                    // Unlike signatureD and signatureI, signatureO is left out entirely when the
                    // OAID is empty.
                    String currentOaid = mddAdSdkManager.getOaId();
                    if (!TextUtils.isEmpty(currentOaid)) {
                        result.put("signatureO", AESUtils.encrypt(currentOaid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String startFrom = mddAdSdkManager.getStartFrom();
                // URL-encoded as UTF-8, so "a b" becomes "a+b". The UnsupportedEncodingException
                // this declares is caught at the end of the method.
                result.put("startFrom", !TextUtils.isEmpty(startFrom) ? URLEncoder.encode(startFrom, "UTF-8") : "");
                result.put("phone", Build.BRAND);
                result.put("manufacturer", Build.MANUFACTURER);
                result.put("model", Build.MODEL);
                result.put("sysVersion", Build.VERSION.RELEASE);
                result.put("pkgName", context.getPackageName());
                // digitalUnionId is present only when non-empty, and userId only when the user
                // service and a login result both exist.
                if (!TextUtils.isEmpty(mddAdSdkManager.getCdId())) {
                    result.put("digitalUnionId", mddAdSdkManager.getCdId());
                }
                if (wxUserService != null) {
                    WxUserLoginResult wxUserLoginResult = wxUserService.getWxUserInfo();
                    if (wxUserLoginResult != null) {
                        String userId = wxUserLoginResult.getUserId();
                        result.put("userId", userId);
                    }
                }

                result.put("shumeiDeviceId", mddAdSdkManager.getShumeiDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Mutates the given object by adding the common parameters as "phead", then nests it, so
     * {"k":1} becomes {"data":{"k":1,"phead":{...}}}. If the put fails, the object is wrapped
     * without the header.
     */
    static JSONObject attachHeader(JSONObject data, Context context) {
        try {
            data.put("phead", buildCommonParams(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapData(data);
    }

    public static String buildUrl(String host, String path, String suffix) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(host);
        urlBuilder.append(path);
        urlBuilder.append(suffix);
        if (urlBuilder.indexOf("?") == -1) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }
        Long rd = System.currentTimeMillis();
        urlBuilder.append("rd=").append(rd);
        return urlBuilder.toString();
    }

    /**
     * Differs from getBaseUrl for mode 2, which here gives the pre.portal host over plain http.
     * Mode 1 and other unlisted values keep the production default.
     */
    public static String getHostUrl() {
        String host = "https://portal.example/";
        IModuleSceneAdService mddAdSdkManager = getSceneAdService();
        if (mddAdSdkManager.getNetMode() == 0) {
            host = "http://test.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 2) {
            host = "http://pre.portal.example/";
        } else if (mddAdSdkManager.getNetMode() == 3) {
            host = "http://commerce-dev.platform.example/";
        }
        return host;
    }

    public static String resolveUrl(String url) {
        return getHostUrl() + url;
    }

    /**
     * Whether a page navigated to may get the user's headers: it is on the host of the page first
     * opened with them, or on one of the SDK's own hosts.
     */
    public static boolean isHeaderHost(String url, String startUrl) {
        // Only hosts are compared, case-insensitively, so scheme, port and path are ignored. http
        // and https on the same host both match, while a.portal.example does not match
        // portal.example. A url or startUrl with no parsable host never matches.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String[] ownUrls = {startUrl, getBaseUrl(), getCommerceUrl(), getAdpUrl(), getCommerceShareUrl(),
                getSdkUrl(), getSensorsUrl(), getGameUrl(), getCommerceApiUrl(), getHostUrl()};
        for (String ownUrl : ownUrls) {
            if (ownUrl != null && host.equalsIgnoreCase(Uri.parse(ownUrl).getHost())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static JSONObject getDataObject(JSONObject data) {
        if (data == null) return null;
        // Returns null both for a null input and when "data" is missing or is not an object; for
        // example, {"data":[1]} gives null.
        return data.optJSONObject("data");
    }
}
