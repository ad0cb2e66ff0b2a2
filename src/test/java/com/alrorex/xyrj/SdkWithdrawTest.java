package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.services.function.common.CommonResp;
import com.xm.ark.support.functions.FunctionCoin;
import com.xm.ark.support.functions.withdraw.controller.WithdrawController;
import com.xm.ark.support.functions.withdraw.controller.WithdrawOutsideController;
import com.xm.ark.support.functions.withdraw.data.WithdrawError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackEnd;
import unnamed.WithdrawStatusEvent;

/** Withdraw (WithdrawController, WithdrawOutsideController) against the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkWithdrawTest extends BackEndTest {

    /** Collects the withdraw status events posted on the default EventBus. */
    public static class StatusEvents {
        /**
         * CopyOnWriteArrayList is used because events may be posted from a background thread while
         * the test reads the list.
         */
        final List<WithdrawStatusEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onStatus(WithdrawStatusEvent event) {
            events.add(event);
        }
    }

    /**
     * Request bodies are JSON whose payload sits under "data".
     */
    static JSONObject data(BackEnd.Received request) throws Exception {
        return new JSONObject(request.text()).getJSONObject("data");
    }

    /** Runs the given requests with the http proxy pointing at a closed port: the back end can't be reached. */
    static void unreachable(Runnable requests) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port. Closing it at once leaves a port that refuses connections, so
        // requests fail fast instead of timing out.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // The requests must finish in here, because the proxy port is restored afterwards.
            requests.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void withdrawSendsTheUserTokenAndPostsStartedThenSucceededOrFailed() throws Exception {
        AppTest.launch();
        // The identity set here is sent as the withdraw's accessToken.
        SceneAdSdk.setUserIdentify("user-token-15");
        StatusEvents status = new StatusEvents();
        EventBus.getDefault().register(status);
        try {
            WithdrawController.getIns(RuntimeEnvironment.getApplication()).withdraw();
            // At least two events: first "started", then the result.
            AppTest.idleUntil(() -> status.events.size() >= 2);
            assertEquals(1, status.events.get(0).getWhat());
            assertEquals(2, status.events.get(1).getWhat());
            assertEquals("提现申请已提交", status.events.get(1).getData().getMsg());
            // The success message is also shown as a toast.
            assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
            List<BackEnd.Received> sent = backEnd.to("/scenead_core_service/api/withDrawal");
            assertEquals(1, sent.size());
            assertEquals("POST", sent.get(0).method);
            assertEquals("user-token-15", data(sent.get(0)).getString("accessToken"));
            assertNotNull(sent.get(0).header);

            status.events.clear();
            unreachable(() -> {
                WithdrawController.getIns(RuntimeEnvironment.getApplication()).withdraw();
                AppTest.idleUntil(() -> status.events.size() >= 2);
            });
            assertEquals(1, status.events.get(0).getWhat());
            // An unreachable back end gives what 3, and that event carries no data.
            assertEquals(3, status.events.get(1).getWhat());
            assertNull(status.events.get(1).getData());
        } finally {
            EventBus.getDefault().unregister(status);
        }
    }

    @Test
    public void outsideWithdrawSendsItsChainedParamsAndAnswersTheListeners() throws Exception {
        AppTest.launch();
        WithdrawOutsideController outside = new WithdrawOutsideController(RuntimeEnvironment.getApplication());
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        List<WithdrawError> errors = new CopyOnWriteArrayList<>();

        // param() goes into the request's data; success and fail are the listeners for this
        // request only.
        outside.newRequest().param("taskId", 7).success(answers::add).fail(errors::add).withdraw();
        AppTest.idleUntil(() -> !answers.isEmpty());
        assertEquals("提现成功", answers.get(0).getString("msg"));
        assertEquals(7, data(backEnd.to("/commerce_pay_service/api/taskWithdraw/withdraw").get(0)).getInt("taskId"));

        outside.newRequest().success(answers::add).customizeWithdrawApply("sys-1", 1, 0.3, 2);
        AppTest.idleUntil(() -> answers.size() == 2);
        JSONObject apply = data(backEnd.to("/commerce_pay_service/api/withdraw/customizeWithdrawApply").get(0));
        // The amounts are sent encrypted under "encrypt", never as plain fields.
        assertFalse(apply.getString("encrypt").isEmpty());
        assertFalse(apply.has("withdrawMoney"));

        // A send or a listener without its own newRequest is refused.
        try {
            // Without newRequest there is no request to fill, so the call throws before anything
            // is sent.
            outside.withdrawTasks();
            fail("sent without newRequest");
        } catch (NullPointerException expected) {
            assertTrue(backEnd.to("/commerce_pay_service/api/taskWithdraw/page").isEmpty());
        }

        unreachable(() -> {
            outside.newRequest().success(answers::add).fail(errors::add).withdraw();
            AppTest.idleUntil(() -> !errors.isEmpty());
        });
        // A network failure reaches the fail listener with code 11, and no success is added.
        assertEquals(11, errors.get(0).getCode());
        assertEquals(2, answers.size());
    }

    @Test
    public void aPointsWithdrawIsAcceptedOnlyWithinThePointsBalance() throws Exception {
        AppTest.launch();
        List<Object> results = new CopyOnWriteArrayList<>();
        List<CommonResp> errors = new CopyOnWriteArrayList<>();
        FunctionCoin.getWithdrawList("1", results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 1);
        // The cost in points of the first withdraw option.
        int cost = ((JSONArray) results.get(0)).getJSONObject(0).getInt("coin");

        // A new user has no points: refused.
        FunctionCoin.withdrawApplyWithdrawId(1, "1", "{\"accountType\":2}", results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 2);
        assertNotEquals(0, ((CommonResp) results.get(1)).getCode());

        // This adds exactly the cost, so the balance now equals the cost, which is the boundary at
        // which the withdraw is accepted.
        FunctionCoin.addCoin("task", 1, cost, results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 3);
        FunctionCoin.withdrawApplyWithdrawId(1, "1", "{\"accountType\":2}", results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 4);
        assertEquals(0, ((CommonResp) results.get(3)).getCode());
        assertEquals("申请成功", ((CommonResp) results.get(3)).getMsg());
        // The second apply request, the one that was accepted.
        JSONObject apply = data(backEnd.to("/commerce_pay_service/api/pointsWithdraw/withdrawApply").get(1));
        assertEquals("1", apply.getString("pointsWithdrawId"));
        assertEquals(2, apply.getInt("accountType"));
        assertTrue(errors.isEmpty());
    }
}
