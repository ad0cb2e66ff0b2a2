package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.adcore.core.SceneAdCallback;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.core.UserCoinEventHandler;
import com.xm.ark.base.beans.AdModuleExcitationBean;
import com.xm.ark.base.common.account.AccountResult;
import com.xm.ark.base.common.account.CoinBean;
import com.xm.ark.base.common.account.UserInfoBean;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.services.function.common.CommonResp;
import com.xm.ark.support.functions.FunctionCoin;
import com.xm.ark.support.functions.coin.bean.OperateCoinInfo;
import com.xm.ark.support.functions.coin.bean.UserCoinInfo;
import com.xm.ark.support.functions.extra_reward.controller.ExitTipHandle;
import com.xm.ark.support.functions.jindou_pendant.controller.JindouFloatController;
import com.xm.ark.support.functions.jindou_pendant.data.JindouFloatConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackEnd;
import unnamed.IntegerPayload;

/** Coins (FunctionCoin, observers), the jindou pendant, extra reward and the exit tip. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoinTest extends BackEndTest {

    static JSONObject data(String pathSuffix) throws Exception {
        List<BackEnd.Received> sent = backEnd.to(pathSuffix);
        // The latest request to the path; with none sent, size() - 1 is -1 and get throws.
        return new JSONObject(sent.get(sent.size() - 1).text()).getJSONObject("data");
    }

    /** Records each SceneAdCallback call as one line. */
    static class Calls implements SceneAdCallback {
        /**
         * Callbacks add while the test clears and reads, hence a concurrent list.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onAwardCoinGained(int awardCoin) { seen.add("award " + awardCoin); }
        public void onLoginStarted() { seen.add("login"); }
        public void onMessageReceived(String msg) { seen.add("message " + msg); }
        /**
         * Balance then total, e.g. 10/10 after 10 added to an empty balance.
         */
        public void onUserCoinChanged(CoinBean coin) { seen.add("coin " + coin.getCoin() + "/" + coin.getTotalCoin()); }
        public void onRefreshRequested() { seen.add("refresh"); }
        public void onUserInfoUpdated(UserInfoBean user) { seen.add("user " + user.getUserCoin().getCoin()); }
    }

    @Test
    public void functionCoinAddsAndSubtractsOnTheUsersBalance() throws Exception {
        AppTest.launch();
        List<OperateCoinInfo> done = new CopyOnWriteArrayList<>();
        List<CommonResp> errors = new CopyOnWriteArrayList<>();

        // A new user: 25 added makes 25; taking 40 is refused, taking 10 then leaves 15.
        FunctionCoin.addCoin("sign", 1, 25, done::add, errors::add);
        AppTest.idleUntil(() -> done.size() == 1);
        // 40 is more than the 25 held, so errors gets it and done does not.
        FunctionCoin.subtractCoin("buy", 1, 40, done::add, errors::add);
        AppTest.idleUntil(() -> errors.size() == 1);
        FunctionCoin.subtractCoin("buy", 1, 10, done::add, errors::add);
        AppTest.idleUntil(() -> done.size() == 2);
        // Delta 0: balances are compared exactly.
        assertEquals(25, done.get(0).getBalance(), 0);
        assertEquals(15, done.get(1).getBalance(), 0);

        List<UserCoinInfo> user = new CopyOnWriteArrayList<>();
        FunctionCoin.getUserCoinInfo("1", user::add, errors::add);
        AppTest.idleUntil(() -> user.size() == 1);
        assertEquals(15, user.get(0).getBalance(), 0);
        // The total counts all that was added, 25, not the balance of 15 left after taking 10.
        assertEquals(25, user.get(0).getTotalCoin(), 0);

        // An amount of 0 leaves the coin out, so the server gives the action's configured amount.
        FunctionCoin.addCoin("sign", 1, 0, done::add, errors::add);
        AppTest.idleUntil(() -> done.size() == 3);
        // data() reads the latest add request, the one with amount 0.
        assertFalse(data("/commerce_pay_service/api/points/add").has("coin"));

        // An answer without its list is bad data.
        FunctionCoin.getCoinConfigList(null, errors::add);
        AppTest.idleUntil(() -> errors.size() == 2);
        // Index 1: index 0 is the refused subtraction above.
        assertEquals("下发数据异常", errors.get(1).getMsg());
    }

    /** Receives the account results posted on the default EventBus. */
    public static class Events {
        final List<AccountResult> results = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onResult(AccountResult result) {
            results.add(result);
        }
    }

    @Test
    public void observersGetCoinEventsUntilRemoved() {
        AppTest.launch();
        Calls calls = new Calls();
        // Later calls go through this handler, and removeObserver takes it.
        UserCoinEventHandler handler = SceneAdSdk.addObserver(RuntimeEnvironment.getApplication(), calls);

        handler.addCoin(10, 1, "sign");
        // Two calls are awaited: the award and the coin change.
        AppTest.idleUntil(() -> calls.seen.size() >= 2);
        // 10 added, so balance and total are both 10.
        assertEquals(List.of("award 10", "coin 10/10"), calls.seen);

        // A refusal (more than the balance) reaches the observer as the server's message.
        calls.seen.clear();
        handler.subtractCoin(500, 1, "buy");
        AppTest.idleUntil(() -> !calls.seen.isEmpty());
        assertEquals(List.of("message 金币不足"), calls.seen);
        calls.seen.clear();
        handler.subtractCoin(4, 1, "buy");
        AppTest.idleUntil(() -> !calls.seen.isEmpty());
        // 10 less 4 leaves 6.
        assertEquals(List.of("user 6"), calls.seen);

        // Once removed, the observer gets no more events.
        calls.seen.clear();
        SceneAdSdk.removeObserver(handler);
        Events posted = new Events();
        // Registered only around the refresh and unregistered in finally, so later tests' posts
        // are not caught.
        EventBus.getDefault().register(posted);
        try {
            handler.refreshUserInfo();
            AppTest.idleUntil(() -> !posted.results.isEmpty());
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        // The refresh still posts its result on the bus; only the removed observer hears nothing.
        assertEquals(2, posted.results.get(0).getWhat());
        assertTrue(calls.seen.isEmpty());
    }

    /** Receives the jindou pendant's remaining count posted after a reward. */
    public static class Remains {
        /**
         * Posted from the SDK while the test reads, hence a concurrent list.
         */
        final List<Integer> remain = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onRemain(IntegerPayload payload) {
            remain.add(payload.getData());
        }
    }

    @Test
    public void jindouPendantReadsItsConfigAndRequestsTheReward() {
        AppTest.launch();
        List<JindouFloatConfig> configs = new CopyOnWriteArrayList<>();
        ResultCallback<JindouFloatConfig> callback = new ResultCallback<JindouFloatConfig>() {
            public void onSuccess(JindouFloatConfig config) { configs.add(config); }
            public void onFail(String message) { throw new AssertionError(message); }
        };
        Remains remains = new Remains();
        // Registered before asking, so the count posted after the reward is not missed.
        EventBus.getDefault().register(remains);
        try {
            JindouFloatController.getInstance().getConfig(callback);
            AppTest.idleUntil(() -> configs.size() == 1);
            // The config gives 20 coins and 5 rewards left; the reward below takes one, 5 to 4.
            assertEquals(20, JindouFloatController.getInstance().getCoin());
            assertEquals(5, configs.get(0).getRemain());
            assertEquals("GET", backEnd.to("/scenead_core_service/api/sdkWidgets/config").get(0).method);

            JindouFloatController.getInstance().requestReward(callback);
            AppTest.idleUntil(() -> !remains.remain.isEmpty());
            // requestReward answers through the same callback, so its config is the second one.
            assertEquals(4, configs.get(1).getRemain());
            // Exactly one count is posted, and it is 4.
            assertEquals(List.of(4), remains.remain);
        } finally {
            EventBus.getDefault().unregister(remains);
        }
    }

    @Test
    public void exitTipShowsOncePerDayAndPlayEndDialogOnlyWhileRewardsAreLeft() {
        AppCompatActivity main = AppTest.launch();
        // Robolectric's framework clock (DateUtils' "today") starts at the epoch; the SDK records real times.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AdModuleExcitationBean module = new AdModuleExcitationBean();
        module.setModuleName("module-exit-tip");
        module.setUsableAwardCount(3);
        // Switch on and 3 awards left: the tip should show.
        module.setExitPopupSwitch(1);

        // true: the exit was intercepted and the tip shown.
        assertTrue(ExitTipHandle.Intercept(main, module));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        // The tip text is the string resource filled with the usable count, 3.
        assertEquals(main.getString(R.string.scenesdk_day_reward_exit_tip, 3),
                ((android.widget.TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button leaves: the activity finishes.
        AppTest.idleUntil(main::isFinishing);
        // Same module on the same day: no second tip.
        assertFalse(ExitTipHandle.Intercept(main, module));

        AdModuleExcitationBean other = new AdModuleExcitationBean();
        other.setModuleName("module-switched-off");
        other.setUsableAwardCount(3);
        // The switch was never set: no tip even with awards left.
        assertFalse(ExitTipHandle.Intercept(main, other));
        other.setExitPopupSwitch(1);
        other.setUsableAwardCount(0);
        // Switch on but 0 awards: still no tip.
        assertFalse(ExitTipHandle.Intercept(main, other));

        ISupportService support = ServiceRegistry.getService(ISupportService.class);
        // The module has rewards left; the other has none.
        assertTrue(support.needShowPlayEndDialog(module));
        assertFalse(support.needShowPlayEndDialog(other));
        support.recordLastAutoShowRewardDialogTime(module.getModuleName());
        // Right after a recorded auto-show, the module no longer needs the dialog.
        assertFalse(support.needShowPlayEndDialog(module));
    }
}
