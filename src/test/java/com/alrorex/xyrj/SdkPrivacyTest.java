package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;
import com.xm.ark.privacyAgreement.BackPrivacyAgreementAuthorizeDialog;
import com.xm.ark.privacyAgreement.PrivacyAgreementAgainDialog;
import com.xm.ark.privacyAgreement.PrivacyAgreementDialog;
import com.xm.ark.privacyAgreement.PrivacyAgreementVChangeDialog;
import com.xm.ark.privacyAgreement.PrivacyStateListener;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

/** The privacy agreement and its dialogs, after the app's start. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkPrivacyTest extends BackEndTest {

    private static final String VERSION = "/api/sdk/privacyAgreement/version";

    /**
     * The app's start. Robolectric makes a new Application for each test while the SDK starts once
     * per process, so blankj's activity list (which the exit buttons finish) is bound to this one.
     */
    static AppCompatActivity launch() {
        // Binds blankj's utils to this test's Application, so the exit buttons finish this test's
        // activity.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        return AppTest.launch();
    }

    /** What the SDK told the app: the states, then "confirm" once agreed. */
    static class Recorder implements PrivacyStateListener {
        /**
         * "0" means shown, "1" agreed and "2" refused, as the tests' sequences show.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onConfirm() {
            events.add("confirm");
        }

        @Override
        public void onStateChanged(int state) {
            events.add(String.valueOf(state));
        }
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Earlier dialogs stay in ShadowDialog's list, so this waits until the latest is of this
        // type and showing.
        AppTest.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs first: refusing in both the dialog and the second-chance dialog closes the app. */
    @Test
    public void a_refusingTwiceLeavesTheAppUnagreed() {
        AppCompatActivity main = launch();
        Recorder listener = new Recorder();
        SceneAdSdk.showPrivacyDialog(main, listener);
        PrivacyAgreementDialog dialog = shown(PrivacyAgreementDialog.class);
        // The prejudge request has gone out by the time the dialog shows.
        assertFalse(backEnd.to("/api/sdk/predictAttributionNew").isEmpty());
        assertEquals("隐私保护提示", text(dialog, R.id.tv_title));
        assertEquals(List.of("0"), listener.events);

        dialog.findViewById(R.id.disagree).performClick();
        PrivacyAgreementAgainDialog again = shown(PrivacyAgreementAgainDialog.class);
        assertEquals("不同意，退出App", text(again, R.id.disagree));
        again.findViewById(R.id.disagree).performClick();
        assertEquals(List.of("0", "2"), listener.events);
        // Refusing twice finishes the activity, and the agreement stays unset.
        assertTrue(main.isFinishing());
        assertFalse(PrivacyAgreementManager.getInstance().hasAgreed());
    }

    @Test
    public void b_agreeingOnSecondThoughtsConfirmsOnce() {
        // Methods run in name order, so this agreement stays in place for c_, and a_ runs before
        // it.
        AppCompatActivity main = launch();
        Recorder listener = new Recorder();
        SceneAdSdk.showPrivacyDialog(main, listener);
        PrivacyAgreementDialog dialog = shown(PrivacyAgreementDialog.class);
        dialog.findViewById(R.id.disagree).performClick();
        PrivacyAgreementAgainDialog again = shown(PrivacyAgreementAgainDialog.class);
        again.findViewById(R.id.agree).performClick();
        AppTest.idleUntil(() -> listener.events.contains("confirm"));
        // The order matters: the state reaches the listener before the confirm.
        assertEquals(List.of("0", "1", "confirm"), listener.events);
        assertFalse(dialog.isShowing() || again.isShowing());
        assertTrue(PrivacyAgreementManager.getInstance().hasAgreed());

        // once agreed the app is confirmed at once, with no dialog
        Recorder later = new Recorder();
        SceneAdSdk.showPrivacyDialog(main, later);
        // This is checked without idling: once agreed, the confirm is synchronous.
        assertEquals(List.of("confirm"), later.events);
        // No new dialog appeared, so the latest is still the second-chance one.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void c_versionChangeAndBackAuthorizeDialogs() throws Exception {
        AppCompatActivity main = launch();
        // An answer with notice true brings up the version-change dialog. The message is shown
        // with its markup removed.
        backEnd.answers.put(VERSION,
                "{\"data\":{\"notice\":true,\"version\":\"v7\",\"message\":\"<b>新增第三方SDK说明</b>\"}}");
        SceneAdSdk.stopDeviceCheck(main);
        PrivacyAgreementVChangeDialog change = shown(PrivacyAgreementVChangeDialog.class);
        assertEquals("隐私政策更新", text(change, R.id.tv_title));
        assertEquals("新增第三方SDK说明", text(change, R.id.tv_detail));
        change.findViewById(R.id.iv_close).performClick();
        AppTest.idleUntil(() -> !change.isShowing());

        // the next check sends the version now kept; without notice no dialog comes
        backEnd.answers.put(VERSION, "{\"data\":{\"notice\":false,\"version\":\"v7\"}}");
        // The count is taken before the check, so get(before) is this check's request.
        int before = backEnd.to(VERSION).size();
        SceneAdSdk.stopDeviceCheck(main);
        AppTest.idleUntil(() -> backEnd.to(VERSION).size() > before);
        JSONObject sent = new JSONObject(backEnd.to(VERSION).get(before).text());
        assertEquals("v7", sent.getJSONObject("data").getString("version"));
        // Allows time for a dialog to appear. The latest being unchanged shows that none did.
        AppTest.idleFor(1500);
        assertSame(change, ShadowDialog.getLatestDialog());

        // back-authorize: agreeing goes through the second-chance dialog, which closes both
        SceneAdSdk.startDeviceCheck(main);
        BackPrivacyAgreementAuthorizeDialog back = shown(BackPrivacyAgreementAuthorizeDialog.class);
        back.findViewById(R.id.agree).performClick();
        PrivacyAgreementAgainDialog again = shown(PrivacyAgreementAgainDialog.class);
        again.findViewById(R.id.agree).performClick();
        // This is checked without idling: agreeing closes both dialogs synchronously.
        assertFalse(back.isShowing() || again.isShowing());

        SceneAdSdk.startDeviceCheck(main);
        BackPrivacyAgreementAuthorizeDialog second = shown(BackPrivacyAgreementAuthorizeDialog.class);
        // Each check shows a new dialog instance.
        assertNotSame(back, second);
        second.findViewById(R.id.disagree).performClick();
        assertFalse(second.isShowing());
        // Refusing the back-authorize dialog only closes it and leaves the app running.
        assertFalse(main.isFinishing());
    }
}
