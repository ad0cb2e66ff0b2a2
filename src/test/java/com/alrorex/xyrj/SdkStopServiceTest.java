package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.logout.LogoutHintActivity;
import com.xm.ark.deviceActivate.operation.AppStopOperationActivity;
import com.xm.ark.deviceActivate.operation.AttributionCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The back end's stop notice and account logout, as the activation answer brings them. */
@RunWith(RobolectricTestRunner.class)
public class SdkStopServiceTest extends BackEndTest {

    private static final String APP_START = "/api/sdk/appStartNew";
    private static final String CANCEL_LOGOUT = "/api/sdk/cancelLogout";

    /** The next activation answer puts the service back to normal for the tests after this one. */
    @After
    public void backToNormal() {
        // Clear the answers, activate with a plain 200, then reset, so the next test starts
        // unactivated.
        backEnd.answers.clear();
        activateWith("{\"code\":200}");
        SceneAdSdk.resetDeviceActivate();
    }

    /** Activates the device against the given appStartNew answer, as the SDK does after agreement. */
    private static void activateWith(String answer) {
        // The answer is set before the request it must answer.
        backEnd.answers.put(APP_START, answer);
        int before = backEnd.to(APP_START).size();
        boolean[] done = {false};
        SceneAdSdk.resetDeviceActivate();
        SceneAdSdk.requestActivate(result -> done[0] = true);
        AppTest.idleUntil(() -> done[0]);
        assertEquals(before + 1, backEnd.to(APP_START).size());
    }

    private static List<Boolean> check(Activity activity) {
        List<Boolean> results = new ArrayList<>();
        // The list is filled by the callback and stays empty while the check waits for activation.
        SceneAdSdk.checkAppUnusable(activity, new AttributionCallback() {
            @Override
            public void onResult(boolean isStop) {
                results.add(isStop);
            }

            @Override
            public void onError() {
            }
        });
        return results;
    }

    private static <T extends Activity> T opened(Class<T> expected) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The start may come later; peek doesn't consume it, so the get below still finds it.
        AppTest.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void stopNoticeFromTheBackEndBlocksTheApp() {
        Activity main = SdkPrivacyTest.launch();
        activateWith("{\"code\":200,\"isShowNotice\":true,\"noticeTitle\":\"停服公告\","
                + "\"noticeContent\":\"<p>本应用已停止运营</p>\"}");

        // The offline check uses the stored activation answer and sends no request.
        assertTrue(SceneAdSdk.checkAppUnusableOffline());
        assertEquals(List.of(true), check(main));
        AppStopOperationActivity notice = opened(AppStopOperationActivity.class);
        assertEquals("停服公告", AppTest.text(notice, R.id.operation_title));
        // Back doesn't close the stop notice; only the exit button does.
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        notice.findViewById(R.id.operation_exit_app).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void loggedOutAccountShowsTheHintAndIsRestoredByCancelling() {
        Activity main = SdkPrivacyTest.launch();
        // applied for on 2023-11-15, 12:00 UTC
        activateWith("{\"code\":200,\"isCancelAccount\":true,\"isCanCancel\":true,"
                + "\"applyCancelTime\":1700049600000}");
        assertTrue(SceneAdSdk.isUserLoggedOut());
        assertTrue(SceneAdSdk.checkAppUnusableOffline());

        SceneAdSdk.checkUserLogout(main);
        LogoutHintActivity hint = opened(LogoutHintActivity.class);
        assertEquals(View.VISIBLE, hint.findViewById(R.id.view_logouting).getVisibility());
        assertTrue(AppTest.text(hint, R.id.tv_logouting_desc).startsWith("您已于2023年11月15日"));

        // a failed cancel keeps the account logged out
        int cancels = backEnd.to(CANCEL_LOGOUT).size();
        // A reply that isn't JSON makes the cancel fail.
        backEnd.answers.put(CANCEL_LOGOUT, "not json");
        hint.findViewById(R.id.btn_logouting_cancel).performClick();
        // The first click only opens the confirm panel; "ok" sends the request.
        assertEquals(View.VISIBLE, hint.findViewById(R.id.view_cancel_confirm).getVisibility());
        hint.findViewById(R.id.btn_cancel_ok).performClick();
        AppTest.idleUntil(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SceneAdSdk.isUserLoggedOut());

        backEnd.answers.put(CANCEL_LOGOUT, "{}");
        hint.findViewById(R.id.btn_cancel_ok).performClick();
        AppTest.idleUntil(hint::isFinishing);
        assertFalse(SceneAdSdk.isUserLoggedOut());
        assertFalse(SceneAdSdk.checkAppUnusableOffline());
        // Two requests, the failed one and the successful one.
        assertEquals(cancels + 2, backEnd.to(CANCEL_LOGOUT).size());
    }

    @Test
    public void restoreAccountAndTheGatesOfTheCheck() {
        Activity main = SdkPrivacyTest.launch();
        // a failed activation leaves the app usable, also for a check waiting for it
        List<Boolean> results = check(main);
        activateWith("{\"code\":500}");
        assertEquals(List.of(false), results);
        assertFalse(SceneAdSdk.checkAppUnusableOffline());

        // an account whose logout can't be undone shows the done panel
        activateWith("{\"code\":200,\"isCancelAccount\":true,\"isCanCancel\":false}");
        assertEquals(List.of(true), check(main));
        LogoutHintActivity hint = opened(LogoutHintActivity.class);
        assertEquals(View.VISIBLE, hint.findViewById(R.id.view_logouted).getVisibility());

        int cancels = backEnd.to(CANCEL_LOGOUT).size();
        // restoreAccount sends the cancel request without going through the hint page.
        SceneAdSdk.restoreAccount(main);
        AppTest.idleUntil(() -> !SceneAdSdk.isUserLoggedOut());
        assertEquals(cancels + 1, backEnd.to(CANCEL_LOGOUT).size());
        // the restored account is usable again: the check lets it through and opens no hint
        assertFalse(SceneAdSdk.checkAppUnusableOffline());
        assertEquals(List.of(false), check(main));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
