package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.web.SceneSdkWebView;
import com.xm.ark.base.beans.GeneralWinningDialogBean;
import com.xm.ark.base.beans.qzxsign.QzxSignInDialogBean;
import com.xm.ark.base.beans.sign.SignInDialogBean;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.WinningDialog.GeneralWinningDialog;
import com.xm.ark.support.functions.WinningDialog.GeneralWinningDialog2;
import com.xm.ark.support.functions.jddFirstDialog.JddFirstDialog;
import com.xm.ark.support.functions.qzxSignInDialog.QzxSignInDialog;
import com.xm.ark.support.functions.signInDialog.SignInDialog;
import com.xm.ark.support.functions.sign_fuli.SceneSdkSignFuliActivity;
import com.xm.ark.support.functions.withdraw.WithdrawActivity;
import com.xm.ark.support.functions.zjtxNewUserDialog.ZjtxNewUserDialog;
import com.xm.ark.support.functions.zjtxSignInDialog.ZjtxSignInDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sign-in and winning dialogs the SDK opens, and the sign-in welfare page. */
@RunWith(RobolectricTestRunner.class)
public class SdkSignInDialogTest extends BackEndTest {

    /** The next activity the SDK started from the application, built as Android would build it. */
    static <T extends Activity> T opened(Class<T> expected) {
        // getNextStartedActivity consumes the recorded start, so consecutive calls walk through
        // the starts in order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the recorded intent runs the dialog with the extras the SDK passed.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static String text(Activity page, int id) {
        return AppTest.text(page, id);
    }

    static SceneAdPath path() {
        SceneAdPath path = new SceneAdPath();
        path.setModuleId("m1");
        path.setActivityId("a1");
        return path;
    }

    @Test
    public void showSignInDialog2ShowsTheThreeTimesSignInAndClosesOnItsButton() {
        AppTest.launch();
        SignInDialogBean bean = new SignInDialogBean();
        bean.setReward(100);
        bean.setRewardUnit("coins");
        // sign3WithCount "2" shows the three-times panel with a count of 2.
        bean.setSign3WithCount("2");
        SceneAdSdk.showSignInDialog2(bean, path());
        SignInDialog dialog = opened(SignInDialog.class);
        assertFalse(dialog.isFinishing());
        assertEquals("coins", text(dialog, R.id.general_winning_unit1));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sceneadsdk_signIn_3count).getVisibility());
        assertTrue(text(dialog, R.id.sceneadsdk_signInTxt).startsWith("已签到2次"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sceneAdSd_video_ad_btn).getVisibility());
        // Back is consumed, so onKeyDown returns true and the dialog stays open; only its button
        // closes it.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.sceneAdSd_more_btn).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theOtherSignInDialogsShowTheirConfig() {
        AppTest.launch();
        ISupportService support = ServiceRegistry.getService(ISupportService.class);
        // type 1 routes to ZjtxSignInDialog; config without a type opens SignInDialog.
        support.showSignInDialog("{\"type\":1,\"config\":{\"reward\":50,\"rewardUnit\":\"beans\",\"signDay\":3}}", path());
        ZjtxSignInDialog zjtx = opened(ZjtxSignInDialog.class);
        assertEquals("beans", text(zjtx, R.id.general_winning_unit1));
        assertTrue(text(zjtx, R.id.sceneadsdk_signInTxt).startsWith("已签3天"));
        // on the third sign-in the "more" button opens the withdraw page
        support.showSignInDialog("{\"config\":{\"reward\":5,\"sign3WithCount\":\"3\"}}", path());
        SignInDialog third = opened(SignInDialog.class);
        third.findViewById(R.id.sceneAdSd_more_btn).performClick();
        assertTrue(third.isFinishing());
        opened(WithdrawActivity.class);

        QzxSignInDialogBean qzx = new QzxSignInDialogBean();
        qzx.setReward(30);
        qzx.setSignInTitle("Day two");
        qzx.setRedPackNumber(8);
        support.showQzxSignInDialog(qzx, path());
        QzxSignInDialog qzxDialog = opened(QzxSignInDialog.class);
        assertEquals("Day two", text(qzxDialog, R.id.sceneadsdk_signInTitle));
        // The red-pack number is shown with a yuan sign: 8 becomes "￥8".
        assertEquals("￥8", text(qzxDialog, R.id.sceneadsdk_redPageNumber));

        support.openJddDialog(RuntimeEnvironment.getApplication(), 20, 60_000L, path());
        JddFirstDialog jdd = opened(JddFirstDialog.class);
        assertTrue(text(jdd, R.id.sceneadsdk_show_tip).startsWith("距离下次记账奖励还有：00:0"));
        // "more" opens the sign-in welfare page with the dialog's entrance and activity
        jdd.findViewById(R.id.sceneAdSd_more_btn).performClick();
        // The welfare page is checked only by its intent, and not built.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SceneSdkSignFuliActivity.class.getName(), signIn.getComponent().getClassName());
        SceneAdPath from = signIn.getParcelableExtra("start_from");
        assertEquals("m1", from.getModuleId());
        assertEquals("a1", from.getActivityId());
        jdd.findViewById(R.id.sceneAdSdk_close).performClick();
        assertTrue(jdd.isFinishing());

        support.showZjtxNewUserDialog("{\"redpackTitle\":\"Welcome\",\"exchange\":\"1 yuan\"}");
        ZjtxNewUserDialog newUser = opened(ZjtxNewUserDialog.class);
        assertEquals("Welcome", text(newUser, R.id.sceneadAdSdk_redpack_title));
        assertEquals("1 yuan", text(newUser, R.id.sceneAdSdk_zjtx_new_user_exchange));
        newUser.findViewById(R.id.sceneAdSdk_zjtx_new_user_open).performClick();
        assertTrue(newUser.isFinishing());
    }

    @Test
    public void winningDialogsShowTheRewardUnitAndRefuseBadConfig() {
        AppTest.launch();
        GeneralWinningDialogBean bean = new GeneralWinningDialogBean();
        bean.setReward(88);
        bean.setRewardUnit("gold");
        SceneAdSdk.showWinningDialog(bean, path());
        GeneralWinningDialog first = opened(GeneralWinningDialog.class);
        assertEquals("gold", text(first, R.id.general_winning_unit1));
        first.findViewById(R.id.sceneAdSd_more_btn).performClick();
        assertTrue(first.isFinishing());

        SceneAdSdk.showWinningDialog2(bean, path());
        assertEquals("gold", text(opened(GeneralWinningDialog2.class), R.id.general_winning_unit1));

        // The config has no rewardUnit, so the unit view is hidden.
        SceneAdSdk.showWinningDialogText("{\"config\":{\"reward\":9}}", path());
        GeneralWinningDialog fromText = opened(GeneralWinningDialog.class);
        assertEquals(View.GONE, fromText.findViewById(R.id.general_winning_unit1).getVisibility());

        // Text that doesn't parse opens no dialog at all.
        SceneAdSdk.showWinningDialogText("not json", path());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A winning dialog started without extras finishes itself at once.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), GeneralWinningDialog.class);
        assertTrue(Robolectric.buildActivity(GeneralWinningDialog.class, empty).setup().get().isFinishing());
    }

    @Test
    public void signWelfarePageLoadsTheSignInPage() {
        AppTest.launch();
        ServiceRegistry.getService(ISupportService.class).openSignFuliActivity(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("start_from", path()));
        SceneSdkSignFuliActivity page = opened(SceneSdkSignFuliActivity.class);
        // The web view is added after the page starts, so the test waits for it.
        AppTest.idleUntil(() -> page.findViewById(R.id.sign_fuli_webview) != null);
        SceneSdkWebView web = page.findViewById(R.id.sign_fuli_webview);
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        // The URL is the failure message, and the query must carry the sign-in entrance source.
        assertTrue(url, url.contains("scenead_frontend_service/common?funid=2&appid=1&sign_in_entrance_source="));
        assertTrue(shadowOf(web.getWebView()).getLastAdditionalHttpHeaders().containsKey("phead"));
        // A turned screen recreates the page: the restored sign-in fragment stays the only one.
        ActivityController<SceneSdkSignFuliActivity> turned =
                Robolectric.buildActivity(SceneSdkSignFuliActivity.class, page.getIntent()).setup();
        turned.recreate();
        // Exactly one fragment: a second add on recreation would make this two.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }
}
