package com.xm.ark.adcore.config;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.ServiceNames;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.services.ISdkConfigService;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

import unnamed.ArkBaseService;
import unnamed.PrefsStore;

/**
 * SDK 远端配置: the user's city and the ad show / click times the server allows. What the server
 * answers is kept in memory and in a prefs file, so the last known values are there before (and
 * without) a new request.
 * <p>
 * The config service answers {city, adShowTimes, adClickTimes}.
 */
@Keep
public class SdkConfigService extends ArkBaseService implements ISdkConfigService {

    private static final String TAG = "xmscenesdk_SDK_CONFIG";

    private static final String SP_NAME = "scenesdk_sdk_config";
    private static final String KEY_CITY = "key_city";
    private static final String KEY_AD_SHOW_TIMES = "key_ad_show_times";
    private static final String KEY_AD_CLICK_TIMES = "key_ad_click_times";
    private static final String KEY_CONFIG_TIME = "key_config_time";

    private static final String PATH_SDK_CONFIG = "/api/sdk/config";

    private ConfigNetController netController;
    private PrefsStore prefsStore;

    /**
     * netController is created only here. requestConfig, requestConfigIfNone, getCity and
     * hasConfig need init to have run.
     */
    @Override
    public void init(Application context) {
        super.init(context);
        netController = new ConfigNetController(context);
        prefsStore = new PrefsStore(context, SP_NAME);
    }

    @Override
    public String getCity() {
        return prefsStore.getString(KEY_CITY);
    }

    /**
     * On a failed request the callback gets the counts kept from the last answer.
     */
    @Override
    public void requestConfig(Context context, ConfigCallback cb) {
        // On success the response is saved first, so the callback reads the new counts from prefs.
        netController.requestConfig(response -> {
            saveConfig(response);
            if (cb != null) {
                cb.onResult(getAdShowTimes(context), getAdClickTimes(context));
            }
        }, error -> {
            LogUtils.loge(TAG, "请求SDK配置失败 : " + error.getMessage());
            if (cb != null) {
                cb.onResult(getAdShowTimes(context), getAdClickTimes(context));
            }
        });
    }

    /**
     * Answers true at once when a config is kept; else requests it and answers true once it has
     * come, or the failure's message.
     */
    @Override
    public void requestConfigIfNone(Context context, ResultCallback<Boolean> cb) {
        // Only the presence of a save time is checked, not its age. Once a config is saved, this
        // method never requests again.
        if (hasConfig()) {
            if (cb != null) {
                cb.onSuccess(true);
            }
            return;
        }
        netController.requestConfig(response -> {
            saveConfig(response);
            if (cb != null) {
                cb.onSuccess(true);
            }
        }, error -> {
            LogUtils.loge(TAG, "请求SDK配置失败 : " + error.getMessage());
            if (cb != null) {
                cb.onFail(error.getMessage());
            }
        });
    }

    @Override
    public int getAdShowTimes(Context context) {
        // The value is stored as a long and narrowed to int here.
        return (int) store(context).getLong(KEY_AD_SHOW_TIMES);
    }

    @Override
    public int getAdClickTimes(Context context) {
        return (int) store(context).getLong(KEY_AD_CLICK_TIMES);
    }

    private boolean hasConfig() {
        return prefsStore.getLong(KEY_CONFIG_TIME) > 0;
    }

    private void saveConfig(JSONObject response) {
        // Missing fields are written as "" or 0 (optString / optInt defaults) and overwrite the
        // earlier values.
        prefsStore.putString(KEY_CITY, response.optString("city"));
        prefsStore.putLong(KEY_AD_SHOW_TIMES, response.optInt("adShowTimes"));
        prefsStore.putLong(KEY_AD_CLICK_TIMES, response.optInt("adClickTimes"));
        // The save time is written last. Its being greater than 0 is what hasConfig treats as a
        // kept config.
        prefsStore.putLong(KEY_CONFIG_TIME, System.currentTimeMillis());
    }

    /**
     * The kept values, through the caller's context when the service is not yet initialised.
     */
    private PrefsStore store(Context context) {
        // The store is created lazily, so the counts can be read before init. getCity and
        // hasConfig use the field directly and have no such fallback.
        if (prefsStore == null) {
            prefsStore = new PrefsStore(context, SP_NAME);
        }
        return prefsStore;
    }

    private static final class ConfigNetController extends BaseNetService {

        ConfigNetController(Context context) {
            super(context);
        }

        @Override
        protected String getFunName() {
            return ServiceNames.CONFIG_SERVICE;
        }

        void requestConfig(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // The request body is an empty JSON object. The server needs no input.
            requestBuilder()
                    .url(getUrl(PATH_SDK_CONFIG))
                    .data(new JSONObject())
                    .method(1)
                    .success(listener)
                    .fail(errorListener)
                    .build()
                    .request();
        }
    }
}
