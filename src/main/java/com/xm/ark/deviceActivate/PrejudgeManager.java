package com.xm.ark.deviceActivate;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.controller.DeviceActivateNetController;
import com.xm.ark.deviceActivate.controller.DevicePrejudgeNetController;
import com.xm.ark.deviceActivate.operation.StopServiceManager;
import com.xm.ark.sensorsdata.SensorsDataClient;

import java.util.ArrayList;
import java.util.List;


import unnamed.PrefsStore;

/**
 * Drives the attribution requests: the prejudge (predictAttributionNew), which tells nature from
 * non-nature users before the privacy agreement, and the device activation (appStartNew), whose
 * result also carries the stop-service and logout state. The channel and nature results are kept
 * in "scenesdkother" so the next launch knows them before any request.
 */
public class PrejudgeManager {

    private static final String LOG_TAG = "xmscenesdk_USER";
    private static final String KEY_ACTIVITY_CHANNEL = "key_prejudge_activity_channel";
    private static final String KEY_IS_NATURE = "key_prejudge_is_nature";
    private static final String KEY_ACTIVATED_STATES = "key_device_activated_states";

    /**
     * volatile lets the double-checked lock hand out the instance only after it is fully built.
     */
    private static volatile PrejudgeManager instance;

    private PrefsStore preferences;
    private String activityChannel;
    private boolean nature = true;

    private boolean initialized;
    private boolean prejudgeRequested;
    private boolean prejudgeRunning;
    private final List<PrejudgeCallback> prejudgeCallbacks = new ArrayList<>();

    private DeviceActivateBean deviceActivateBean;
    private boolean activateRunning;
    private final List<PrejudgeCallback> activateCallbacks = new ArrayList<>();
    /**
     * The behaviour type that triggers the activation; 0 activates at start.
     */
    private int activateState = 0;
    private final List<ActivateCallback> stateCallbacks = new ArrayList<>();
    private final List<Integer> stateCallbackStates = new ArrayList<>();
    /**
     * Set once the OAID step reported success (3) or failure (4); the activation at start waits
     * for it when the host asks for the OAID.
     */
    private boolean oaidReported;
    private boolean activateWaitingOaid;

    public static PrejudgeManager getInstance() {
        if (instance == null) {
            synchronized (PrejudgeManager.class) {
                if (instance == null) {
                    instance = new PrejudgeManager();
                }
            }
        }
        return instance;
    }

    private PrejudgeManager() {
    }

    /**
     * The first call also loads the kept channel and nature into the fields. Getters call this
     * before reading them.
     */
    private PrefsStore getPreferences() {
        if (preferences == null) {
            preferences = new PrefsStore(SceneAdSdk.getApplication(), "scenesdkother");
            activityChannel = preferences.getString(KEY_ACTIVITY_CHANNEL);
            // When nothing is kept yet, the device counts as nature.
            nature = preferences.getBoolean(KEY_IS_NATURE, true);
        }
        return preferences;
    }

    private Context getContext() {
        return SceneAdSdk.getApplication();
    }

    /**
     * Once per process: loads the kept results, works out the privacy restriction and, on an
     * unrestricted device, starts the activation.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        getPreferences();
        PrivacyAgreementManager privacyManager = PrivacyAgreementManager.getInstance();
        privacyManager.updateEnabledState();
        SensorsDataClient.getInstance().setEnabled(privacyManager.isEnabled());
        // Activation at start needs three things: the privacy restriction is off, the configured
        // state is 0, and state 0 is not yet recorded as activated.
        if (!privacyManager.isEnabled() && activateState == 0 && !isActivated(activateState)) {
            activateAtStart();
        }
    }

    private void activateAtStart() {
        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        if (params != null && params.isNeedInitOaid() && !oaidReported) {
            // the activation header carries the OAID, so it waits for report(3) or report(4)
            activateWaitingOaid = true;
            LogUtils.logi(LOG_TAG, "激活等待oaid结果");
            return;
        }
        requestActivate(null, false);
    }

    /**
     * Coming to the foreground retries an activation that has not succeeded yet.
     */
    public void onForeground() {
        // deviceActivateBean is only set on success, so a success in this process stops any
        // further retry.
        if (!initialized || activateRunning || deviceActivateBean != null) {
            return;
        }
        if (PrivacyAgreementManager.getInstance().isEnabled()) {
            return;
        }
        // A start activation that is waiting for the OAID is left to report(3) or report(4).
        if (activateState == 0 && !isActivated(activateState) && !activateWaitingOaid) {
            requestActivate(null, false);
        }
    }

    /**
     * Sends a behaviour to the attribution service; 3 (OAID obtained) and 4 (OAID failed) also
     * release an activation waiting for the OAID.
     */
    public void report(int userBehavior) {
        // The wait is released whatever the privacy state is. Only the behaviour itself is held
        // back by the restriction.
        if (userBehavior == 3 || userBehavior == 4) {
            oaidReported = true;
            if (activateWaitingOaid) {
                // The flag is cleared first, so only the first of 3 and 4 starts the activation.
                activateWaitingOaid = false;
                requestActivate(null, false);
            }
        }
        if (!PrivacyAgreementManager.getInstance().isEnabled()) {
            new DevicePrejudgeNetController(getContext()).callbackUserBehavior(userBehavior);
        }
    }

    /**
     * 预判是否自然量。A running request collects the callbacks; with activateAfter the device
     * activation follows the prejudge.
     */
    public void requestPrejudge(PrejudgeCallback callback, boolean activateAfter) {
        getPreferences();
        // The callback is added before the running check. A call made during a request joins it
        // and gets the same result. A null callback only starts or joins the request.
        synchronized (prejudgeCallbacks) {
            if (callback != null) {
                prejudgeCallbacks.add(callback);
            }
            if (prejudgeRunning) {
                return;
            }
            prejudgeRunning = true;
        }
        // This stays true even if the request fails. Only reset() clears it.
        prejudgeRequested = true;
        LogUtils.logi(LOG_TAG, "请求预判");
        new DevicePrejudgeNetController(getContext()).predictAttribution(response -> {
            PrejudgeNatureBean bean = null;
            try {
                bean = JSON.parseObject(response.toString(), PrejudgeNatureBean.class);
            } catch (Exception e) {
                LogUtils.loge(LOG_TAG, e);
            }
            if (bean == null) {
                bean = failedBean();
            } else {
                // A code of 0, which is also what a response without a code parses to, counts as
                // success.
                if (bean.code == 0) {
                    bean.code = PrejudgeNatureBean.ResultCode.SUCCESS;
                }
                // Only a parsed response overwrites the kept result. A failure leaves the earlier
                // one in place.
                saveAttribution(bean.activityChannel, bean.isNature());
                if (bean.packageNameList != null) {
                    AttributionPackageStore.getInstance().setPackageNames(bean.packageNameList);
                }
            }
            LogUtils.logi(LOG_TAG, "预判结果 activityChannel=" + bean.activityChannel + " isNature=" + bean.isNature());
            finishPrejudge(bean);
            // The activation follows on success and on failure alike, after the prejudge callbacks
            // have run.
            if (activateAfter) {
                requestActivate(null, false);
            }
        }, error -> {
            LogUtils.logi(LOG_TAG, "预判失败 " + error.getMessage());
            finishPrejudge(failedBean());
            if (activateAfter) {
                requestActivate(null, false);
            }
        });
    }

    /**
     * The code is FAILURE, but the last kept channel and nature are still filled in for callers.
     */
    private PrejudgeNatureBean failedBean() {
        PrejudgeNatureBean bean = new PrejudgeNatureBean();
        bean.code = PrejudgeNatureBean.ResultCode.FAILURE;
        bean.activityChannel = activityChannel;
        bean.isLogicNature = nature;
        return bean;
    }

    private void finishPrejudge(PrejudgeNatureBean bean) {
        List<PrejudgeCallback> callbacks;
        // The list is copied and cleared under the lock, and the callbacks run outside it. A
        // callback may therefore request again without blocking, and that starts a new request.
        synchronized (prejudgeCallbacks) {
            prejudgeRunning = false;
            callbacks = new ArrayList<>(prejudgeCallbacks);
            prejudgeCallbacks.clear();
        }
        for (PrejudgeCallback callback : callbacks) {
            callback.onResult(bean);
        }
    }

    /**
     * 设备激活。Without force an activation that already succeeded answers from its result.
     */
    public void requestActivate(PrejudgeCallback callback, boolean force) {
        getPreferences();
        // Without force, a success in this process is not sent again and the callback is answered
        // at once. With force during a running request, the call only joins that request.
        if (!force && deviceActivateBean != null) {
            if (callback != null) {
                callback.onResult(toPrejudgeBean(deviceActivateBean));
            }
            return;
        }
        synchronized (activateCallbacks) {
            if (callback != null) {
                activateCallbacks.add(callback);
            }
            if (activateRunning) {
                return;
            }
            activateRunning = true;
        }
        LogUtils.logi(LOG_TAG, "请求激活");
        new DeviceActivateNetController(getContext()).appStart(response -> {
            DeviceActivateBean bean = null;
            try {
                bean = JSON.parseObject(response.toString(), DeviceActivateBean.class);
            } catch (Exception e) {
                LogUtils.loge(LOG_TAG, e);
            }
            onActivateResult(bean);
        }, error -> {
            LogUtils.logi(LOG_TAG, "激活失败 " + error.getMessage());
            onActivateResult(null);
        });
    }

    private void onActivateResult(DeviceActivateBean bean) {
        // Only code 200 counts as success. StopServiceManager still receives a non-200 bean, or
        // null.
        boolean success = bean != null && bean.code == 200;
        if (success) {
            deviceActivateBean = bean;
            saveAttribution(bean.activityChannel, bean.isNatureChannel);
            // This records the state configured when the response arrives, which may differ from
            // the state that triggered the request.
            markActivated(activateState);
        }
        StopServiceManager.getInstance().onDeviceActivateResult(bean);
        List<PrejudgeCallback> callbacks;
        synchronized (activateCallbacks) {
            activateRunning = false;
            callbacks = new ArrayList<>(activateCallbacks);
            activateCallbacks.clear();
        }
        // On success, callers get the activation's code (200) and its isNatureChannel, not a
        // prejudge result.
        PrejudgeNatureBean result = success ? toPrejudgeBean(bean) : failedBean();
        for (PrejudgeCallback callback : callbacks) {
            callback.onResult(result);
        }
        // State callbacks are removed on failure too, so each one is told exactly once.
        notifyStateCallbacks(activateState, success ? bean : null);
    }

    private PrejudgeNatureBean toPrejudgeBean(DeviceActivateBean bean) {
        PrejudgeNatureBean result = new PrejudgeNatureBean();
        result.code = bean.code;
        result.isNatureChannel = bean.isNatureChannel;
        result.activityChannel = bean.activityChannel;
        return result;
    }

    /**
     * Nature is always stored. An empty channel keeps the earlier channel.
     */
    private void saveAttribution(String channel, boolean isNature) {
        nature = isNature;
        getPreferences().putBoolean(KEY_IS_NATURE, isNature);
        if (!TextUtils.isEmpty(channel)) {
            activityChannel = channel;
            getPreferences().putString(KEY_ACTIVITY_CHANNEL, channel);
            SceneAdSdk.setActivityChannel(channel);
        }
    }

    /**
     * Reports a behaviour; when it is the configured activation state the device activation is
     * sent too.
     */
    public void activate(int type, String extra) {
        // The behaviour is sent even when the privacy restriction is on, unlike report.
        new DevicePrejudgeNetController(getContext()).callbackCommonBehavior(type, extra);
        // force makes a behaviour-triggered activation go out even while a result from another
        // state is held.
        if (type == activateState && !isActivated(type) && !PrivacyAgreementManager.getInstance().isEnabled()) {
            requestActivate(null, true);
        }
    }

    public void setActivateState(int activateState) {
        this.activateState = activateState;
    }

    /**
     * The callback gets the activation result of the given state.
     */
    public void setActivateCallback(int activateState, ActivateCallback callback) {
        // Registering also changes which state triggers activation, and the last registration
        // wins.
        this.activateState = activateState;
        synchronized (stateCallbacks) {
            stateCallbacks.add(callback);
            stateCallbackStates.add(activateState);
        }
        // Only an activation that succeeded in this process answers at once. A state recorded in
        // an earlier launch waits for a new success.
        if (deviceActivateBean != null && isActivated(activateState)) {
            notifyStateCallbacks(activateState, deviceActivateBean);
        }
    }

    private void notifyStateCallbacks(int state, DeviceActivateBean bean) {
        List<ActivateCallback> callbacks = new ArrayList<>();
        synchronized (stateCallbacks) {
            // Walking backwards keeps the unvisited indices valid while removing. add(0, ...)
            // restores registration order. The Integer is unboxed, so values are compared, not
            // references.
            for (int i = stateCallbacks.size() - 1; i >= 0; i--) {
                if (stateCallbackStates.get(i) == state) {
                    callbacks.add(0, stateCallbacks.remove(i));
                    stateCallbackStates.remove(i);
                }
            }
        }
        for (ActivateCallback callback : callbacks) {
            callback.onActivateResult(bean);
        }
    }

    private boolean isActivated(int state) {
        // Activated states are kept as a comma list such as "0,5". Exact item matching stops state
        // 1 from matching "10".
        String states = getPreferences().getString(KEY_ACTIVATED_STATES);
        if (TextUtils.isEmpty(states)) {
            return false;
        }
        for (String item : states.split(",")) {
            if (item.equals(String.valueOf(state))) {
                return true;
            }
        }
        return false;
    }

    private void markActivated(int state) {
        // A state is never listed twice. For example, "0" with state 5 becomes "0,5".
        if (isActivated(state)) {
            return;
        }
        String states = getPreferences().getString(KEY_ACTIVATED_STATES);
        getPreferences().putString(KEY_ACTIVATED_STATES, TextUtils.isEmpty(states) ? String.valueOf(state) : states + "," + state);
    }

    /**
     * Forgets that the given state was activated, so its behaviour activates again.
     */
    public void resetActivate(int state) {
        String states = getPreferences().getString(KEY_ACTIVATED_STATES);
        if (TextUtils.isEmpty(states)) {
            return;
        }
        // For example, "0,5,7" without 5 becomes "0,7". Removing the only state leaves "", which
        // counts as nothing activated.
        StringBuilder kept = new StringBuilder();
        for (String item : states.split(",")) {
            if (!item.equals(String.valueOf(state))) {
                if (kept.length() > 0) {
                    kept.append(",");
                }
                kept.append(item);
            }
        }
        getPreferences().putString(KEY_ACTIVATED_STATES, kept.toString());
    }

    /**
     * Drops every kept result, in memory and on disk.
     */
    public void reset() {
        // Running flags and waiting callbacks are left as they are. With deviceActivateBean
        // cleared, requestActivate sends again.
        getPreferences().putString(KEY_ACTIVATED_STATES, "");
        getPreferences().putString(KEY_ACTIVITY_CHANNEL, "");
        getPreferences().putBoolean(KEY_IS_NATURE, true);
        activityChannel = null;
        nature = true;
        deviceActivateBean = null;
        prejudgeRequested = false;
    }

    public String getActivityChannel() {
        getPreferences();
        return activityChannel;
    }

    public boolean isNature() {
        getPreferences();
        return nature;
    }

    public boolean isPrejudgeRequested() {
        return prejudgeRequested;
    }

    /**
     * True once an activation result said neither stop notice nor logout.
     */
    public boolean isNormalOperation() {
        DeviceActivateBean bean = deviceActivateBean;
        // This is false before any success in this process, and again after reset.
        return bean != null && bean.code == 200 && !bean.isShowNotice && !bean.isCancelAccount;
    }

    public DeviceActivateBean getDeviceActivateBean() {
        return deviceActivateBean;
    }
}
