/*
 * Builds and sends ad-analytics events for the SDK. Each public report method assembles a
 * JSONObject of event fields from a StatisticsAdBean, a SessionInfo or plain arguments, mostly
 * through shared helpers (fillBeanFields, putPositionFields, putBidFields, putLimitFields,
 * putEventData). It then hands that object to the lazily created singleton's uploadEvent or
 * recordEvent. Both wrap the fields in buildEventParams, which starts from a device and app
 * parameter map built once when the singleton is created, adds network, location and a timestamp,
 * and passes the result to EventDispatcher; uploadEvent also forwards impression and click events
 * to ThirdPartyStatistics. Only reportSourceRequest filters events before sending them, using a
 * sampling flag, the strategy type and a table of accepted error texts.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.JsonUtils;
import com.xm.ark.adcore.ad.controller.EventDispatcher;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.statistics.bean.NewErrorBean;
import com.xm.ark.adcore.ad.statistics.bean.SessionInfo;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.IdUtils;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.sensorsdata.StatisticsDataAUtils;
import com.xm.ark.statistics.third_party.ThirdPartyStatistics;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatisticsReporter {
    /**
     * Tag for the debug JSON dumps in buildEventParams and for the interception logs in
     * reportSourceRequest.
     */
    public static String logTag = "xmscenesdk_AD_STATIST";

    /**
     * Filled once by the static block below and read only by isInterceptedError. Each key is an
     * error code, and its value is the exact text that lets a non-bid source-request event on
     * strategy type 3 or 6 through to upload.
     */
    private static final Map<Integer, String> errorMessages = new HashMap<>();

    // 错误码与错误信息，多个错误信息以 ORSPLIT 分隔
    static {
        // Matching against these values is exact string equality, so any difference in case,
        // spacing or punctuation between a value here and the errMsg a caller passes stops that
        // event at the filter in reportSourceRequest.
        errorMessages.put(310001, "appid\u4e0d\u5b58\u5728");
        errorMessages.put(40021,
                "apk\u7b7e\u540dSHA1\u503c\u4e0e\u5a92\u4f53\u5e73\u53f0\u5f55\u5165\u7684SHA1\u4e0d\u4e00\u81f4");
        errorMessages.put(40006, "\u5e7f\u544a\u4f4dID\u4e0d\u5408\u6cd5");
        errorMessages.put(40004, "\u89c6\u9891\u8d44\u6e90\u7f13\u5b58\u5931\u8d25");
        errorMessages.put(40003, "\u5e7f\u544a\u6570\u636e\u4e3a\u7a7a");
        errorMessages.put(20001,
                "\u8be5\u4ee3\u7801\u4f4d\u8bbe\u7f6e\u4e86\u5e95\u4ef7\uff0c\u6b64\u6b21\u51fa\u4ef7\u672a\u8fc7\u5e95\u4ef7ORSPLIT\u56e0\u5c4f\u853d\u5bfc\u81f4\u7684\u5e7f\u544a\u586b\u5145\u4e0d\u8db3\uff0c\u8bf7\u4f18\u5316\u5e73\u53f0\u4e2d\u8be5\u4ee3\u7801\u4f4d\u7684\u5c4f\u853d\u5185\u5bb9\u3002\u5982\u5173\u952e\u8bcd\u5c4f\u853d\u548c\u5305\u540d\u5c4f\u853d\u662f\u5426\u8fc7\u591a");
        errorMessages.put(6000, "\u672a\u77e5\u9519\u8bef\uff0c\u8be6\u7ec6\u7801\uff1a102006");
        errorMessages.put(5004, "\u6ca1\u6709\u5e7f\u544a");
        // A code registered with an empty value matches any errMsg in isInterceptedError, because
        // the emptiness check runs before any comparison.
        errorMessages.put(200, "");
    }

    /**
     * Snapshot of device and app facts taken once in the constructor and wrapped unmodifiable.
     * buildEventParams therefore copies it into a fresh JSONObject for each event instead of
     * writing into it. Values such as screen size and prd_id reflect the moment the singleton was
     * first created.
     */
    private final Map<String, Object> commonParams;

    public static void placeholder(StatisticsAdBean statisticsAdBean) {

    }

    /**
     * Every report method reaches the shared instance through here. The constructor, and with it
     * the package, display and device-id lookups in buildCommonParams, runs on whichever thread
     * reports first, and the JVM's class-initialisation rules make that creation happen once.
     */
    private static AdStatisticsReporter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 构建单次上传的参数
     */
    private JSONObject buildEventParams(String event, JSONObject data) throws JSONException {
        // 拷贝公共参数
        JSONObject params = new JSONObject(commonParams);

        // 网络类型
        String networkType = NetworkTypeHelper.getNetworkType(SceneAdSdk.getApplication());
        // Builds the outgoing params for one event in this order: a fresh copy of commonParams;
        // network type, user city and an insertion timestamp; the event fields handed to
        // mergeJson; and finally three keys written last, so they hold these values whatever the
        // merge left. The copy matters because commonParams is unmodifiable and shared by every
        // event.
        params.put("xm_network_type", networkType);

        // 用户定位信息
        IUserService service = ServiceRegistry.getService(IUserService.class);
        // With no user service or no login result, city stays null. JSONObject.put with a null
        // value removes the key, so user_location is then simply absent.
        WxUserLoginResult userLoginResult = service != null ? service.getWxUserInfo() : null;
        String city = null;
        if (userLoginResult != null) {
            city = userLoginResult.getCurrentCity();
        }
        params.put("user_location", city);
        // Timestamp.toString gives local-time text in the form yyyy-mm-dd hh:mm:ss.fffffffff. It
        // is taken when the params are built, which for reportSourceRequestAsync is when the
        // background task runs.
        params.put("ad_event_insertion_timestamp", new Timestamp(System.currentTimeMillis()).toString());

        //  手动补充神策所需要的信息
        StatisticsDataAUtils.mergeJson(data, params);
        // networkType must be non-null here because equals is called on it. Only the exact text
        // WIFI yields true.
        params.put("$wifi", networkType.equals("WIFI"));
        params.put("$network_type", networkType);
        // Written as true for every event, with no check of the device or user.
        params.put("$is_first_day", true);

        // In debug builds the event is logged under its name. Events whose names start with
        // Mustang show only the event fields passed in, and all other events show the full merged
        // params.
        if (SceneAdSdk.isDebug()) {
            final JSONObject json = new JSONObject();
            if (event.startsWith("Mustang")) {
                json.put(event, data);
            } else {
                json.put(event, params);
            }
            LogUtils.logd(logTag, JsonUtils.formatJson(json.toString()));
        }
        return params;
    }


    /**
     * Writes the position fields first, then the source, strategy, creative, price, share and
     * predict fields of the bean into data. Optional fields are added only when non-empty, or for
     * best_waiting only when not the -1 marker, so receivers see them missing rather than blank. A
     * JSONException stops the remaining puts, but the caller still sends whatever was written.
     */
    private static void fillBeanFields(StatisticsAdBean statisticsAdBean, JSONObject data) {
        // putPositionFields has its own try block, so a failure inside it does not stop the fields
        // below.
        putPositionFields(statisticsAdBean, data);
        try {
            data.put("source_id", statisticsAdBean.getSourceId());
            data.put("placement_id", statisticsAdBean.getPlacementId());
            data.put("mediation", statisticsAdBean.getMediation());
            data.put("mediation_id", statisticsAdBean.getMediationId());
            data.put("stg_id", statisticsAdBean.getStgId());
            data.put("stg_name", statisticsAdBean.getStgName());
            data.put("crowd_pack_id", statisticsAdBean.getCrowdId());
            data.put("ad_module", statisticsAdBean.getAdModule());
            data.put("ad_module_name", statisticsAdBean.getAdModuleName());
            data.put("stg_type", statisticsAdBean.getStgType());

            // -1 marks an unknown wait and is left out here. reportUnitRequest, by contrast,
            // writes best_waiting even when it is -1.
            long bestWaiting = statisticsAdBean.getStratifyBestWaiting();
            if (bestWaiting != -1) {
                data.put("best_waiting", bestWaiting);
            }

            if (!TextUtils.isEmpty(statisticsAdBean.getAderIds())) {
                data.put("ader_id", statisticsAdBean.getAderIds());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdFromId())) {
                data.put("from_id", statisticsAdBean.getAdFromId());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdAppName())) {
                data.put("app_name", statisticsAdBean.getAdAppName());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdAppPackageName())) {
                data.put("app_package_name", statisticsAdBean.getAdAppPackageName());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdAppDeveloperName())) {
                data.put("app_developer_name", statisticsAdBean.getAdAppDeveloperName());
            }
            String adReflectionAbnormalClassName = statisticsAdBean.getAdReflectionAbnormalClassName();
            if (!TextUtils.isEmpty(adReflectionAbnormalClassName)) {
                data.put("reflection_abnormal_class_name", adReflectionAbnormalClassName);
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdvertiser())) {
                data.put("advertiser", statisticsAdBean.getAdvertiser());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdTitle())) {
                data.put("headline", statisticsAdBean.getAdTitle());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdDesc())) {
                data.put("summary", statisticsAdBean.getAdDesc());
            }
            // Only a null promotion ECPM is skipped; the two ECPM fields after it are written
            // unconditionally.
            if (statisticsAdBean.getPromotionPrdEcpm() != null) {
                data.put("promotion_prd_ecpm", statisticsAdBean.getPromotionPrdEcpm());
            }
            data.put("ad_ecpm_number", statisticsAdBean.getAdEcpm());
            data.put("ad_ecpm_real", statisticsAdBean.getAdEcpmReveal());

            data.put("ad_type", statisticsAdBean.getAdType());
            final String adStyleName = statisticsAdBean.getAdStyleName();
            if (!TextUtils.isEmpty(adStyleName)) {
                data.put("ad_type_name", adStyleName);
            }
            data.put("ad_style", statisticsAdBean.getAdStyle());
            data.put("ad_mode", statisticsAdBean.getAdMode());
            data.put("priority", statisticsAdBean.getPriority());
            data.put("weight", statisticsAdBean.getWeight());
            data.put("session_id", statisticsAdBean.getSessionId());
            data.put("req_session_id", statisticsAdBean.getReqSessionId());

            data.put("is_single_share", statisticsAdBean.isSingleAdOpenShare());

            if (!TextUtils.isEmpty(statisticsAdBean.getSourceSessionId())) {
                data.put("source_session_id", statisticsAdBean.getSourceSessionId());
            }
            // The version code is written only together with a non-empty version name, so a bean
            // with a code but no name sends neither field.
            if (!TextUtils.isEmpty(statisticsAdBean.getAdSdkVersionName())) {
                data.put("ad_source_sdk_version_code", statisticsAdBean.getAdSdkVersionCode());
                data.put("ad_source_sdk_version_name", statisticsAdBean.getAdSdkVersionName());
            }

            // fill_type is tied to fill_adpos in the same way: both are sent or neither is.
            if (!TextUtils.isEmpty(statisticsAdBean.getFillAdpos())) {
                data.put("fill_type", statisticsAdBean.getFillType());
                data.put("fill_adpos", statisticsAdBean.getFillAdpos());
            }

            // is_share is always sent. share_ecpm additionally needs frequency control to be
            // enabled and a non-null ratio from AdConfigManager, and both are read from global
            // config at report time rather than from the bean.
            final boolean isAdFrequencyControlEnabled = AdConfigManager.isAdFrequencyControlEnabled();
            data.put("is_share", statisticsAdBean.isOpenShare());
            if (isAdFrequencyControlEnabled) {
                final Double sourceEcpm = AdConfigManager.getFrequencyRatio();
                if (sourceEcpm != null) {
                    data.put("share_ecpm", sourceEcpm.doubleValue());
                }
            }

            /*==========预判扩增===============*/
            data.put("is_predict", statisticsAdBean.isPredict());
            // is_predict is always sent; the predict ECPM and predict id are sent only when
            // non-empty.
            String predictEcpm = statisticsAdBean.getPredictEcpm();
            if (!TextUtils.isEmpty(predictEcpm)) {
                data.put("predict_ecpm", predictEcpm);
            }
            String predictId = statisticsAdBean.getPredictId();
            if (!TextUtils.isEmpty(predictId)) {
                data.put("predict_id", predictId);
            }
            /*==========预判扩增===============*/


        } catch (JSONException e) {
            // Because the exception is swallowed here, a failed put leaves data partly filled, and
            // the calling report method goes on to upload it.
            e.printStackTrace();
        }
    }

    /**
     * Runs once through InstanceHolder. buildCommonParams calls getResources on
     * SceneAdSdk.getApplication outside any try block, so the SDK's application must already be
     * set before the first report.
     */
    private AdStatisticsReporter() {
        commonParams = buildCommonParams();
    }

    /**
     * The instance is created on first access to this holder, not when AdStatisticsReporter itself
     * is loaded.
     */
    private static class InstanceHolder {
        private static final AdStatisticsReporter instance = new AdStatisticsReporter();
    }


    /**
     * Copies the position's limit settings onto the bean so that reportUnitRequest and
     * putLimitFields can read them later. limitType becomes 7 when a limit strategy text is
     * present and 0 otherwise: limitStg "abc" gives 7, while an empty or null value gives 0. The
     * two lists are copied only when non-empty, so an empty or null list leaves whatever the bean
     * already held. positionConfigBean must be non-null.
     */
    public static void applyLimitConfig(StatisticsAdBean statisticsAdBean, PositionConfigBean positionConfigBean) {
        if (!TextUtils.isEmpty(positionConfigBean.getLimitStg())) {
            LogUtils.logi("xmscenesdk_AD_LOADER_INTERCEPT", "setLimitStg " + positionConfigBean.getLimitStg());

            statisticsAdBean.setLimitStg(positionConfigBean.getLimitStg());
            statisticsAdBean.setLimitType(7);
        } else {
            statisticsAdBean.setLimitType(0);
        }
        if (positionConfigBean.getLimitAdId() != null && positionConfigBean.getLimitAdId().size() > 0) {
            // Converting the list to JSON text is done only in debug builds, so release builds
            // skip that work.
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi("xmscenesdk_AD_LOADER_INTERCEPT", "setLimitAdId " + JSON.toJSONString(positionConfigBean.getLimitAdId()));
            }
            statisticsAdBean.setLimitAdId(positionConfigBean.getLimitAdId());
        }
        if (positionConfigBean.getLimitPlatform() != null && positionConfigBean.getLimitPlatform().size() > 0) {
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi("xmscenesdk_AD_LOADER_INTERCEPT", "setLimitPlatform " + JSON.toJSONString(positionConfigBean.getLimitPlatform()));
            }
            statisticsAdBean.setLimitPlatform(positionConfigBean.getLimitPlatform());
        }
    }


    /**
     * Adds limit_stg, limit_placement and limit_source_id only when the bean holds a non-empty
     * value for each, so a request without limits carries none of these keys. A failed put is
     * thrown to the caller's catch.
     */
    private static void putLimitFields(JSONObject data, StatisticsAdBean statisticsAdBean) throws JSONException {
        if (!TextUtils.isEmpty(statisticsAdBean.getLimitStg())) {
            data.put("limit_stg", statisticsAdBean.getLimitStg());
        }

        if (statisticsAdBean.getLimitAdId() != null && statisticsAdBean.getLimitAdId().size() > 0) {
            data.put("limit_placement", (Object) statisticsAdBean.getLimitAdId());
        }

        if (statisticsAdBean.getLimitPlatform() != null && statisticsAdBean.getLimitPlatform().size() > 0) {
            data.put("limit_source_id", (Object) statisticsAdBean.getLimitPlatform());
        }
    }

    /**
     * Adds the bidding and waterfall fields shared by the cache, impression, source-request and
     * unit-request events. bid_num and auto_stg_type are always written. bid_ecpm is written only
     * when the price is zero or more, so -1 is dropped but 0 is sent, and wf_num is written only
     * alongside a non-empty wf_range. takeWTF adds wf_count: reportSourceRequest passes false and
     * the other callers pass true.
     */
    private static void putBidFields(JSONObject data, StatisticsAdBean bean, boolean takeWTF) throws JSONException {
        if (!TextUtils.isEmpty(bean.getBidRange())) {
            data.put("bid_range", bean.getBidRange());
        }
        if (bean.getBidPrice() >= 0) {
            data.put("bid_ecpm", bean.getBidPrice());
        }
        data.put("bid_num", bean.getBidLevel());

        if (!TextUtils.isEmpty(bean.getWtfRange())) {
            data.put("wf_range", bean.getWtfRange());
            data.put("wf_num", bean.getWtfLevel());
        }

        if (!TextUtils.isEmpty(bean.getBidSourceId())) {
            data.put("bid_source_id", bean.getBidSourceId());
        }
        if (!TextUtils.isEmpty(bean.getAutoStrategyVersion())) {
            data.put("auto_stg", bean.getAutoStrategyVersion());
        }
        if (takeWTF) {
            data.put("wf_count", bean.getAutoConfigWtfCount());
        }
        data.put("auto_stg_type", bean.getAutoStrategyType());
    }

    /**
     * Merges the bean's free-form extra event JSON into data through
     * StatisticsDataAUtils.mergeJson, and does nothing when there is none. Any field a caller puts
     * after this call replaces a same-named extra key, because put overwrites.
     */
    private static void putEventData(JSONObject data, StatisticsAdBean statisticsAdBean) {
        // 数据合并
        if (statisticsAdBean.getEventDataJsonObject() != null) {
            StatisticsDataAUtils.mergeJson(statisticsAdBean.getEventDataJsonObject(), data);
        }
    }

    /**
     * 发起M广告标识
     */
    public static void reportMustangAdStart(StatisticsAdBean statisticsAdBean) {
        // Sends only four identifying fields plus any extra event data, not the full bean.
        // statisticsAdBean must be non-null because, unlike most report methods here, this one has
        // no null guard.
        JSONObject data = new JSONObject();
        try {
            data.put("adpos_id", statisticsAdBean.getAdPosId());
            data.put("session_id", statisticsAdBean.getSessionId());
            // project_id and is_sub_package come from global SDK state at report time, not from
            // the bean.
            data.put("project_id", AdConfigManager.getInstance().getProjectId());
            data.put("is_sub_package", SceneAdSdk.getSceneAdParams().isSupportGroupPackages());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so the extra data is merged and the event is uploaded even
        // if a put above failed.
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_start", data);
    }

    /**
     * Reports a generic error code and message through sendEvent, so the event goes through
     * recordEvent and is never forwarded to third-party statistics. sendEvent sits inside the try
     * block, so a failed put drops the event entirely.
     */
    public static void reportCommonError(int code, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("result_code", code);
            data.put("result_info", message);
            sendEvent("common_error_event", data);
        } catch (JSONException ignored) {
        }
    }


    /**
     * Delegates to IdUtils on every call; nothing here caches the value.
     */
    public static String getSdkIdentifier() {
        return IdUtils.getIdentifier();
    }

    /**
     * 构建公共参数
     */
    private Map<String, Object> buildCommonParams() {
        // Collects device and app facts under two key sets, one prefixed with $ and one with xm_,
        // which hold the same values. Each lookup that can fail has a fallback: UNKNOWN for a null
        // OS version or an empty model, no app-version keys if the package lookup throws,
        // DisplayMetrics sizes if the window lookup throws, and no device-id keys if the id is
        // empty.
        final Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("$os", "Android");
        commonParams.put("xm_os", "Android");

        // A null release is replaced with UNKNOWN, so both OS-version keys are always present.
        String systemVersion = Build.VERSION.RELEASE;
        if (systemVersion == null) {
            systemVersion = "UNKNOWN";
        }
        commonParams.put("$os_version", systemVersion);
        commonParams.put("xm_os_version", systemVersion);

        String manufacturer = StatisticsDataAUtils.getManufacturer();
        commonParams.put("$manufacturer", manufacturer);
        commonParams.put("xm_manufacturer", manufacturer);

        // The brand is stored only under $brand, with no xm_ counterpart.
        final String brand = Build.BRAND;
        commonParams.put("$brand", brand);
        final String model = Build.MODEL;
        // The model is trimmed, so " ABC-1 " is sent as "ABC-1", while an empty or null model
        // becomes UNKNOWN.
        if (TextUtils.isEmpty(model)) {
            commonParams.put("$model", "UNKNOWN");
            commonParams.put("xm_model", "UNKNOWN");
        } else {
            commonParams.put("$model", model.trim());
            commonParams.put("xm_model", model.trim());
        }

        // Any exception here, such as the package not being found, leaves out all three
        // app-version keys.
        try {
            final PackageInfo packageInfo = SceneAdSdk.getApplication().getPackageManager()
                    .getPackageInfo(SceneAdSdk.getApplication().getPackageName(), 0);
            commonParams.put("$app_version", packageInfo.versionName);

            // app_version carries the integer version code, while $app_version and
            // app_version_name carry the version name string.
            commonParams.put("app_version", packageInfo.versionCode);
            commonParams.put("app_version_name", packageInfo.versionName);

        } catch (final Exception ignored) {
        }

        // DisplayMetrics sizes are both the starting point and the fallback. On API 17 and above
        // they are replaced by Display.getRealSize, which reports the size without subtracting
        // system decorations.
        final DisplayMetrics displayMetrics = SceneAdSdk.getApplication().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        try {
            WindowManager wm = (WindowManager) SceneAdSdk.getApplication().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (Build.VERSION.SDK_INT >= 17) {
                Point realSize = new Point();
                display.getRealSize(realSize);
                screenWidth = realSize.x;
                screenHeight = realSize.y;
            }
            // StatisticsDataAUtils derives the reported width and height from the rotation and
            // both raw dimensions. The rotation is read only once, so these values follow the
            // orientation at the time the singleton was created.
            commonParams.put("$screen_width", StatisticsDataAUtils.selectIfSecondary(rotation, screenWidth, screenHeight));
            commonParams.put("$screen_height", StatisticsDataAUtils.selectIfPrimary(rotation, screenWidth, screenHeight));
            commonParams.put("xm_screen_width", StatisticsDataAUtils.selectIfSecondary(rotation, screenWidth, screenHeight));
            commonParams.put("xm_screen_height", StatisticsDataAUtils.selectIfPrimary(rotation, screenWidth, screenHeight));

        } catch (Exception ignore) {
            // Reached if the window service or display lookup throws. The sizes are sent as they
            // stood at that point, with no rotation handling.
            commonParams.put("$screen_width", screenWidth);
            commonParams.put("$screen_height", screenHeight);
            commonParams.put("xm_screen_width", screenWidth);
            commonParams.put("xm_screen_height", screenHeight);
        }

        // An empty or null id leaves out both device-id keys instead of sending a blank value.
        final String deviceId = Machine.getDeviceAndroidId(SceneAdSdk.getApplication());
        if (!TextUtils.isEmpty(deviceId)) {
            commonParams.put("device_id", deviceId);
            commonParams.put("$device_id", deviceId);
        }

        // prd_id is read only here, so a product id set on SceneAdSdk after the first report does
        // not reach later events.
        commonParams.put("prd_id", SceneAdSdk.getPrdid());

        // sdk版本
        commonParams.put("sdk_version", 23512);
        // sdk_version holds the same digits as the dotted name without the dots. Keep the two
        // values, and xm_lib_version below, in step whenever either one changes.
        commonParams.put("sdk_version_name", "2.35.1.2");

        commonParams.put("xm_lib", "Android");
        commonParams.put("xm_lib_version", "2.35.1.2");

        // Wrapped unmodifiable so no event can alter the shared snapshot; buildEventParams works
        // on a JSONObject copy instead.
        return Collections.unmodifiableMap(commonParams);
    }


    /**
     * Reports a bid outcome together with the price sent back, which is sent as text: cashPrice
     * 1500 goes out as "1500". bid_result is one of two fixed labels chosen by success. A null
     * bean sends nothing.
     */
    public static void reportBidResult(StatisticsAdBean bean, boolean success, final int cashPrice) {
        if (bean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("bid_result", success ? "竞胜" : "竞败");
            data.put("price_postback", String.valueOf(cashPrice));
            data.put("source_id", bean.getSourceId());
            data.put("placement_id", bean.getPlacementId());
            data.put("ad_ecpm_number", bean.getAdEcpm());


            // session_id prefers the request session id, then the plain session id, and falls back
            // to an empty string, so the key is always present.
            if (!TextUtils.isEmpty(bean.getReqSessionId())) {
                data.put("session_id", bean.getReqSessionId());
            } else if (!TextUtils.isEmpty(bean.getSessionId())) {
                data.put("session_id", bean.getSessionId());
            } else {
                data.put("session_id", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so the event is still sent if a put failed.
        putEventData(data, bean);
        AdStatisticsReporter.getInstance().uploadEvent("Bid_result_postback", data);
    }

    /**
     * 发送上报埋点
     */
    public static void sendEvent(String eventName, JSONObject jsonObject) {
        // Goes through recordEvent, so the event is dispatched but never forwarded to third-party
        // statistics, whatever its name.
        AdStatisticsReporter.getInstance().recordEvent(eventName, jsonObject);
    }

    /**
     * The app's own ad statistic (SceneAdSdk.reportStatistic): the same four values as
     * reportInfoImpression, in the same order.
     */
    public static void report(String supplier, String ecpmType, String adPlatform, String adSpace) {
        // Ends in recordEvent through reportInfoImpression, so this statistic never reaches
        // third-party statistics.
        reportInfoImpression(supplier, ecpmType, adPlatform, adSpace);
    }

    /**
     * 上报信息流广告模块展示
     */
    public static void reportInfoImpression(String contentId, String adPosId, String ecloudId, String reportPosId) {
        // The four arguments map one-to-one, in order, to info_position_id, info_position_name,
        // source_id and place_id. A null argument leaves its key out, because put with a null
        // value removes the key.
        JSONObject data = new JSONObject();
        try {
            data.put("info_position_id", contentId);
            data.put("info_position_name", adPosId);
            data.put("source_id", ecloudId);
            data.put("place_id", reportPosId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dispatched with recordEvent, unlike the Mustang ad events, which use uploadEvent.
        AdStatisticsReporter.getInstance().recordEvent("Hummer_info_impression", data);
    }

    /**
     * Sends the shared session fields from putMFields plus take and is_fill. sessionInfo must be
     * non-null. Like every M_ session event here, this goes through recordEvent.
     */
    public static void reportMGet(SessionInfo sessionInfo) {
        JSONObject data = new JSONObject();
        try {
            putMFields(sessionInfo, data);
            data.put("take", sessionInfo.getTake());
            data.put("is_fill", sessionInfo.isFill());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdStatisticsReporter.getInstance().recordEvent("M_get", data);
    }


    /**
     * Sends only the ad position, session id and scene, not the fuller putMFields set. sessionInfo
     * must be non-null.
     */
    public static void reportMPrepare(SessionInfo sessionInfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("adpos_id", sessionInfo.getAdPosId());
            data.put("session_id", sessionInfo.getSessionId());
            data.put("ad_scene", sessionInfo.getAdScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdStatisticsReporter.getInstance().recordEvent("M_prepare", data);
    }


    /**
     * Sends the putMFields session fields plus the result, error and timing fields, and logs the
     * timing values in debug output. sessionInfo must be non-null.
     */
    public static void reportMShow(SessionInfo sessionInfo) {
        JSONObject data = new JSONObject();
        try {
            putMFields(sessionInfo, data);
            data.put("is_success", sessionInfo.isSuccess());
            data.put("result_code", sessionInfo.getResultCode());
            data.put("result_info", sessionInfo.getResultInfo());
            data.put("error_type", sessionInfo.getErrorType());
            // unit_take is sent only when positive; 0 or a negative value leaves it out.
            long unitTake = sessionInfo.getUnitTake();
            if (unitTake > 0) {
                data.put("unit_take", unitTake);
            }
            data.put("pre_take", sessionInfo.getPreTake());
            data.put("stg_feed", sessionInfo.getStgFeed());
            int getFeed = sessionInfo.getGetFeed();
            // A negative get_feed is sent as the text finish instead of a number, so the field's
            // type depends on the case: 2 goes out as 2, and -1 goes out as "finish".
            data.put("get_feed", getFeed >= 0 ? getFeed : "finish");
            int fillFeed = sessionInfo.getFillFeed();
            // A fill_feed of 0 or less is normalised to -1: 3 stays 3, and 0 becomes -1.
            data.put("fill_feed", fillFeed > 0 ? fillFeed : -1);
            // These debug lines log the raw getFeed and fillFeed values, before the substitutions
            // above.
            LogUtils.logd("xmscenesdk_AD_LOAD", "=================================================");
            LogUtils.logd("xmscenesdk_AD_LOAD", "trackMShow ：unit_take[" + unitTake
                    + "], pre_take[" + sessionInfo.getPreTake()
                    + "], stg_feed[" + sessionInfo.getStgFeed()
                    + "], get_feed[" + getFeed
                    + "], fill_feed[" + fillFeed + "]");
            LogUtils.logd("xmscenesdk_AD_LOAD", "=================================================");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdStatisticsReporter.getInstance().recordEvent("M_show", data);
    }


    /**
     * Sends just the position and session ids; a null id leaves its key out.
     */
    public static void reportMShowStart(String adPosId, String sessionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("adpos_id", adPosId);
            data.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdStatisticsReporter.getInstance().recordEvent("M_show_start", data);
    }


    public static void reportAdNotice(StatisticsAdBean statisticsAdBean) {
        // Sends the full bean fields plus the request times and request duration. A null bean
        // sends nothing.
        if (statisticsAdBean == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRequestTake());
            // Extra event data is merged after the fixed fields and before the upload. A
            // JSONException from any put in this block skips the upload entirely, unlike in
            // reportMustangAdStart.
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_notice", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告缓存事件上报
     */
    public static void reportAdCacheEvent(StatisticsAdBean statisticsAdBean, String cacheKey, int eventType, String eventInfo) {
        // A null bean sends nothing. eventType is always sent, while eventInfo, cacheKey and the
        // cache pool status are added only when non-empty.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("cache_event_type", eventType);
            if (!TextUtils.isEmpty(eventInfo)) {
                data.put("cache_event_info", eventInfo);
            }
            if (!TextUtils.isEmpty(cacheKey)) {
                data.put("cache_event_cache_key", cacheKey);
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getCachePoolStrWhenAdShow())) {
                data.put("cache_pool_status", statisticsAdBean.getCachePoolStrWhenAdShow());
            }

            data.put("impression_type", statisticsAdBean.getImpressionType());
            data.put("impression_order", statisticsAdBean.getImpressionOrder());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());

            // Only a null adpool id is skipped here; any other value is sent.
            if (statisticsAdBean.getAdpoolAdposId() != null) {
                // 缓存池ID
                data.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }
            // -1 marks a missing cached placement ECPM and is left out; any other value, including
            // 0, is sent.
            if (statisticsAdBean.getAdPoolCachePlacementEcpm() != -1) {
                data.put("cache_placement_ecpm", statisticsAdBean.getAdPoolCachePlacementEcpm());
            }
            data.put("today_imp_times", statisticsAdBean.getTodayImpTimes());
            data.put("total_imp_times", statisticsAdBean.getTotalImpTimes());
            putEventData(data, statisticsAdBean);
            // putBidFields runs after putEventData, so its bid keys replace any same-named extra
            // keys. Passing true adds wf_count.
            putBidFields(data, statisticsAdBean, true);

            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_cache_event", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上报广告激励点击
     */
    public static void reportRewardedClick(StatisticsAdBean statisticsAdBean) {
        // take here is the reward duration from getAdRewardTake, the same getter that
        // reportRewardedShow and reportRewardedFailure use. A null bean sends nothing.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            data.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRewardTake());
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_click_rewarded", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告点击
     */
    public static void reportAdClick(StatisticsAdBean statisticsAdBean) {
        // Sent under Mustang_ad_click, one of the two event names that uploadEvent also forwards
        // to ThirdPartyStatistics. A null bean sends nothing.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            data.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());

            if (statisticsAdBean.getAdpoolAdposId() != null) {
                // 缓存池ID
                data.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }

            // take uses the click duration, and reportInstallSuccess reuses the same getter.
            data.put("take", statisticsAdBean.getAdClickTake());
            data.put("is_install", statisticsAdBean.isInstall());
            // A null value leaves check_click_same_position out; any other value is sent.
            if (statisticsAdBean.getIsCilckSame() != null) {
                data.put("check_click_same_position", statisticsAdBean.getIsCilckSame());
            }
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_click", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 广告关闭
     */
    public static void reportAdClose(StatisticsAdBean statisticsAdBean) {
        // Follows the same pattern as reportAdClick, but sends the close duration, includes no
        // adpool id or install flag, and is not forwarded to third-party statistics.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            data.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdCloseTake());
            if (statisticsAdBean.getIsCilckSame() != null) {
                data.put("check_click_same_position", statisticsAdBean.getIsCilckSame());
            }
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_close", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the ad-position, project and request-context fields; fillBeanFields and the config,
     * error and unit-request reports all start with it. When the bean has no v id, v_adpos_id and
     * v_adpos_name fall back to the real position id and name, so that pair is always filled. Its
     * own try block means a failed put stops the rest of this method but not the caller.
     */
    private static void putPositionFields(StatisticsAdBean statisticsAdBean, JSONObject data) {

        // 位置管理数据参数
        try {
            data.put("content_id", statisticsAdBean.getPositionId());
            data.put("adpos_id", statisticsAdBean.getAdPosId());
            data.put("adpos_db_id", statisticsAdBean.getAdPosDbId());
            String vAdPosId = statisticsAdBean.getvAdPosId();
            if (TextUtils.isEmpty(vAdPosId)) {
                data.put("v_adpos_id", statisticsAdBean.getAdPosId());
                data.put("v_adpos_name", statisticsAdBean.getAdPosName());
            } else {
                data.put("v_adpos_id", vAdPosId);
                data.put("v_adpos_name", statisticsAdBean.getvAdPosName());
            }

            data.put("adpos_name", statisticsAdBean.getAdPosName());
            data.put("ad_pos_type", statisticsAdBean.getAdPositionType());
            data.put("ad_pos_type_name", statisticsAdBean.getAdPositionTypeName());
            data.put("show_limit", statisticsAdBean.getShowLimit());
            data.put("ecpm_limit", statisticsAdBean.getEcpmLimit());
            // These two values come from global SDK state at report time, not from the bean.
            data.put("project_id", AdConfigManager.getInstance().getProjectId());
            data.put("is_sub_package", SceneAdSdk.getSceneAdParams().isSupportGroupPackages());
            data.put("mustang_load_mode", statisticsAdBean.getLoadMode());
            if (!TextUtils.isEmpty(statisticsAdBean.getCsjRequestId())) {
                data.put("csj_request_id", statisticsAdBean.getCsjRequestId());
            }

            if (!TextUtils.isEmpty(statisticsAdBean.getPlacementRequestId())) {
                data.put("placement_request_id", statisticsAdBean.getPlacementRequestId());
            }

            // 请求的IP与所在城市
            IUserService service = ServiceRegistry.getService(IUserService.class);
            // request_IP and aliyun_location are added only when both the user service and its
            // login result exist. Even then, a null IP or city leaves that key out.
            if (service != null) {
                WxUserLoginResult userLoginResult = service.getWxUserInfo();
                if (userLoginResult != null) {
                    String currentIp = userLoginResult.getCurrentIp();
                    String aliyunLocation = userLoginResult.getCurrentCity();
                    data.put("request_IP", currentIp);
                    data.put("aliyun_location", aliyunLocation);
                }
            }
            data.put("ad_worker_hash_code", statisticsAdBean.getTargetAdWorkerHashCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告展示
     */
    public static void reportAdImpression(StatisticsAdBean statisticsAdBean, SessionInfo sessionInfo, int errorCode, String errorMessage) {
        // A null bean sends nothing. sessionInfo may be null, which only drops M_session_id and
        // is_fill.
        if (statisticsAdBean == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);
            // errorCode also picks the event name at the end, so the code sent here always matches
            // the event name chosen.
            data.put("result_code", errorCode);
            data.put("result_info", errorMessage);

            if (!TextUtils.isEmpty(statisticsAdBean.getCachePoolStrWhenAdShow())) {
                data.put("cache_pool_status", statisticsAdBean.getCachePoolStrWhenAdShow());
            }

            data.put("impression_type", statisticsAdBean.getImpressionType());
            data.put("impression_order", statisticsAdBean.getImpressionOrder());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());

            if (statisticsAdBean.getAdpoolAdposId() != null) {
                // 缓存池ID
                data.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }

            // 展示过程耗时
            data.put("take", statisticsAdBean.getAdImpressionTake());

            if (statisticsAdBean.getAdPoolCachePlacementEcpm() != -1) {
                data.put("cache_placement_ecpm", statisticsAdBean.getAdPoolCachePlacementEcpm());
            }
            // get_take is sent only when positive.
            long adImpressingTake = statisticsAdBean.getAdImpressingTake();
            if (adImpressingTake > 0) {
                data.put("get_take", adImpressingTake);
            }

            data.put("is_local_stg", statisticsAdBean.isUseLocalStg());

            if (!TextUtils.isEmpty(statisticsAdBean.getFetchLocalStgReason())) {
                // 策略拉取异常原因
                data.put("local_reasons", statisticsAdBean.getFetchLocalStgReason());
            }

            if (sessionInfo != null) {
                if (!TextUtils.isEmpty(sessionInfo.getSessionId())) {
                    data.put("M_session_id", sessionInfo.getSessionId());
                }
                if (sessionInfo.getFillStatus() != null) {
                    data.put("is_fill", sessionInfo.getFillStatus());
                }
            }

            data.put("today_imp_times", statisticsAdBean.getTodayImpTimes());
            data.put("total_imp_times", statisticsAdBean.getTotalImpTimes());

            if (statisticsAdBean.getIsShowWithView() != null) {
                data.put("check_show_with_view", statisticsAdBean.getIsShowWithView());
            }

            if (statisticsAdBean.getIsSameResource() != null) {
                data.put("check_same_resource", statisticsAdBean.getIsSameResource());
            }
            // These three device checks run on every impression rather than being cached in
            // commonParams, so they reflect the device state at the time of showing.
            data.put("check_is_devsetting", Machine.isOpenDevelopmentSettings(SceneAdSdk.getApplication()));
            data.put("check_is_usbdebug", Machine.isOpenUsbDebug(SceneAdSdk.getApplication()));
            data.put("check_is_vpn", VpnChecker.isVpnActive());

            if (statisticsAdBean.getCachePrice() != null) {
                data.put("cache_price", statisticsAdBean.getCachePrice());
            }
            // 扩增数据
            putEventData(data, statisticsAdBean);
            // 扩增竞价字段
            putBidFields(data, statisticsAdBean, true);
            // Only errorCode 200 counts as a successful impression. 200 goes to
            // Mustang_ad_impression, which uploadEvent also forwards to ThirdPartyStatistics; any
            // other code, such as 40003, goes to Mustang_ad_impression_error, which is not
            // forwarded.
            if (errorCode == 200) {
                AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_impression", data);
            } else {
                AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_impression_error", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装成功
     */
    public static void reportInstallSuccess(StatisticsAdBean statisticsAdBean) {
        // Sends the click duration and install flag along with the full bean fields. A null bean
        // sends nothing.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);
            data.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            data.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());

            if (statisticsAdBean.getAdpoolAdposId() != null) {
                // 缓存池ID
                data.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }

            data.put("take", statisticsAdBean.getAdClickTake());
            data.put("is_install", statisticsAdBean.isInstall());
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_install_success", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告受限
     */
    public static void reportAdLimit(StatisticsAdBean statisticsAdBean, int limitType) {
        // limitType comes from the caller, not from the limit type that applyLimitConfig stored on
        // the bean. A null bean sends nothing.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRequestTake());
            data.put("limit_type", limitType);
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_limit", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载完成
     */
    public static void reportDownloadFinish(StatisticsAdBean statisticsAdBean) {
        // No try block is needed here, because neither fillBeanFields nor putEventData throws a
        // checked exception. For a non-null bean the event is therefore uploaded even if some puts
        // failed inside fillBeanFields.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        // 位置
        fillBeanFields(statisticsAdBean, data);
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_download_finish", data);
    }

    /**
     * 下载开始
     */
    public static void reportDownloadStart(StatisticsAdBean statisticsAdBean) {
        // Same shape as reportDownloadFinish: bean fields and extra data only, under its own event
        // name.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        // 位置
        fillBeanFields(statisticsAdBean, data);
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_download_start", data);
    }

    /**
     * 安装完成
     */
    public static void reportInstallFinish(StatisticsAdBean statisticsAdBean) {
        // Same shape as reportDownloadFinish: bean fields and extra data only, under its own event
        // name.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        // 位置
        fillBeanFields(statisticsAdBean, data);
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_install_finish", data);
    }

    /**
     * 安装开始
     */
    public static void reportInstallStart(StatisticsAdBean statisticsAdBean) {
        // Same shape as reportDownloadFinish: bean fields and extra data only, under its own event
        // name.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        // 位置
        fillBeanFields(statisticsAdBean, data);
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_install_start", data);
    }

    /**
     * 上报广告激励视频关闭
     */
    public static void reportRewardedClose(StatisticsAdBean statisticsAdBean) {
        // take is the rewarded-close duration, a separate getter from the reward duration used by
        // the show, click and failure events. A null bean sends nothing.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);
            data.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            data.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRewardCloseTake());
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_rewarded_close", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励广告失败
     */
    public static void reportRewardedFailure(StatisticsAdBean statisticsAdBean, ErrorInfo errorInfo) {
        // errorInfo must be non-null. It is read inside a try block that catches only
        // JSONException, so a null errorInfo throws to the caller.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("result_code", errorInfo.getCode());
            data.put("result_info", errorInfo.getMessage());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRewardTake());
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_rewarded_failure", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告激励视频显示
     */
    public static void reportRewardedShow(StatisticsAdBean statisticsAdBean) {
        // check_show_with_view is sent only when non-null, as in reportAdImpression. A null bean
        // sends nothing.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);

            data.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            data.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRewardTake());

            if (statisticsAdBean.getIsShowWithView() != null) {
                data.put("check_show_with_view", statisticsAdBean.getIsShowWithView());
            }
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_rewarded", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存受限
     */
    public static void reportCacheLimit(StatisticsAdBean statisticsAdBean, int errorCode) {
        // Unlike the other bean reports, this method logs a null bean as a warning before
        // returning.
        if (statisticsAdBean == null) {
            LogUtils.logw("xmscenesdk_AD_LOADER_INTERCEPT", "上报埋点：Mustang_ad_cache_limit 异常：statisticsAdBean == null");
            return;
        }

        LogUtils.logd("xmscenesdk_AD_LOADER_INTERCEPT", "开始上报埋点：Mustang_ad_cache_limit[" + statisticsAdBean.getPlacementId() + "]");
        JSONObject data = new JSONObject();
        try {
            // 位置
            fillBeanFields(statisticsAdBean, data);
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRequestTake());
            // errorCode is sent as text, so 5004 becomes "5004".
            data.put("cache_limit_type", String.valueOf(errorCode));
            putEventData(data, statisticsAdBean);
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_cache_limit", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 数据源拉取数据
     */
    public static void reportSourceRequest(final StatisticsAdBean bean, int errCode, String errMsg) {
        // Applies three gates before uploading: a null bean, the bean's sampling flag, and a
        // filter on strategy types 3 and 6. Events stopped by the last two gates are only logged,
        // in debug builds, with the fields they would have carried and a label naming the gate
        // that stopped them.
        if (bean == null) {
            return;
        }

        // When isSourceRequestUpload is false, the event is dropped whatever its type or error.
        // The debug branch rebuilds the same core fields only so it can log them.
        if (!bean.isSourceRequestUpload()) {
            //不满足上传几率，则不进行上传
            if (SceneAdSdk.isDebug()) {
                try {
                    final JSONObject data = new JSONObject();
                    fillBeanFields(bean, data);

                    data.put("result_code", errCode);
                    data.put("result_info", errMsg);
                    data.put("start_request_time", bean.getStartRequestTime());
                    data.put("finish_request_time", bean.getFinishRequestTime());
                    data.put("take", bean.getAdRequestTake());
                    if (bean.getS2SRequestPriceTake() > 0) {
                        data.put("price_take", bean.getS2SRequestPriceTake());
                    }
                    if (bean.getS2SRequestMaterialTake() > 0) {
                        data.put("material_take", bean.getS2SRequestMaterialTake());
                    }
                    final JSONObject debugJson = new JSONObject();
                    debugJson.put("事件拦截", "不满足上传几率");
                    debugJson.put("Mustang_ad_source_request", data);
                    LogUtils.logd(logTag, JsonUtils.formatJson(debugJson.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        //过滤高价池/兜底池
        if (bean.getStgType().equals("3") || bean.getStgType().equals("6")) {
            // For strategy types 3 and 6, a non-bid request is uploaded only if isInterceptedError
            // accepts its errCode and errMsg pair; other strategy types skip this filter.
            // getStgType must be non-null here. Example: for type 3 with a priority other than
            // bid, code 5004 with a different text is dropped, while a bid priority passes
            // whatever the code.
            if (!"bid".equals(bean.getPriority())) {
                //非bid 请求事件仅在错误码与错误信息匹配时上传
                if (!isInterceptedError(errCode, errMsg)) {
                    if (SceneAdSdk.isDebug()) {
                        try {
                            final JSONObject data = new JSONObject();
                            fillBeanFields(bean, data);

                            data.put("result_code", errCode);
                            data.put("result_info", errMsg);
                            data.put("start_request_time", bean.getStartRequestTime());
                            data.put("finish_request_time", bean.getFinishRequestTime());
                            data.put("take", bean.getAdRequestTake());
                            if (bean.getS2SRequestPriceTake() > 0) {
                                data.put("price_take", bean.getS2SRequestPriceTake());
                            }
                            if (bean.getS2SRequestMaterialTake() > 0) {
                                data.put("material_take", bean.getS2SRequestMaterialTake());
                            }
                            final JSONObject debugJson = new JSONObject();
                            debugJson.put("事件拦截", "高价池请求事件拦击不上传");
                            debugJson.put("Mustang_ad_source_request", data);
                            LogUtils.logd(logTag, JsonUtils.formatJson(debugJson.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            } else {
                // Bid requests on these strategy types skip the error filter and are uploaded once
                // they have passed the sampling gate.
                LogUtils.logi(logTag, "高价池/兜底池 Bidding不需要拦截请求事件");
            }
        }

        // These are the fields actually uploaded. Unlike the debug copies above, they also carry
        // cache_price, bid_type, the bid fields without wf_count, and the extra event data.
        final JSONObject data = new JSONObject();
        try {
            fillBeanFields(bean, data);

            data.put("result_code", errCode);
            data.put("result_info", errMsg);
            data.put("start_request_time", bean.getStartRequestTime());
            data.put("finish_request_time", bean.getFinishRequestTime());
            data.put("take", bean.getAdRequestTake());
            // The price and material durations are each sent only when positive.
            if (bean.getS2SRequestPriceTake() > 0) {
                data.put("price_take", bean.getS2SRequestPriceTake());
            }
            if (bean.getS2SRequestMaterialTake() > 0) {
                data.put("material_take", bean.getS2SRequestMaterialTake());
            }

            if (bean.getCachePrice() != null) {
                data.put("cache_price", bean.getCachePrice());
            }

            if (!TextUtils.isEmpty(bean.getBidType())) {
                data.put("bid_type", bean.getBidType());
            }

            // 竞价相关
            putBidFields(data, bean, false);

            putEventData(data, bean);

            // 上报事件
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_source_request", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands reportSourceRequest to AsyncRunner.execute. The bean is read when the task runs, so
     * changes made to it after this call can appear in the event.
     */
    public static void reportSourceRequestAsync(final StatisticsAdBean bean, int errCode, String errMsg) {
        AsyncRunner.execute(() -> reportSourceRequest(bean, errCode, errMsg));
    }

    /**
     * 单位请求数据
     */
    public static void reportUnitRequest(final StatisticsAdBean bean, long startRequestTime, long finishRequestTime, long take) {
        // Builds the event from putPositionFields, putBidFields and its own field list instead of
        // fillBeanFields, so fillBeanFields-only fields such as the creative texts are not
        // included. The times and duration come from the arguments, not the bean. bean must be
        // non-null.
        final JSONObject data = new JSONObject();
        try {
            putPositionFields(bean, data);

            putBidFields(data, bean, true);

            data.put("source_id", bean.getSourceId());
            data.put("placement_id", bean.getPlacementId());
            data.put("stg_id", bean.getStgId());
            data.put("stg_name", bean.getStgName());
            data.put("crowd_pack_id", bean.getCrowdId());
            data.put("ad_module", bean.getAdModule());
            data.put("ad_module_name", bean.getAdModuleName());
            data.put("stg_type", bean.getStgType());
            int fillCount = bean.getFillCount();
            data.put("fill_count", fillCount);
            // With no fills, the ECPM fields are forced to 0 whatever the bean holds: fillCount 0
            // sends 0 and 0, while fillCount 2 sends the bean's values.
            if (fillCount == 0) {
                data.put("ad_ecpm_number", 0);
                data.put("ad_ecpm_real", 0);
            } else {
                data.put("ad_ecpm_number", bean.getAdEcpm());
                data.put("ad_ecpm_real", bean.getAdEcpmReveal());
            }
            data.put("unit_request_num", bean.getUnitRequestNum());
            data.put("unit_request_type", bean.getUnitRequestType());
            data.put("priority", bean.getPriority());
            data.put("weight", bean.getWeight());
            // Sent even when -1, unlike in fillBeanFields.
            data.put("best_waiting", bean.getStratifyBestWaiting());
            data.put("start_request_time", startRequestTime);
            data.put("finish_request_time", finishRequestTime);
            data.put("take", take);
            data.put("session_id", bean.getSessionId());

            data.put("is_local_stg", bean.isUseLocalStg());
            if (!TextUtils.isEmpty(bean.getFetchLocalStgReason())) {
                // 策略拉取异常原因
                data.put("local_reasons", bean.getFetchLocalStgReason());
            }
            // 与缓存命中相关
            data.put("cache_placement_id", bean.getCachePlacementId());
            // In these cache and current groups, the two ECPM fields use -1 as an absent marker
            // and are then left out, while ids and priorities are always written.
            data.put("cache_source_id", bean.getCacheSourceId());
            // ECPM非-1时上报
            if (bean.getCachePlacementEcpm() != -1) {
                data.put("cache_placement_ecpm", bean.getCachePlacementEcpm());
            }
            data.put("cache_placement_priority", bean.getCachePlacementPriority());
            data.put("current_placement_id", bean.getCurrentPlacementId());
            data.put("current_source_id", bean.getCurrentSourceId());
            // ECPM非-1时上报
            if (bean.getCurrentPlacementEcpm() != -1) {
                data.put("current_placement_ecpm", bean.getCurrentPlacementEcpm());
            }
            data.put("current_placement_priority", bean.getCurrentPlacementPriority());

            // cache_take is sent only when positive.
            if (bean.getCacheTake() > 0) {
                data.put("cache_take", bean.getCacheTake());
            }
            // 策略/广告受限
            data.put("limit_type", bean.getLimitType());
            // limit_type holds whatever the bean carries, which is 7 or 0 after applyLimitConfig.
            // The limit fields here are written again by putLimitFields below with the same
            // values.
            if (!TextUtils.isEmpty(bean.getLimitStg())) {
                data.put("limit_stg", bean.getLimitStg());
            }

            if (bean.getLimitAdId() != null && bean.getLimitAdId().size() > 0) {
                data.put("limit_placement", (Object) bean.getLimitAdId());
            }

            if (bean.getLimitPlatform() != null && bean.getLimitPlatform().size() > 0) {
                data.put("limit_source_id", (Object) bean.getLimitPlatform());
            }
            if (!TextUtils.isEmpty(bean.getMSessionId())) {
                data.put("M_session_id", bean.getMSessionId());
            }
            // preload_type is always written, with no emptiness check.
            data.put("preload_type", bean.getPreloadType());

            /*==========预判扩增===============*/
            data.put("is_predict", bean.isPredict());
            String predictEcpm = bean.getPredictEcpm();
            if (!TextUtils.isEmpty(predictEcpm)) {
                data.put("predict_ecpm", predictEcpm);
            }
            String predictId = bean.getPredictId();
            if (!TextUtils.isEmpty(predictId)) {
                data.put("predict_id", predictId);
            }
            /*==========预判扩增===============*/

            if (bean.getHasAutoConfig() != null) {
                // has_auto_config is left out when null.
                data.put("has_auto_config", bean.getHasAutoConfig());
            }

            if (bean.getCachePrice() != null) {
                data.put("cache_price", bean.getCachePrice());
            }

            putLimitFields(data, bean);
            putEventData(data, bean);
            // 上报事件
            AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_unit_request", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when errCode is registered in errorMessages and errMsg matches its text.
     * An empty registered text matches any message; a text containing ORSPLIT is split, and it
     * matches if any part equals errMsg exactly; any other text must equal errMsg exactly.
     * Unregistered codes always return false, so 20001 can match either of its two parts, while
     * 12345 never matches.
     */
    private static boolean isInterceptedError(int errCode, String errMsg) {
        if (errorMessages.containsKey(errCode)) {
            final String totalErrMsg = errorMessages.get(errCode);
            if (TextUtils.isEmpty(totalErrMsg)) {
                return true;
            } else {
                if (totalErrMsg != null) {
                    if (totalErrMsg.contains("ORSPLIT")) {
                        // split treats ORSPLIT as a regular expression, which here matches only
                        // that literal letter sequence.
                        final String[] errMsgs = totalErrMsg.split("ORSPLIT");
                        for (String message : errMsgs) {
                            if (message.equals(errMsg)) {
                                return true;
                            }
                        }
                    } else {
                        return totalErrMsg.equals(errMsg);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 新版错误收集埋点
     */
    public static void reportNewError(NewErrorBean newErrorBean) {
        // Serialises the bean with fastjson and an ErrorBeanSerializer built for its runtime
        // class, then parses that text into an org.json object for upload; a parse failure drops
        // the event. newErrorBean must be non-null, because getClass is called on it.
        final String jsonData = JSON.toJSONString(newErrorBean,
                new ErrorBeanSerializer(newErrorBean.getClass()));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
            AdStatisticsReporter.getInstance().uploadEvent("sceneadsdk_new_error_event", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared session fields for M_get and M_show, with the same fallback of v_adpos_id and
     * v_adpos_name to the real position as in putPositionFields. A failed put is thrown, and
     * callers catch it and still dispatch what was written.
     */
    private static void putMFields(SessionInfo sessionInfo, JSONObject data) throws JSONException {
        data.put("adpos_id", sessionInfo.getAdPosId());
        data.put("session_id", sessionInfo.getSessionId());
        data.put("ad_scene", sessionInfo.getAdScene());
        data.put("adpos_name", sessionInfo.getAdPosName());
        data.put("ad_pos_type", sessionInfo.getAdPosType());
        data.put("ad_pos_type_name", sessionInfo.getAdPosTypeName());
        if (TextUtils.isEmpty(sessionInfo.getVAdPosId())) {
            data.put("v_adpos_id", sessionInfo.getAdPosId());
            data.put("v_adpos_name", sessionInfo.getAdPosName());
        } else {
            data.put("v_adpos_id", sessionInfo.getVAdPosId());
            data.put("v_adpos_name", sessionInfo.getVAdPosName());
        }
        data.put("stg_id", sessionInfo.getStgId());
        data.put("stg_name", sessionInfo.getStgName());
        data.put("crowd_pack_id", sessionInfo.getCrowdPackId());
        data.put("is_cache", sessionInfo.isCache());
        data.put("ad_ecpm_number", sessionInfo.getEcpmNumber());
        data.put("ad_ecpm_real", sessionInfo.getEcpmReal());
    }

    /**
     * 上报广告错误
     */
    public static void reportAdError(StatisticsAdBean statisticsAdBean) {
        // Sends position, strategy and config-result fields with the ad error, and sends
        // config_result_message a second time as error_info. The extra data and the upload run
        // outside the try block, so the event goes out even if a put failed. statisticsAdBean must
        // be non-null.
        JSONObject data = new JSONObject();
        try {
            putPositionFields(statisticsAdBean, data);
            data.put("stg_id", statisticsAdBean.getStgId());
            data.put("stg_name", statisticsAdBean.getStgName());
            data.put("config_result_code", statisticsAdBean.getConfigResultCode());
            data.put("config_result_message", statisticsAdBean.getConfigResultMessage());
            data.put("error_info", statisticsAdBean.getConfigResultMessage());
            data.put("ad_error", statisticsAdBean.getAdError());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRequestTake());
            data.put("session_id", statisticsAdBean.getSessionId());
            data.put("auto_stg_type",statisticsAdBean.getAutoStrategyType());
            data.put("auto_stg", statisticsAdBean.getAutoStrategyVersion());
            putLimitFields(data, statisticsAdBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_error", data);
    }

    /**
     * 上报广告配置请求
     */
    public static void reportConfigRequest(StatisticsAdBean statisticsAdBean) {
        // Same outer shape as reportAdError, with strategy and module fields but no ad-error or
        // auto-strategy fields. statisticsAdBean must be non-null.
        JSONObject data = new JSONObject();
        try {
            putPositionFields(statisticsAdBean, data);
            data.put("stg_type", statisticsAdBean.getStgType());
            data.put("stg_id", statisticsAdBean.getStgId());
            data.put("stg_name", statisticsAdBean.getStgName());
            data.put("crowd_pack_id", statisticsAdBean.getCrowdId());
            data.put("ad_module", statisticsAdBean.getAdModule());
            data.put("ad_module_name", statisticsAdBean.getAdModuleName());
            data.put("config_result_code", statisticsAdBean.getConfigResultCode());
            data.put("config_result_message", statisticsAdBean.getConfigResultMessage());
            data.put("start_request_time", statisticsAdBean.getStartRequestTime());
            data.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            data.put("take", statisticsAdBean.getAdRequestTake());
            data.put("session_id", statisticsAdBean.getSessionId());
            putLimitFields(data, statisticsAdBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putEventData(data, statisticsAdBean);
        AdStatisticsReporter.getInstance().uploadEvent("Mustang_ad_config_request", data);
    }

    /**
     * 上报自定义数据
     */
    public void uploadEvent(String event, JSONObject eventData) {
        // Shared by all Mustang events: builds the full params, dispatches them, and forwards only
        // Mustang_ad_impression and Mustang_ad_click to ThirdPartyStatistics with the same params
        // object. A JSONException while building params drops the event without any log.
        try {
            final JSONObject data = buildEventParams(event, eventData);
            EventDispatcher
                    .getInstance(SceneAdSdk.getApplication())
                    .dispatch(event, data);
            // 展示与点击事件同时上报第三方统计
            if (event.equals("Mustang_ad_impression") || event.equals("Mustang_ad_click")) {
                ThirdPartyStatistics.getInstance().execUpload(SceneAdSdk.getApplication(), event, data);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Same as uploadEvent but without third-party forwarding. Used for the M_ session events,
     * Hummer_info_impression and everything routed through sendEvent.
     */
    public void recordEvent(String event, JSONObject eventData) {
        try {
            final JSONObject data = buildEventParams(event, eventData);
            EventDispatcher
                    .getInstance(SceneAdSdk.getApplication())
                    .dispatch(event, data);
        } catch (JSONException e) {
        }
    }
}
