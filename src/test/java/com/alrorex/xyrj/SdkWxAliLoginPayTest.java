package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.ali.AliLoginInfo;
import com.xm.ark.base.beans.ali.IAliCallback;
import com.xm.ark.base.beans.ali.IAliPayCallBack;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.PayCallback;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IAliSdkService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.IWeChatService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;
import com.xm.ark.support.commonsdk.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.BackEnd;

/**
 * WeChat and Alipay login, bind and pay, after the app's start. The WeChat OAuth api
 * (access_token, userinfo) is a fixed https host outside this machine: the token exchange that
 * follows an accepted WeChat authorisation is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkWxAliLoginPayTest extends BackEndTest {

    /** Alipay's answer: resultStatus, memo and result. */
    private static Map<String, String> alipay(String status, String result) {
        // The keys are the ones Alipay's SDK returns.
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("memo", "memo " + status);
        answer.put("result", result);
        return answer;
    }

    private static JSONObject data(BackEnd.Received request) throws Exception {
        return new JSONObject(request.text()).getJSONObject("data");
    }

    @Test
    public void appStartLogsInAndAliLoginBindsOnlyAfterAlipaySays9000() throws Exception {
        AppCompatActivity main = AppTest.launch();
        IUserService users = ServiceRegistry.getService(IUserService.class);
        Application app = RuntimeEnvironment.getApplication();
        // The privacy flag is saved so the finally block puts it back for later tests.
        boolean pending = PrivacyAgreementManager.getInstance().isEnabled();
        try {
            // while the privacy agreement is pending no login is sent
            SceneAdSdk.initDeviceActivate(app, true, false);
            SceneAdSdk.autoLoginIfNeeded();
            // A fixed wait, since the test checks that something does not happen.
            AppTest.idleFor(1500);
            assertTrue(backEnd.to("/api/account/loginByAdHead").isEmpty());
            // agreed: the account comes from the ad head login; once it is there, nothing more
            SceneAdSdk.initDeviceActivate(app, false, false);
            SceneAdSdk.autoLoginIfNeeded();
            AppTest.idleUntil(() -> users.getWxUserInfo() != null);
            assertEquals("u-1001", users.getWxUserInfo().getUserId());
            int logins = backEnd.to("/commerce_account_service/api/account/loginByAdHead").size();
            SceneAdSdk.autoLoginIfNeeded();
            AppTest.idleFor(1500);
            assertEquals(logins, backEnd.to("/api/account/loginByAdHead").size());
        } finally {
            // Put the privacy flag back before the Alipay part, which expects it as the app set
            // it.
            SceneAdSdk.initDeviceActivate(app, pending, false);
        }

        // Alipay (the stand-in) refuses: the failure comes back and nothing is bound
        AtomicReference<String> failure = new AtomicReference<>();
        SceneAdSdk.authorizeAliLogin(main, callback(null, failure));
        AppTest.idleUntil(() -> failure.get() != null);
        // With no answer queued, Alipay answers 4000.
        assertTrue(failure.get(), failure.get().contains("resultStatus = 4000"));
        // The sign is requested before Alipay is asked, even when Alipay then refuses.
        assertEquals(1, backEnd.to("/commerce_pay_service/api/auth/getSign").size());
        assertTrue(backEnd.to("/api/account/bindAli").isEmpty());
        assertFalse(users.hasBindAliInfo());

        // Alipay authorises (this test's own answer): the user is bound on the server and reported
        long firstTry = System.currentTimeMillis();
        // A second authorisation within 1 s of the first would be ignored, so the test waits past
        // that.
        AppTest.idleUntil(() -> System.currentTimeMillis() - firstTry > 1100); // the SDK's 1 s guard
        // This answer applies to the next Alipay call only.
        AuthTask.answerNextWith(alipay("9000", "success=\"true\"&alipay_open_id=\"ao-7\"&user_id=\"2088001\""));
        AtomicReference<AliLoginInfo> bound = new AtomicReference<>();
        SceneAdSdk.authorizeAliLoginWithFlag(main, false, callback(bound, null));
        AppTest.idleUntil(() -> bound.get() != null);
        assertEquals("2088001", bound.get().getAliUserId());
        JSONObject bind = data(backEnd.to("/commerce_account_service/api/account/bindAli").get(0));
        assertEquals("2088001", bind.getString("aliUserId"));
        assertEquals("ao-7", bind.getString("aliOpenId"));
        assertTrue(users.hasBindAliInfo());

        // already bound: success at once, no new sign request
        AtomicReference<AliLoginInfo> again = new AtomicReference<>();
        SceneAdSdk.authorizeAliLogin(main, callback(again, null));
        // Read without idling: an already bound user gets success synchronously.
        assertEquals("2088001", again.get().getAliUserId());
        // Two in all, one each from the refused and the accepted attempt; the bound call adds
        // none.
        assertEquals(2, backEnd.to("/api/auth/getSign").size());
    }

    @Test
    public void aliPayIsPaidOnlyWhenAlipaySays9000() throws Exception {
        AppCompatActivity main = AppTest.launch();
        IAliSdkService ali = ServiceRegistry.getService(IAliSdkService.class);

        AtomicReference<String> outcome = new AtomicReference<>();
        // No answer is queued, so Alipay answers 4000 and the pay fails with that code.
        ali.pay(main, "app_id=1&biz_content=x", "order-1", new PayOutcome(outcome));
        AppTest.idleUntil(() -> outcome.get() != null);
        assertEquals("fail 4000", outcome.get());

        outcome.set(null);
        PayTask.answerNextWith(alipay("6001",
                "{\"alipay_trade_app_pay_response\":{\"code\":\"40004\",\"out_trade_no\":\"order-2\"}}"));
        ali.pay(main, "app_id=1&biz_content=y", "order-2", new PayOutcome(outcome));
        // Wait for both the callback and the error upload, since either may arrive first.
        AppTest.idleUntil(() -> outcome.get() != null
                && !backEnd.to("/api/sdk/error/alipay_trade_app_pay_response").isEmpty());
        assertEquals("fail 6001", outcome.get());
        JSONObject upload = data(backEnd.to("/commerce_pay_service/api/sdk/error/alipay_trade_app_pay_response").get(0));
        // The upload names the order that failed.
        assertEquals("order-2", upload.getString("orderId"));

        outcome.set(null);
        // 9000 means paid even when the result is empty.
        PayTask.answerNextWith(alipay("9000", ""));
        ali.pay(main, "app_id=1&biz_content=z", "order-3", new PayOutcome(outcome));
        AppTest.idleUntil(() -> outcome.get() != null);
        assertEquals("paid", outcome.get());
    }

    @Test
    public void weChatLoginChecksTheStateAndPayIsPaidOnlyOnErrCode0() {
        AppCompatActivity main = AppTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        IWeChatService weChat = ServiceRegistry.getService(IWeChatService.class);

        // no WeChat on the device: login and pay refuse at once
        AtomicReference<WxLoginResult> login = new AtomicReference<>();
        SceneAdSdk.authorizeWxLogin(main, wxCallback(login));
        // Without WeChat installed, login answers at once with -1.
        assertEquals(-1, login.get().getResultCode());
        assertEquals("授权失败，没有安装微信", login.get().getErrMsg());
        AtomicReference<String> paid = new AtomicReference<>();
        weChat.pay(main, payJson("wx-prepay-1"), new PayOutcome(paid));
        // Pay also refuses at once, with code 2.
        assertEquals("fail 2", paid.get());

        installWeChat(app);

        // login: the request is not sent to an unsigned WeChat; an answer whose state is not the
        // request's own is refused, and so is a cancel
        login.set(null);
        SceneAdSdk.authorizeWxLogin(main, wxCallback(login));
        // The signature is not WeChat's, so no login request is sent out.
        assertNull(shadowOf(app).getNextStartedActivity());
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.errCode = BaseResp.ErrCode.ERR_OK;
        forged.code = "code-1";
        forged.state = "not-the-request-state";
        fromWeChat(app, forged);
        AppTest.idleUntil(() -> login.get() != null);
        // The state differs from the request's own, so the answer is refused even though errCode
        // is OK.
        assertEquals(-1, login.get().getResultCode());

        login.set(null);
        SceneAdSdk.authorizeWxLogin(main, wxCallback(login));
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fromWeChat(app, cancel);
        AppTest.idleUntil(() -> login.get() != null);
        // A cancel passes WeChat's errCode through and is not a success.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, login.get().getResultCode());
        assertFalse(login.get().isSuccess());

        // pay: the PayReq goes to WeChat; cancel fails, errCode 0 pays
        paid.set(null);
        weChat.pay(main, payJson("wx-prepay-2"), new PayOutcome(paid));
        // Unlike login, the pay request is sent to the unsigned package.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq sent = new PayReq();
        // The PayReq is read back from the intent to check it carries payJson's fields.
        sent.fromBundle(toWeChat.getExtras());
        assertEquals("wx-prepay-2", sent.prepayId);
        assertEquals("p-1", sent.partnerId);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fromWeChat(app, cancelled);
        // The pay callback gets code 1 here, not WeChat's errCode.
        assertEquals("fail 1", paid.get());

        paid.set(null);
        weChat.pay(main, payJson("wx-prepay-3"), new PayOutcome(paid));
        // Take the started intent off the queue so it doesn't linger for later checks.
        shadowOf(app).getNextStartedActivity();
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        fromWeChat(app, ok);
        assertEquals("paid", paid.get());
    }

    /** A WeChat app on the device (not WeChat's signature), whose open SDK version supports pay. */
    private static void installWeChat(Application app) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("308201")};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The open SDK reads these metadata entries to decide whether pay is supported.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, sent through the open SDK's own channel to the SDK's WXEntryActivity. */
    private static void fromWeChat(Application app, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // This token key is the one the open SDK sets on its messages.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an activity. That intent is then run through WXEntryActivity, which finishes
        // itself after handling the answer.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }

    private static String payJson(String prepayId) {
        return "{\"appid\":\"wx-app\",\"partnerId\":\"p-1\",\"prepayId\":\"" + prepayId
                + "\",\"package\":\"Sign=WXPay\",\"nonceStr\":\"n-1\",\"timestamp\":\"1700000000\",\"sign\":\"s-1\"}";
    }

    private static IAliCallback callback(AtomicReference<AliLoginInfo> ok, AtomicReference<String> fail) {
        return new IAliCallback() {
            @Override
            public void onLoginSuccessful(AliLoginInfo info) {
                ok.set(info);
            }

            @Override
            public void onLoginFailure(String failReason) {
                fail.set(failReason);
            }
        };
    }

    /** Records a pay outcome, for Alipay's and WeChat's pay callbacks alike. */
    private static final class PayOutcome implements IAliPayCallBack, PayCallback {
        /**
         * Stores "paid" or "fail <code>", so one string comparison covers both outcomes.
         */
        private final AtomicReference<String> outcome;

        PayOutcome(AtomicReference<String> outcome) {
            this.outcome = outcome;
        }

        @Override
        public void paySuccess() {
            outcome.set("paid");
        }

        @Override
        public void payFail(int code, String msg) {
            outcome.set("fail " + code);
        }
    }

    /**
     * Only the login authorisation result is recorded; the other callbacks are ignored.
     */
    private static IWxCallback wxCallback(AtomicReference<WxLoginResult> result) {
        return new IWxCallback() {
            @Override
            public void onResp(BaseResp resp) {
            }

            @Override
            public void onWxLoginAuthorizeResult(WxLoginResult loginResult) {
                result.set(loginResult);
            }

            @Override
            public void loginCallback(WxUserLoginResult userLoginResult) {
            }
        };
    }
}
