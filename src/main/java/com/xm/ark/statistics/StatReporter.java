/*
 * StatReporter is a singleton that reports statistics events. For most events it builds a
 * JSONObject of parameters and passes it to reportEvent, which either queues the event in memory
 * or sends it asynchronously through SceneStatSender; flushPendingEvents later replays the queue.
 * Ad start, show, click and error events are delegated to AdEventReporter. UROI ad events go to
 * UroiReporter once the ad service reports its SDK initialized. Page launches consume a static
 * one-shot page-enter value, and each activity launch updates ActivityRegistry.
 */
package com.xm.ark.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceValueConverter;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEventReporter;
import unnamed.EventUploader;
import unnamed.UroiEventBuilder;
import unnamed.UroiInitRequest;
import unnamed.UroiReporter;

public class StatReporter {

    /**
     * Created lazily by getInstance; only the first caller's application context is kept.
     */
    private static StatReporter sInstance;
    private Context appContext;
    private SceneStatSender eventSender;

    /**
     * Holds events while the ad service disables the Android ID. It is null until the first event
     * is cached and is emptied by flushPendingEvents.
     */
    private List<PendingEvent> pendingEvents;
    /**
     * One-shot page-enter value shared by all callers of the class. setPendingSaPageEnter sets it,
     * and the next reportPageLaunch attaches it and then clears it.
     */
    private static volatile String sPendingSaPageEnter = null;

    /**
     * Keeps getApplicationContext() rather than the argument itself, and builds the single
     * SceneStatSender that reportEvent uses.
     */
    private StatReporter(Context context) {
        this.appContext = context.getApplicationContext();
        eventSender = new SceneStatSender(appContext);
    }

    /**
     * Compares only the DAY_OF_YEAR field of the timestamp and of the current time, both in the
     * default time zone.
     */
    private boolean isSameDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A queued event: the name and the parameter object exactly as passed, held by reference until
     * replay.
     */
    private class PendingEvent {
        String eventName;
        JSONObject params;

        public PendingEvent(String eventName, JSONObject params) {
            this.eventName = eventName;
            this.params = params;
        }
    }

    /**
     * The value stays until a reportPageLaunch call reads it; reportPageLaunchWithEnter neither
     * reads nor clears it.
     */
    public static void setPendingSaPageEnter(String saPageEnter) {
        sPendingSaPageEnter = saPageEnter;
    }
    /**
     * 为广告参数添加 sa_page_enter 和 activityEntrance 字段
     */
    public static String addActivityEntrance(String adParams, String saPageEnter, String activityEntrance) {
        // Any exception, including a parse failure, returns adParams unchanged. For example,
        // {"a":1} with enter P and entrance M becomes
        // {"a":1,"param":{"sa_page_enter":"P","activityEntrance":"M"}}.
        try {
            JSONObject root = new JSONObject(adParams);

            // 获取业务入参 param（不存在则创建）
            JSONObject param = root.optJSONObject("param");
            if (param == null) {
                param = new JSONObject();
                // The new param object is attached before its fields are set; root holds the same
                // object, so the puts below still appear in the output.
                root.put("param", param);
            }

            // 添加字段（直接放在 param 里）
            param.put("sa_page_enter", saPageEnter);
            // Existing values under these two keys are overwritten, and org.json removes a key
            // when the value put is null.
            param.put("activityEntrance", activityEntrance);

            return root.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return adParams;
        }
    }

    /**
     * Creates the queue lazily, so pendingEvents stays null until an event is first held back.
     */
    private void cachePendingEvent(String eventName, JSONObject params) {
        if (pendingEvents == null) {
            pendingEvents = new ArrayList<>();
        }
        pendingEvents.add(new PendingEvent(eventName, params));
    }

    /**
     * Matches the platform string exactly and case-sensitively: "CSJ", "GDT" and "baidu" get their
     * own ADN values, and anything else, including null or "csj", becomes other.
     */
    private UROIAdEnum.ADN toUroiAdn(String adPlatform) {
        if ("CSJ".equals(adPlatform)) {
            return UROIAdEnum.ADN.bytedance_pangle;
        }
        if ("GDT".equals(adPlatform)) {
            return UROIAdEnum.ADN.gdt;
        }
        if ("baidu".equals(adPlatform)) {
            return UROIAdEnum.ADN.baidu;
        }
        return UROIAdEnum.ADN.other;
    }

    /**
     * 获取 StatReporter 单例
     */
    public static StatReporter getInstance(Context context) {
        // After the instance exists, the unsynchronized check skips the lock. The second check
        // inside the lock stops two threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (StatReporter.class) {
                if (sInstance == null) {
                    sInstance = new StatReporter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 上报 UroiInit 事件
     */
    public void reportUroiInit() {
        // 构建 UroiInit 事件
        UroiInitRequest req = new UroiInitRequest();
        // 调用 EventUploader 报送
        EventUploader.getInstance(appContext).send(req.build());
    }

    /**
     * 上报激活事件
     */
    public void reportActivityLaunch(String activityEntrance, String activityId) {
        // params is reported whether or not these puts succeed.
        JSONObject params = new JSONObject();
        try {
            params.put("activity_entrance", activityEntrance);
            params.put("activity_id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportEvent(StatConstants.SaEventNames.ACTIVITY_LAUNCH, params);

        // 注册 activityId 并检查有效性
        ActivityRegistry.getInstance().registerActivity(activityId);
        // The ID is registered just before it is checked, so the check can only warn when
        // activityId is null or empty, because ActivityRegistry treats an empty ID as
        // unregistered.
        ActivityRegistry.getInstance().checkActivityValid(activityId);
    }

    /**
     * 回传广告展示给快手（仅首日激活时回传）
     */
    public void reportRewardBackCallback(String trackUrl, long alertActivationTime) {
        // Requires a non-empty URL and a positive activation time; otherwise only a warning is
        // logged.
        if (!TextUtils.isEmpty(trackUrl) && alertActivationTime > 0) {
            // Sends only when isSameDay finds that the activation time falls on today's day of the
            // year.
            if (!isSameDay(alertActivationTime)) {
                LogUtils.logw(null, "非首日激活，不上传快手回传API");
                return;
            }

            Uri.Builder uriBuilder = Uri.parse(trackUrl).buildUpon();
            // event_type is fixed at 85 and event_time is the current epoch time in milliseconds.
            // Both are appended, so any query parameters already in trackUrl are kept.
            uriBuilder.appendQueryParameter("event_type", "85");
            uriBuilder.appendQueryParameter("event_time", String.valueOf(System.currentTimeMillis()));
            String finalUrl = uriBuilder.build().toString();
            LogUtils.logi(null, "回传广告展示给快手 " + finalUrl);
            // The request goes through SceneStatSender's GET builder.
            eventSender.sendRewardBackUrl(finalUrl);
        } else {
            LogUtils.logw(null, "快手回传URL为空 或 激活时间小于0 ，不回传");
        }
    }

    /**
     * 上报巨量度量广告打点（UroiEventBuilder → UroiReporter）
     *
     * @param pageSource   页面来源
     * @param adPositionId 广告位 ID
     * @param operate      广告操作类型
     * @param adnName      ADN 平台名称（如 CSJ/GDT/baidu 等）
     * @param adPrice      广告价格，为空或为 0 时按未知价格上报
     * @param adPriceText  原始价格文本
     */
    public void reportUroiAdEvent(String pageSource, @NonNull String adPositionId, @NonNull UROIAdEnum.Operate operate, @NonNull String adnName, @Nullable Double adPrice, @Nullable String adPriceText) {
        // 检查初始化状态
        IModuleSceneAdService moduleSceneAdService = ServiceRegistry.getService(IModuleSceneAdService.class);
        // Until the ad service reports the UROI SDK initialized, events are dropped here, not
        // queued.
        if (!moduleSceneAdService.hasCsjUroiSdkInit()) {
            return;
        }

        // isAdShow is derived from operate, and sdkVersion is the ad service's version code
        // converted to text.
        UroiEventBuilder.Builder builder = new UroiEventBuilder.Builder()
                .adPositionId(adPositionId)
                .operate(operate)
                .adn(toUroiAdn(adnName))
                .isAdShow(operate == UROIAdEnum.Operate.ad_show)
                .pageSource(pageSource)
                .sdkVersion(String.valueOf(moduleSceneAdService.getSDKVersionCode()));
        // Price info comes from converting the raw text and is sent for any operate value, while
        // the price below is set only for clicks and shows.
        if (!TextUtils.isEmpty(adPriceText)) {
            builder.priceInfo(DeviceValueConverter.convert(adPriceText));
        }

        if (operate == UROIAdEnum.Operate.ad_click || operate == UROIAdEnum.Operate.ad_show) {
            // A null or zero price reports unknown_price; for example, adPrice 12.5 reports
            // waterfall_target with price "12.5". Null is tested first, so the comparison with 0
            // never unboxes null.
            if (adPrice == null || adPrice == 0) {
                builder.unionType(UROIAdEnum.UnionType.unknown_price);
            } else {
                builder.unionType(UROIAdEnum.UnionType.waterfall_target);
                builder.price(String.valueOf(adPrice));
            }
        }

        UroiReporter.report(builder.build());
    }

    /**
     * 冲刷待处理事件
     *
     * @param cloudShowEnd 为 true 时不处理待上报事件
     */
    public void flushPendingEvents(boolean cloudShowEnd) {
        // When cloudShowEnd is true, neither the queue nor EventUploader is flushed, and queued
        // events remain for a later call.
        if (cloudShowEnd) {
            return;
        }

        if (pendingEvents != null) {
            for (PendingEvent e : pendingEvents) {
                // Replays go through reportEvent, so each event is checked against the
                // disable-Android-ID flag again at flush time.
                reportEvent(e.eventName, e.params);
            }
            pendingEvents.clear();
        }
        // EventUploader is flushed even when no events were queued.
        EventUploader.getInstance(appContext).flush();
    }

    /**
     * 上报广告开始加载事件
     *
     * @param request       广告请求对象
     * @param adType        广告类型
     * @param activityId    上报广告所在页面
     * @param moduleId      上报广告所在入口
     * @param extraParamsId 额外参数（可选）
     */
    public void reportAdStart(SceneAdRequest request, String activityId, String moduleId, int adType, @Nullable Map<String, Object> extraParamsId) {
        AdEventReporter.getInstance(appContext).reportAdStart(request, activityId, moduleId, adType, extraParamsId);
    }

    public void reportAdStartWithExtras(SceneAdRequest request, String activityId, String moduleId, int adType, @Nullable Map<String, Object> extraParamsId, Map<String, Object> adParams) {
        AdEventReporter.getInstance(appContext).reportAdStartWithExtras(request, activityId, moduleId, adType, extraParamsId, adParams);
    }

    /**
     * 上报广告错误事件
     *
     * @param adType     广告类型
     * @param adPlatform 广告平台
     * @param adKey      广告配置表主键
     * @param adPosId    广告唯一 ID
     * @param errorInfo  错误信息
     */
    public void reportAdError(int adType, String adKey, String adPlatform, String adPosId, String errorInfo) {
        AdEventReporter.getInstance(appContext).reportAdError(adType, adKey, adPlatform, adPosId, errorInfo);
    }

    /**
     * Builds ad_load_error here instead of delegating to AdEventReporter as reportAdError does;
     * ad_source_id is added only when adPosId is non-empty.
     */
    public void reportAdLoadError(int adType, String adKey, String adPlatform, String adPosId) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            params.put(StatConstants.PageEventKeys.AD_PLACEMENT, adKey);
            params.put(StatConstants.PageEventKeys.AD_SOURCE, adPlatform);
            if (!TextUtils.isEmpty(adPosId)) {
                params.put("ad_source_id", adPosId);
            }
            reportEvent(StatConstants.SaEventNames.AD_LOAD_ERROR, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告请求事件
     *
     * @param adType       广告类型
     * @param adRequest    广告参数对象
     * @param adPlatform   广告平台
     * @param adPosId      广告唯一 ID
     * @param configTime   广告配置时长（大于 0 时上报）
     * @param aliyunParams 附加的上报参数
     */
    public void reportAdRequest(int adType, SceneAdRequest adRequest, String adPlatform, String adPosId, long configTime, Map<String, Object> aliyunParams) {
        // All JSON work sits in one try block, so a JSONException from any put drops the whole
        // event and only prints the stack trace.
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            params.put(StatConstants.PageEventKeys.AD_PLACEMENT, adRequest.getAdProductId());
            params.put(StatConstants.PageEventKeys.AD_SOURCE, adPlatform);
            params.put("ad_source_id", adPosId);
            params.put("activity_entrance", adRequest.getModuleId());
            params.put("source_activity", adRequest.getActivityId());

            IUserService userService = ServiceRegistry.getService(IUserService.class);
            WxUserLoginResult loginResult = userService.getWxUserInfo();
            // With no login result the put receives null, which org.json treats as removing the
            // key, so ad_location is absent.
            params.put("ad_location", loginResult != null ? loginResult.getCurrentCity() : null);
            // A configTime of 0 or less leaves out ad_config_time_long.
            if (configTime > 0) {
                params.put("ad_config_time_long", configTime);
            }

            // Extra entries are written after the fixed keys, so a same-named entry overwrites
            // them; for example, an "ad_type" entry replaces adType.
            if (aliyunParams != null) {
                for (Map.Entry<String, Object> entry : aliyunParams.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }

            reportEvent(StatConstants.SaEventNames.AD_REQUEST, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告展示事件
     *
     * @param request     广告参数对象
     * @param adPlatform  广告平台
     * @param adPosId     广告唯一 ID
     * @param adType      广告类型
     * @param extraParams 额外参数
     */
    public void reportAdShow(SceneAdRequest request, String adPlatform, String adPosId, int adType, @Nullable Map<String, Object> extraParams) {
        AdEventReporter.getInstance(appContext).reportAdShow(request, adPlatform, adPosId, adType, extraParams);
    }

    public void reportAdShowWithExtras(SceneAdRequest request, String adPlatform, String adPosId, int adType, @Nullable Map<String, Object> extraParams, Map<String, Object> adParams) {
        AdEventReporter.getInstance(appContext).reportAdShowWithExtras(request, adPlatform, adPosId, adType, extraParams, adParams);
    }

    /**
     * 上报广告点击事件
     */
    public void reportAdClick(String adType, String adPosId, String adPlatform, int contentId, @Nullable Map<String, Object> aliyunParams) {
        AdEventReporter.getInstance(appContext).reportAdClick(adType, adPosId, adPlatform, contentId, aliyunParams);
    }

    /**
     * 上报广告点击事件（带广告参数对象；字段同 reportAdShowWithExtras）
     */
    public void reportAdClick(SceneAdRequest request, String adPlatform, String adPosId, int adType, @Nullable Map<String, Object> extraParams, Map<String, Object> adParams) {
        AdEventReporter.getInstance(appContext).reportAdClick(request, adPlatform, adPosId, adType, extraParams, adParams);
    }

    /**
     * 上报视频广告播放状态（开始播放、播放完成、跳过播放、发放奖励），状态在 infos 的 videoState 中
     */
    public void reportVideoState(String adKey, String adPlatform, String adPosId, int adType, @Nullable Map<String, Object> infos) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            params.put(StatConstants.PageEventKeys.AD_PLACEMENT, adKey);
            params.put(StatConstants.PageEventKeys.AD_SOURCE, adPlatform);
            params.put("ad_source_id", adPosId);
            // infos is copied last, so its entries override any fixed key of the same name.
            putParams(params, infos);
            reportEvent(StatConstants.SaEventNames.AD_VIDEO_STATE, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each map entry into params; a null map does nothing. Values go through
     * JSONObject.put, so an invalid value such as a NaN double throws JSONException to the caller.
     */
    private static void putParams(JSONObject params, @Nullable Map<String, Object> extra) throws JSONException {
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 上报应用启动事件
     */
    public void reportAppStart() {
        // Sends null params; the null is passed on unchanged.
        reportEvent(StatConstants.SaEventNames.APP_START, null);
    }

    /**
     * 上报点击事件
     *
     * @param activityId 页面 ID
     * @param moduleId   模块名称
     * @param contentId  内容 ID
     */
    public void reportSaClick(String activityId, String moduleId, String contentId) {
        // Clicks without a module ID are dropped entirely; contentid and sa_page are optional and
        // left out when empty.
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.CK_MODULE, moduleId);
            if (!TextUtils.isEmpty(contentId)) {
                params.put("contentid", contentId);
            }

            if (!TextUtils.isEmpty(activityId)) {
                params.put(StatConstants.PageEventKeys.SA_PAGE, activityId);
            }
            reportEvent(StatConstants.SaEventNames.SA_CLICK, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报SDK初始化事件
     */
    public void reportSdkInit() {
        JSONObject params = new JSONObject();
        try {
            params.put("sdk_type", "ark");
            params.put("sdk_desc", "新归因");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // SDK init bypasses reportEvent, so the Android ID check never queues it; it goes straight
        // to the ad service's trackEvent.
        IModuleSceneAdService moduleSceneAdService = ServiceRegistry.getService(IModuleSceneAdService.class);
        moduleSceneAdService.trackEvent("SA_Initialize", params);
    }

    /**
     * 上报游戏相关事件
     */
    public void reportGameEvent(String gameSource, JSONObject params) {
        // A null params gets a fresh object; a caller's object is changed in place and gains
        // game_source.
        try {
            if (params == null) {
                params = new JSONObject();
            }
            params.put(StatConstants.PageEventKeys.GAME_SOURCE, gameSource);
            reportEvent(StatConstants.SaEventNames.GAME_EVENT, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报页面隐藏事件
     *
     * @param pageId   页面ID
     * @param duration 页面停留时长
     */
    public void reportPageHide(String pageId, long duration) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.SA_PAGE, pageId);
            params.put(StatConstants.PageEventKeys.EVENT_DURATION, duration);
            reportEvent(StatConstants.SaEventNames.SA_HIDE, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPageLaunch(String pageId) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.SA_PAGE, pageId);

            // 直接使用全局变量，然后重置
            if (!TextUtils.isEmpty(sPendingSaPageEnter)) {
                // The page-enter value is read and cleared here, so a second launch without a new
                // setPendingSaPageEnter call carries no sa_page_enter.
                params.put("sa_page_enter", sPendingSaPageEnter);
                sPendingSaPageEnter = null;
            }

            reportEvent(StatConstants.SaEventNames.SA_LAUNCH, params);
            // The same params object goes to reportEvent's async sender and to the third-party
            // uploader, with no copy made here.
            com.xm.ark.statistics.third_party.ThirdPartyStatistics.getInstance().execUpload(appContext, StatConstants.SaEventNames.SA_LAUNCH, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报页面启动事件（带来源参数）
     *
     * @param pageId        页面ID
     * @param sourceActivity 来源页面
     */
    public void reportPageLaunchWithEnter(String pageId, String sourceActivity) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.SA_PAGE, pageId);
            // The source comes from the argument instead of the static value, which stays as it
            // was.
            if (!TextUtils.isEmpty(sourceActivity)) {
                params.put("sa_page_enter", sourceActivity);
            }
            reportEvent(StatConstants.SaEventNames.SA_LAUNCH, params);
            com.xm.ark.statistics.third_party.ThirdPartyStatistics.getInstance().execUpload(appContext, StatConstants.SaEventNames.SA_LAUNCH, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportGamePlay(String gameSource, JSONObject params) {
        try {
            if (params == null) {
                params = new JSONObject();
            }
            params.put(StatConstants.PageEventKeys.GAME_SOURCE, gameSource);
            reportEvent(StatConstants.SaEventNames.GAME_EVENT_PLAY, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPopShow(String eventCode) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.WINDOW_NAME, eventCode);
            reportEvent(StatConstants.SaEventNames.POP_SHOW, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAdConfigRequest(String adKey) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_PLACEMENT, adKey);
            reportEvent(StatConstants.SaEventNames.REQUEST_AD_CONFIG, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportMapEvent(String eventName, Map<?, ?> params) {
        try {
            // A Map becomes a JSONObject through the org.json map constructor; any exception, for
            // example from an invalid value, drops the event.
            reportEvent(eventName, params == null ? null : new JSONObject(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The common exit point for the events above: the ad service's disable-Android-ID flag decides
     * between queueing in memory and sending asynchronously.
     */
    public void reportEvent(String eventName, JSONObject params) {
        final IModuleSceneAdService sceneAdService = ServiceRegistry.getService(IModuleSceneAdService.class);
        boolean disableAndroidId = sceneAdService.isDisableAndroidId();
        if (disableAndroidId) {
            // Queued events wait for flushPendingEvents; nothing here sends them.
            cachePendingEvent(eventName, params);
            return;
        }
        eventSender.sendEventAsync(eventName, params);
    }

    /**
     * 上报桌面挂件事件
     *
     * @param widgetState  挂件状态
     * @param widgetName   挂件名称
     */
    public void reportTableWidget(String widgetState, String widgetName) {
        JSONObject params = new JSONObject();
        try {
            params.put("widget_state", widgetState);
            params.put("widget_name", widgetName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in reportActivityLaunch, the event is sent even if a put failed.
        reportEvent(StatConstants.SaEventNames.TABLE_WIDGET, params);
    }
}
