/*
 * Sets up the ad SDK's extension layer in the main process only: it initialises the core SDK,
 * then, unless risk control is switched off, starts network and app-clone monitoring and requests
 * a device ID from the Main device-ID library. The device-ID result flows through onQueryIdResult,
 * which stores the CDID, starts a remote device-state query and releases initGate. A background
 * task started by initShuMeng waits on that gate before pushing a changed CDID to the user
 * service. Shared state is the static fields plus the "SceneAdExt_SP" and "scenesdkother"
 * preference stores, which later calls such as isRewardVideoAdPosition read back.
 */
package com.xm.ark.ext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.log.LogUtils;

import ark.risk.core.impl.ConfigSyncManager;
import ark.risk.core.impl.InitLatch;
import ark.risk.core.impl.NetworkChangeReceiver;
import ark.risk.core.impl.RewardEventTracker;
import ark.risk.core.impl.RewardShowTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncRunner;
import unnamed.PrefsStore;
import unnamed.ShuMengInitListener;
import unnamed.TaskExecutor;

/**
 * 扩展SDK初始化 : 风控管理，分身检测，数盟设备ID
 */
public class SceneAdSdkExt {
    // 是否开启风控，不传默认true
    public static boolean riskEnabled = true;
    // 服务器未下发时本地兜底的激励视频广告位ID列表
    public static String[] defaultRewardVideoAdPositions;
    /**
     * Gate between the device-ID callback, which counts it down once when it sets flag 2, and
     * syncCdidToUser, which waits on it; it is built with 2 and shared process-wide.
     */
    public static final InitLatch initGate = new InitLatch(2);

    /**
     * Same as the four-argument init with null risk parameters, so risk control stays enabled.
     */
    public static void init(Application app, SceneAdParams adParams,
                            ShuMengDeviceStateListener listener) {
        init(app, adParams, null, listener);
    }

    public static void init(Application app, SceneAdParams adParams, RiskParams riskParams,
                            ShuMengDeviceStateListener listener) {
        // Returns early in any process whose name differs from the package name, so secondary
        // processes never initialise the SDK or register receivers.
        if (!TextUtils.equals(DeviceUtils.getProcessName(app), app.getPackageName())) {
            return;
        }
        // The core SDK is initialised first because every later step reads or writes SceneAdSdk
        // state.
        SceneAdSdk.initSdkInternal(app, adParams);
        // 调试模式下，注入本地缓存的 androidId
        String localAndroidId = SPUtils.getInstance().getString("localAndroidId");
        // Only in debug builds, a non-empty androidId cached in SPUtils replaces the device ID.
        if (adParams.isDebug() && !TextUtils.isEmpty(localAndroidId)) {
            SceneAdSdk.setDeviceId(localAndroidId);
        }
        // Null risk parameters count as enabled; only an explicit disable skips monitoring, the
        // device-ID request and config sync.
        if (riskParams != null && !riskParams.isRiskEnabled()) {
            riskEnabled = false;
            LogUtils.logi("SceneAdExt", "risk disabled");
        } else {
            riskEnabled = true;
            // [风控初始化]-----------------
            // 动态注册网络连通性变化监听器
            startRiskMonitoring(app);
            // [数盟初始化]-----------------
            initShuMeng(app, adParams, listener);
            // Config sync runs only on the risk-enabled path, after the device-ID request has been
            // started.
            ConfigSyncManager.INSTANCE.init(adParams.getPrdid(), adParams.isSupportGroupPackages());
        }
    }

    /**
     * Builds a per-day counter key: the fixed prefix followed by an eight-digit year-month-day in
     * the device's default time zone, so the key changes at local midnight.
     */
    public static String getDateTimeKey() {
        return "ext_current_reward_video_count"
                + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Starts the asynchronous device-ID query and, in parallel, a task that waits for its result
     * before syncing the CDID to the user record.
     */
    public static void initShuMeng(
            Application app, SceneAdParams adParams,
            ShuMengDeviceStateListener listener) {
        String appKey = adParams.getShuMengAppKey();
        if (TextUtils.isEmpty(appKey)) {
            // An empty configured key falls back to this fixed value so Main.init always receives
            // a non-empty key.
            appKey = "YOUR_SHUMENG_APP_KEY";
        }
        PrefsStore mdidSpUtil = new PrefsStore(app, "scenesdkother");
        // The previously synced CDID is read before the new query starts, so syncCdidToUser can
        // tell whether it changed.
        String oldCdid = mdidSpUtil.getString("key_cdid_record");
        Main.init(app, appKey);//调用，实现初始化
        Main.setConfig("pkglist", "1");
        Main.setConfig("cdlmt", "1");
        // The result arrives in the lambda, not as a return value; everything that depends on the
        // ID runs from onQueryIdResult.
        Main.getQueryID(app, adParams.getActivityChannel(), null, 1, dunids -> onQueryIdResult(app, listener, adParams, dunids));
        // 等待数盟初始化完成后，同步CDID到用户信息
        TaskExecutor.execute(() -> syncCdidToUser(oldCdid, app));

    }

    /**
     * Decides whether the returned ID is usable, starts the device-state check, stores the CDID,
     * releases initGate and notifies the host's init listener, in that order.
     */
    public static void onQueryIdResult(Application app, ShuMengDeviceStateListener listener, SceneAdParams adParams, String dunids) {
        // dunids非空且不全为0时视为获取成功
        boolean b = false;
        // A null or empty ID stays false; otherwise the trimmed ID must contain one character
        // other than '0'. For example, "0000" gives false, while " 00a1 " trims to "00a1", hits
        // 'a' and gives true.
        if (!TextUtils.isEmpty(dunids)) {
            char[] chars = dunids.trim().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] != '0') {
                    b = true;
                    break;
                }
            }
        }
        LogUtils.logi("xmscenesdk_WIND_CONTROL", "\u83b7\u53d6\u6570\u76df\u8bbe\u5907\u552f\u4e00ID\uff1a" + dunids);
        // Called before the CDID is stored, so the device-state request depends only on the raw ID
        // and the success flag.
        requestDeviceState(app, b, dunids, listener);
        if (!b) {
            LogUtils.logw("xmscenesdk_WIND_CONTROL", "\u83b7\u53d6\u6570\u76df\u8bbe\u5907\u552f\u4e00ID\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5728\u6570\u76df\u5e73\u53f0\u914d\u7f6e\u5c31\u8be5\u5e94\u7528");
            // A failed lookup clears any CDID so later readers do not see a stale one.
            SceneAdSdk.setCdid(null);
        } else {
            LogUtils.logi("xmscenesdk_WIND_CONTROL", "\u83b7\u53d6\u6570\u76df\u8bbe\u5907\u552f\u4e00ID\u6210\u529f");
            SceneAdSdk.setCdid(dunids);
        }
        // 标记数盟初始化完成，只释放一次
        synchronized (initGate) {
            // The flag check inside the synchronized block keeps the latch from being counted down
            // more than once if this callback runs again.
            if (!initGate.flags.get(2)) {
                initGate.flags.put(2, true);
                initGate.latch.countDown();
            }
        }
        // The listener receives the CDID read back from the SDK, which is null after a failed
        // lookup.
        ShuMengInitListener initListener = adParams.getShumengInitListener();
        if (initListener != null) {
            initListener.onInitResult(b, SceneAdSdk.getMdidInfo().getCdid());
        }
    }

    /**
     * Runs on a background thread and blocks for up to 20 seconds on initGate before reading the
     * CDID.
     */
    public static void syncCdidToUser(String lastCdid, Application application) {
        try {
            // The boolean result is ignored, so after a timeout the method still goes on with
            // whatever CDID is set; the catch only logs an interrupted or failed wait.
            initGate.latch.await(20L, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.logw("xmscenesdk_WIND_CONTROL", "\u7b49\u5f85\u8d85\u65f6\uff0c\u4e0d\u66f4\u65b0CDID");
        }
        String cdid;
        if (SceneAdSdk.getMdidInfo() != null && !TextUtils.isEmpty(SceneAdSdk.getMdidInfo().getCdid())) {
            cdid = SceneAdSdk.getMdidInfo().getCdid();
            // Only a CDID that differs from the last synced one is sent, which avoids a request on
            // every launch.
            if (!cdid.equals(lastCdid)) {
                LogUtils.logi("xmscenesdk_WIND_CONTROL", "\u767b\u9646\u6210\u529f\uff0c\u66f4\u65b0CDID");
                ServiceRegistry.getService(IUserService.class).updateUserCdid(cdid, (response) -> {
                    PrefsStore mdidSpUtil = new PrefsStore(application, "scenesdkother");
                    // The record is written only in the success callback, so after a failed update
                    // the stored value stays old and the next launch tries again.
                    mdidSpUtil.putString("key_cdid_record", cdid);
                    LogUtils.logi("xmscenesdk_WIND_CONTROL", "\u66f4\u65b0\u7528\u6237Cdid\u6210\u529f\uff1a");
                }, (error) -> {
                    LogUtils.logi("xmscenesdk_WIND_CONTROL", "\u66f4\u65b0\u7528\u6237Cdid\u5931\u8d25\uff1a" + error.networkResponse);
                });
            } else {
                LogUtils.logw("xmscenesdk_WIND_CONTROL", "CDID \u6ca1\u6709\u53d1\u751f\u53d8\u5316\uff0c\u4e0d\u66f4\u65b0\u7528\u6237\u5b57\u6bb5");
            }
        } else {
            LogUtils.logw("xmscenesdk_WIND_CONTROL", "CDID \u7ed3\u679c\u4e3a\u7a7a\uff0c\u4e0d\u66f4\u65b0\u7528\u6237\u5b57\u6bb5");
        }

    }

    /**
     * Registers the connectivity receiver, ties its registration to foreground and background,
     * then in the background checks the IP address, checks for app clones and sets risk super
     * properties.
     */
    public static void startRiskMonitoring(Application activity) {
        // 只在主进程中执行
        if (!activity.getPackageName().equals(ProcessUtils.getCurrentProcessName())) {
            return;
        }

        PrefsStore spUtil = new PrefsStore(activity, "SceneAdExt_SP");
        // 设置陀螺仪状态默认是false
        spUtil.putBoolean("ext_gyroscope_changed", false);
        // 注册网络连通性变化的广播接收器
        final NetworkChangeReceiver networkStatusReceiver = new NetworkChangeReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered at once so changes are seen before the first foreground callback.
        networkStatusReceiver.context.registerReceiver(networkStatusReceiver, filter);
        // 应用切到前台时注册广播，切到后台时注销广播
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                try {
                    // 手动的注册广播
                    IntentFilter foregroundFilter = new IntentFilter();
                    foregroundFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    // Each return to the foreground registers the receiver again through its own
                    // context; a failure is logged rather than thrown.
                    networkStatusReceiver.context.registerReceiver(networkStatusReceiver, foregroundFilter);
                } catch (Exception e) {
                    LogUtils.logi("SceneAdExt",
                            "onForeground error = " + e.getLocalizedMessage());
                }

            }

            @Override
            public void onBackground(Activity activity) {
                try {
                    // 手动的注销广播
                    networkStatusReceiver.context.unregisterReceiver(networkStatusReceiver);
                } catch (Exception e) {
                    LogUtils.logi("SceneAdExt",
                            "onBackground error = " + e.getLocalizedMessage());
                }
            }
        });
        AsyncRunner.runAsync(() -> {
            NetworkUtils.getIPAddressAsync(true, address -> {
                String localAddress = spUtil.getString("ext_ip_address");
                boolean isChanged = false;
                // Counts as a change only when a non-empty address differs from the stored one, an
                // empty stored value included. For example, with nothing stored, any address is
                // saved and isChanged becomes true; an empty lookup result leaves both the stored
                // value and the flag unchanged.
                if (!TextUtils.isEmpty(address) && (
                        TextUtils.isEmpty(localAddress)
                                || !localAddress.equals(address))) {
                    // ip地址变化了
                    spUtil.putString("ext_ip_address", address);
                    isChanged = true;
                }
                LogUtils.logi("SceneAdExt",
                        "\u521d\u59cb\u5316SDK\uff0c\u4e0a\u62a5\u5f53\u524d\u8bbe\u5907\u4fe1\u606f\u5230\u670d\u52a1\u5668 isIpAddressChanged = " + isChanged);
                // 上报当前设备信息到服务器
                new RewardEventTracker(activity).report(true, null,
                        isChanged, null, false, false, null, null);
            });
            // 检测当前App是否存在分身
            spUtil.putBoolean("ext_has_twins_app"
                    , false);
            // The flag is reset to false just before the check, so the callback's guard lets it
            // report only once per start even if it fires repeatedly.
            VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket(() -> {
                if (!spUtil.getBoolean("ext_has_twins_app", false)) {
                    LogUtils.logi("SceneAdExt",
                            "\u5f53\u524dApp\u5b58\u5728\u591a\u4e2a\u5206\u8eab");
                    spUtil.putBoolean("ext_has_twins_app", true);
                    new RewardEventTracker(activity).report(false, null,
                            false, null, true, false, null, null);
                    // Registers the clone property in addition to the report sent on the line
                    // above.
                    reportRiskInfo(activity, true);
                }
            });
            // 设置风控相关的公共属性
            reportRiskInfo(activity, false);
        });

    }

    /**
     * 上报风控信息
     */
    public static void reportRiskInfo(Context activity,
                                      boolean hasTwinsApp) {
        // A clone report registers only risk_has_twins_app; otherwise the SIM state, USB-debug
        // setting and version are registered. A JSONException skips registration.
        try {
            JSONObject jsonObject = new JSONObject();
            if (hasTwinsApp) {
                // 当前App有多个分身
                jsonObject.put("risk_has_twins_app", true);
            } else {
                // 记录是否支持sim卡，记录是否开启了USB调试模式
                jsonObject.put("risk_sim_card_ready", WCUtils.INSTANCE.isSimCardReady());
                jsonObject.put("risk_usb_debug_open", WCUtils.INSTANCE.isUSBDebugSetting(activity));
                // 上报sdk版本号
                jsonObject.put("risk_sdk_version_name", getVersion());
            }
            SceneAdSdk.registerSuperProperties(jsonObject);
            LogUtils.logi("SceneAdExt",
                    "\u8bbe\u7f6e\u795e\u7b56\u516c\u5171\u5c5e\u6027:" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getVersion() {
        // Reported as risk_sdk_version_name by reportRiskInfo.
        return "1.2.5.1";
    }

    /**
     * 是否开启风控
     *
     * @return true: 开启 false：关闭
     */
    public static boolean isRiskEnabled() {
        // Reflects the last init call; it stays true before any init because of the field default.
        return riskEnabled;
    }

    /**
     * 设置本地兜底的激励视频广告位
     *
     * @param ids 广告位ID列表
     */
    public static void setDefaultRewardVideoAdPosition(String[] ids) {
        // The array is stored as given, and isRewardVideoAdPosition reads it on each call.
        defaultRewardVideoAdPositions = ids;
    }

    /**
     * 当前是否为激励视频广告位
     *
     * @param positionId 广告位ID
     * @return 是否为激励视频广告位
     */
    public static boolean isRewardVideoAdPosition(String positionId) {
        // Reads the server list on every call from the "SceneAdExt_SP" store, so it needs
        // SceneAdSdk to have an Application already.
        PrefsStore spUtil = new PrefsStore(
                SceneAdSdk.getApplication(), "SceneAdExt_SP");
        String adPositionIds = spUtil.getString("ext_reward_video_ad_position_array");
        LogUtils.logi("SceneAdExt",
                "\u5f53\u524d\u5e7f\u544a\u4f4dID = " + positionId);
        LogUtils.logi("SceneAdExt",
                "\u670d\u52a1\u5668\u914d\u7f6e\u7684\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u4f4dID\u5217\u8868 = " + adPositionIds);
        LogUtils.logi("SceneAdExt",
                "\u672c\u5730\u515c\u5e95\u7684\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u4f4dID\u5217\u8868 = " + Arrays.toString(defaultRewardVideoAdPositions));
        try {
            if (!TextUtils.isEmpty(adPositionIds)) {
                JSONArray jsArr = new JSONArray(adPositionIds);
                // 优先使用服务器配置的列表，为空时使用本地兜底列表
                if (jsArr.length() > 0) {
                    for (int i = 0; i < jsArr.length(); i++) {
                        JSONObject object = jsArr.getJSONObject(i);
                        String position = object.optString("positionId");
                        // Elements without positionId yield an empty string and never match.
                        if (!TextUtils.isEmpty(position) && position.equals(positionId)) {
                            return true;
                        }
                    }
                } else {
                    if (defaultRewardVideoAdPositions != null && defaultRewardVideoAdPositions.length > 0) {
                        for (String defaultRewardVideoAdPosition : defaultRewardVideoAdPositions) {
                            if (!TextUtils.isEmpty(defaultRewardVideoAdPosition)
                                    && defaultRewardVideoAdPosition.equals(positionId)) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                if (defaultRewardVideoAdPositions != null && defaultRewardVideoAdPositions.length > 0) {
                    for (String defaultRewardVideoAdPosition : defaultRewardVideoAdPositions) {
                        if (!TextUtils.isEmpty(defaultRewardVideoAdPosition)
                                && defaultRewardVideoAdPosition.equals(positionId)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a non-object element lands here, and the method returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取用户的风控管理信息
     *
     * @param context mContext
     * @return 用户风控信息
     */
    public static String getUserRiskInfo(Context context) {
        // Returns whatever is stored under ext_user_risk_info in the shared "SceneAdExt_SP" store.
        PrefsStore spUtil = new PrefsStore(
                context, "SceneAdExt_SP");
        return spUtil.getString("ext_user_risk_info");
    }
    
    /**
     * 请求设备状态
     *
     * @param context 上下文
     * @param dunids  数盟设备 ID
     * @param listener 设备状态监听器
     */
    public static void requestDeviceState(Context context, boolean success, String dunids,
                                          ShuMengDeviceStateListener listener) {
        // With a listener, a failed or empty ID is answered at once with (false, -1, null) and
        // marks the check done; without a listener the call goes on to queryDeviceState, which
        // returns early on an empty ID.
        if (listener != null && (!success || TextUtils.isEmpty(dunids))) {
            listener.onDeviceStateResult(false, -1, null);
            new RewardShowTracker(context).setChecked(true);
            return;
        }

        // Run off the calling thread because queryDeviceState makes a blocking HTTP request.
        AsyncRunner.runAsync(() -> queryDeviceState(dunids, context, listener));
    }
    
    public static void queryDeviceState(String dudid, Context context, ShuMengDeviceStateListener listener) {
        HttpURLConnection connection = null;
        try {
            if (TextUtils.isEmpty(dudid)) {
                LogUtils.logi("SceneAdExt",
                        "\u6570\u76dfID\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u67e5\u8be2\u8bbe\u5907\u72b6\u6001");
                return;
            }

            // Marks the check done before the request, so it stays set even if the request or
            // parsing fails.
            new RewardShowTracker(context).setChecked(true);

            URL url = new URL(String.format(
                    "https://ddi2.shuzilm.cn/q?protocol=2&did=%s&pkg=%s", dudid, context.getPackageName()));

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            // A 5 s connect and 10 s read timeout bound the request; a timeout raises an
            // IOException that is caught below.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(10 * 1000);

            connection.connect();

            int responseCode = connection.getResponseCode();
            // Only HTTP 200 is parsed; any other code ends the method without calling the
            // listener.
            if (responseCode == org.apache.http.HttpStatus.SC_OK) {
                StringBuilder stringBuffer = new StringBuilder();

                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                }

                // 关闭连接并断开
                connection.disconnect();
                // Nulling the reference stops the finally block from disconnecting a second time.
                connection = null;

                LogUtils.logi("SceneAdExt", "shumeng query response\uff1a\n" + stringBuffer);

                // 解析JSON
                JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                // Missing fields default to -1 and "", so a body without device_type gives the
                // listener -1 and skips the report.
                int type = jsonObject.optInt("device_type", -1);
                String cheatType = jsonObject.optString("cheat_type", "");

                if (listener != null) {
                    listener.onDeviceStateResult(true, type, cheatType);
                }

                // 如果有数据有需要上报就手动通过 RewardEventTracker 上报
                if (type >= 0) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("device_type", type);
                    if (!TextUtils.isEmpty(cheatType)) {
                        jsonObject2.put("cheat_type", cheatType);
                    }

                    LogUtils.logi("SceneAdExt",
                            "\u4e0a\u62a5\u6570\u76df\u8bbe\u5907\u72b6\u6001\u5230\u670d\u52a1\u5668 json = " + jsonObject2);
                    new RewardEventTracker(context).report(false,
                            jsonObject2.toString(), false, null, false, false,
                            null, null);
                }
            }
        } catch (IOException | JSONException e) {
            // On I/O or parse errors the listener is never called, so callers must not assume a
            // callback always arrives.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
}
