package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatConstants;
import com.xm.ark.statistics.StatReporter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the page-level ad events (start, show, click, error) and reports them through
 * StatReporter.reportEvent, so they follow the same queueing rules as every other event.
 */
public final class AdEventReporter {

    /**
     * Volatile so that, with the double check below, no thread sees a partly built instance.
     */
    private static volatile AdEventReporter instance;

    private final Context appContext;

    private AdEventReporter(Context context) {
        // The application context is kept, so an Activity passed in is not held by the singleton.
        appContext = context.getApplicationContext();
    }

    public static AdEventReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (AdEventReporter.class) {
                if (instance == null) {
                    // Only the first caller's context is used. Later contexts are ignored.
                    instance = new AdEventReporter(context);
                }
            }
        }
        return instance;
    }

    public void reportAdStart(SceneAdRequest request, String activityId, String moduleId, int adType, @Nullable Map<String, Object> extraParams) {
        reportAdStartWithExtras(request, activityId, moduleId, adType, extraParams, null);
    }

    public void reportAdStartWithExtras(SceneAdRequest request, String activityId, String moduleId, int adType,
                                        @Nullable Map<String, Object> extraParams, @Nullable Map<String, Object> adParams) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            putRequest(params, request);
            // Empty ids are left out instead of being sent as empty values.
            if (!TextUtils.isEmpty(activityId)) {
                params.put(StatConstants.PageEventKeys.SA_PAGE, activityId);
            }
            if (!TextUtils.isEmpty(moduleId)) {
                params.put(StatConstants.PageEventKeys.CK_MODULE, moduleId);
            }
            // Extras are put after the standard keys, so a same-named extra overwrites them.
            // adParams in turn overwrite extraParams.
            putAll(params, extraParams);
            putAll(params, adParams);
            report(StatConstants.SaEventNames.AD_REQUEST, params);
        } catch (JSONException e) {
            // A JSON error drops the whole event after logging.
            LogUtils.loge(null, e);
        }
    }

    public void reportAdError(int adType, String adKey, String adPlatform, String adPosId, String errorInfo) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            params.put(StatConstants.PageEventKeys.AD_PLACEMENT, adKey);
            params.put(StatConstants.PageEventKeys.AD_SOURCE, adPlatform);
            if (!TextUtils.isEmpty(adPosId)) {
                // Here the source id is sent only when non-empty. Show and click always put it.
                params.put("ad_source_id", adPosId);
            }
            params.put(StatConstants.AdParamsKeys.AD_ERROR, errorInfo);
            report(StatConstants.SaEventNames.AD_LOAD_ERROR, params);
        } catch (JSONException e) {
            LogUtils.loge(null, e);
        }
    }

    public void reportAdShow(SceneAdRequest request, String adPlatform, String adPosId, int adType, @Nullable Map<String, Object> extraParams) {
        reportAdShowWithExtras(request, adPlatform, adPosId, adType, extraParams, null);
    }

    public void reportAdShowWithExtras(SceneAdRequest request, String adPlatform, String adPosId, int adType,
                                       @Nullable Map<String, Object> extraParams, @Nullable Map<String, Object> adParams) {
        reportAdEvent(StatConstants.SaEventNames.AD_SHOW, request, adPlatform, adPosId, adType, extraParams, adParams);
    }

    public void reportAdClick(SceneAdRequest request, String adPlatform, String adPosId, int adType,
                              @Nullable Map<String, Object> extraParams, @Nullable Map<String, Object> adParams) {
        reportAdEvent(StatConstants.SaEventNames.AD_CLICK, request, adPlatform, adPosId, adType, extraParams, adParams);
    }

    private void reportAdEvent(String eventName, SceneAdRequest request, String adPlatform, String adPosId, int adType,
                               @Nullable Map<String, Object> extraParams, @Nullable Map<String, Object> adParams) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            putRequest(params, request);
            params.put(StatConstants.PageEventKeys.AD_SOURCE, adPlatform);
            // On Android's JSONObject, put with a null value removes the key, so a null id is left
            // out.
            params.put("ad_source_id", adPosId);
            putAll(params, extraParams);
            putAll(params, adParams);
            report(eventName, params);
        } catch (JSONException e) {
            LogUtils.loge(null, e);
        }
    }

    /**
     * Takes a string ad type and a content id, and sends no request fields.
     */
    public void reportAdClick(String adType, String adPosId, String adPlatform, int contentId, @Nullable Map<String, Object> extraParams) {
        try {
            JSONObject params = new JSONObject();
            params.put(StatConstants.PageEventKeys.AD_TYPE, adType);
            params.put("ad_source_id", adPosId);
            params.put(StatConstants.PageEventKeys.AD_SOURCE, adPlatform);
            params.put(StatConstants.AdParamsKeys.CONTENT_ID, contentId);
            putAll(params, extraParams);
            report(StatConstants.SaEventNames.AD_CLICK, params);
        } catch (JSONException e) {
            LogUtils.loge(null, e);
        }
    }

    private void putRequest(JSONObject params, SceneAdRequest request) throws JSONException {
        // With no request, the placement, entrance and source keys are all omitted.
        if (request == null) {
            return;
        }
        params.put(StatConstants.PageEventKeys.AD_PLACEMENT, request.getAdProductId());
        params.put("activity_entrance", request.getModuleId());
        params.put("source_activity", request.getActivityId());
    }

    private void putAll(JSONObject params, @Nullable Map<String, Object> extra) throws JSONException {
        if (extra == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : extra.entrySet()) {
            // A value JSONObject cannot hold, such as NaN, throws here and drops the event.
            params.put(entry.getKey(), entry.getValue());
        }
    }

    private void report(String eventName, JSONObject params) {
        StatReporter.getInstance(appContext).reportEvent(eventName, params);
    }
}
