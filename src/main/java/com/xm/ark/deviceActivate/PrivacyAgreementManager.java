/*
 * Records whether the user accepted the privacy agreement and decides, per activity, whether to
 * show the agreement dialog or confirm straight away. The accepted flag and the last agreement
 * version live in the "scenesdkother" preference store and are loaded once when the singleton is
 * built. checkAgreement is the main entry: it defers to StopServiceManager while its stop screen
 * is shown, confirms at once when already agreed, and otherwise combines PrejudgeManager's
 * activity channel and nature result with isPrivacyModeAllowed, requesting a prejudge first when
 * no channel is known. Accepting in the dialog persists the flag and calls setEnabled(false,
 * true); confirming the reject dialog clears the stored flag and version and ends the process.
 */
package com.xm.ark.deviceActivate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.logout.LogoutHintActivity;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.IdUtils;
import com.xm.ark.deviceActivate.operation.AttributionCallback;
import com.xm.ark.deviceActivate.operation.StopServiceManager;
import com.xm.ark.privacyAgreement.BackPrivacyAgreementAuthorizeDialog;
import com.xm.ark.privacyAgreement.PrivacyAgreementDialog;
import com.xm.ark.privacyAgreement.PrivacyAgreementVChangeDialog;
import com.xm.ark.privacyAgreement.PrivacyStateListener;
import com.xm.ark.sensorsdata.SensorsDataClient;
import com.xm.ark.standard.StandardReporter;
import com.xm.ark.statistics.StatReporter;

import org.json.JSONObject;

import unnamed.AgreementConfigClient;
import unnamed.AsyncRunner;
import unnamed.PrefsStore;

public class PrivacyAgreementManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PrivacyAgreementManager instance;
    /**
     * Cached copy of the stored virtual id; getVirtualId rereads the store on every call, so this
     * field is never the source of truth.
     */
    private String deviceVirtualId;
    /**
     * True while the main process has no agreement on record; updateEnabledState computes it and
     * setEnabled acts on a true to false change.
     */
    private boolean enabled = false;
    private boolean agreed;
    private String agreementVersion;
    /**
     * Supplies the activity channel and nature result that every show or skip decision here
     * depends on.
     */
    private PrejudgeManager prejudgeManager;
    private PrefsStore preferences;

    public static PrivacyAgreementManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyAgreementManager.class) {
                if (instance == null) {
                    instance = new PrivacyAgreementManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private; reached once through getInstance, and reads SceneAdSdk's application, so the SDK
     * must already hold it.
     */
    private PrivacyAgreementManager() {
        prejudgeManager = PrejudgeManager.getInstance();
        Context context = SceneAdSdk.getApplication();
        preferences = new PrefsStore(context, "scenesdkother");
        agreed = preferences.getBoolean("key_has_agree_privacy", false);
        agreementVersion = preferences.getString("key_privacy_agreement_version_v2");
    }

    /**
     * The version is stored in memory and in preferences whether or not "notice" is set, so the
     * next fetch sends it; a missing "version" key stores the empty string from optString.
     */
    private void onVersionFetched(Activity activity, org.json.JSONObject data) {
        boolean needUpdate = data.optBoolean("notice", false);
        String newVersion = data.optString("version");
        String updateContent = data.optString("message");

        agreementVersion = newVersion;
        if (needUpdate) {
            PrivacyAgreementVChangeDialog.show(activity, updateContent);
        }
        preferences.putString("key_privacy_agreement_version_v2", newVersion);
    }

    /**
     * Clears only the persisted agreement and version; the in-memory flag is left as is because
     * the process is about to exit.
     */
    private void exitApp(Activity activity) {
        preferences.putBoolean("key_has_agree_privacy", false);
        preferences.putString("key_privacy_agreement_version_v2", null);

        LogoutHintActivity.logoutOperating(activity);
        StopServiceManager.getInstance().setStopActivityShown(false);
        StopServiceManager.getInstance().resolvePending(false);
        ActivityUtils.finishAllActivities();

        // System.exit is posted 100 ms later through AsyncRunner, after finishing all activities
        // has been requested.
        AsyncRunner.postDelayed(() -> System.exit(0), 100L);
    }

    /**
     * Memory and storage are set together so hasAgreed and a later cold start agree.
     */
    private void markAgreed() {
        agreed = true;
        preferences.putBoolean("key_has_agree_privacy", true);
    }

    /**
     * A paused service hands the activity and listener to StopServiceManager instead of showing
     * the dialog. States reported to the listener: 0 when shown, 1 when accepted, 2 when refused.
     * onError shows the dialog as if the service were not paused.
     */
    private void showAgreementDialog(Activity activity, PrivacyStateListener listener) {
        StopServiceManager.getInstance().checkOperationStatus(new AttributionCallback() {
            @Override
            public void onResult(boolean isPaused) {
                if (isPaused) {
                    StopServiceManager.getInstance().bindAgreementActivity(activity, listener);
                } else {
                    PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(activity);
                    // State 0 is reported before the dialog is shown.
                    listener.onStateChanged(0);
                    dialog.show(new Runnable() {
                        @Override
                        public void run() {
                            // Order matters: persist first, then drop enabled and start the
                            // prejudge, then report state 1, and only then hand control back
                            // through onConfirm.
                            markAgreed();
                            setEnabled(false, true);
                            listener.onStateChanged(1);
                            listener.onConfirm();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Refusing reports state 2 only; nothing is saved and onConfirm is not
                            // called, so the caller decides what follows.
                            listener.onStateChanged(2);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // A failed status check is handled exactly like "not paused", so the dialog still
                // appears.
                onResult(false);
            }
        });
    }

    public void showRejectDialog(Activity activity) {
        // The first action is a no-op that leaves the user in the app; the second notifies the
        // host's privacy policy listener, when one is configured, and then exits.
        BackPrivacyAgreementAuthorizeDialog.show(
                activity,
                () -> {},
                new Runnable() {
                    @Override
                    public void run() {
                        SceneAdParams params = SceneAdSdk.getSceneAdParams();
                        if (params != null && params.getPrivacyPolicyListener() != null) {
                            params.getPrivacyPolicyListener().onQuit();
                        }
                        exitApp(activity);
                    }
                }
        );
    }

    /**
     * Example: in the main process with no agreement, privacy mode allowed and channel "abc",
     * enabled becomes isNature(); with an empty channel it stays true; any other process always
     * gets false.
     */
    public void updateEnabledState() {
        Context context = SceneAdSdk.getApplication();
        String processName = DeviceUtils.getProcessName(context);
        if (TextUtils.equals(processName, context.getPackageName())) {
            enabled = true;
            if (agreed) {
                enabled = false;
            } else if (isPrivacyModeAllowed() && !TextUtils.isEmpty(prejudgeManager.getActivityChannel())) {
                enabled = prejudgeManager.isNature();
            }
        } else {
            enabled = false;
        }
    }

    public void fetchAgreementVersion(Activity activity) {
        // Reported before the request; a failed fetch is ignored, so the stored version and
        // in-memory field keep their previous values.
        StandardReporter.report(1);
        AgreementConfigClient.getInstance().fetchVersion(
                agreementVersion,
                data -> onVersionFetched(activity, data),
                error -> {}
        );
    }

    /**
     * Agreed users never see it; with privacy mode allowed the bean's nature result decides;
     * otherwise it is always shown.
     */
    public boolean shouldShowAgreement(PrejudgeNatureBean prejudgeBean) {
        if (agreed) {
            return false;
        }
        if (isPrivacyModeAllowed()) {
            return prejudgeBean.isNature();
        }
        return true;
    }

    public int getDialogStyle() {
        // Falls back to style 0 when the host supplied no params.
        if (SceneAdSdk.getSceneAdParams() != null) {
            return SceneAdSdk.getSceneAdParams().getPrivacyDialogStyle();
        }
        return 0;
    }

    public String getVirtualId() {
        // Generated and stored only when the stored value is empty, so later calls return the same
        // id.
        deviceVirtualId = preferences.getString("key_device_virtual_id");
        if (TextUtils.isEmpty(deviceVirtualId)) {
            deviceVirtualId = IdUtils.generateId();
            preferences.putString("key_device_virtual_id", deviceVirtualId);
        }
        return deviceVirtualId;
    }

    public boolean hasAgreed() {
        return agreed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: channel "c1" with the configured list ["c1"] returns false whatever the mode; with
     * no match, any non-zero privacy mode also returns false; with no params at all the result is
     * true.
     */
    public boolean isPrivacyModeAllowed() {
        boolean allowed = true;
        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        if (params != null) {
            if (params.getPrivacyActivityChannel() != null
                    && !TextUtils.isEmpty(prejudgeManager.getActivityChannel())) {
                for (String channel : params.getPrivacyActivityChannel()) {
                    if (prejudgeManager.getActivityChannel().equals(channel)) {
                        return false;
                    }
                }
            }
            if (params.getPrivacyMode() != 0) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Check order matters: a shown stop screen wins even over an existing agreement.
     */
    public void checkAgreement(Activity activity, PrivacyStateListener listener) {
        if (StopServiceManager.getInstance().getStopActivityShown()) {
            StopServiceManager.getInstance().bindAgreementActivity(activity, listener);
        } else if (agreed) {
            listener.onConfirm();
        } else if (!TextUtils.isEmpty(prejudgeManager.getActivityChannel())) {
            if (isPrivacyModeAllowed()) {
                if (!prejudgeManager.isNature()) {
                    markAgreed();
                    listener.onConfirm();
                } else {
                    showAgreementDialog(activity, listener);
                }
            } else {
                showAgreementDialog(activity, listener);
            }
        } else {
            // No channel yet, so the same rule runs inside the prejudge callback using the
            // returned bean.
            prejudgeManager.requestPrejudge(new PrejudgeCallback() {
                @Override
                public void onResult(PrejudgeNatureBean prejudgeBean) {
                    if (isPrivacyModeAllowed()) {
                        if (prejudgeBean.isNature()) {
                            showAgreementDialog(activity, listener);
                        } else {
                            markAgreed();
                            listener.onConfirm();
                        }
                    } else {
                        showAgreementDialog(activity, listener);
                    }
                }
            }, false);
        }
    }

    /**
     * Only a true to false change has effects: analytics collection is turned off, pending stat
     * events are flushed, and when the second argument is set and no prejudge was requested yet,
     * one is requested with its result ignored. Setting true just stores the value.
     */
    public void setEnabled(boolean newState, boolean enable) {
        boolean wasEnabled = enabled;
        enabled = newState;
        if (wasEnabled && !enabled) {
            SensorsDataClient.getInstance().setEnabled(enabled);
            StatReporter.getInstance(SceneAdSdk.getApplication()).flushPendingEvents(enabled);
            if (enable && !PrejudgeManager.getInstance().isPrejudgeRequested()) {
                PrejudgeManager.getInstance().requestPrejudge(new PrejudgeCallback() {
                    @Override
                    public void onResult(PrejudgeNatureBean prejudgeBean) {
                        // Callback for prejudgement result
                    }
                }, true);
            }
        }
    }
}
