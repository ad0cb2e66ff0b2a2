package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Toast;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.log.LogConfigE;
import com.xm.ark.base.log.LogTagFilter;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.debug.ADLogPageDebug;
import com.xm.ark.deviceActivate.PrejudgeNatureBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.ToastHelper;

/** The SDK's toasts and its log levels. */
@RunWith(RobolectricTestRunner.class)
public class SdkToastLogTest extends BackEndTest {

    /**
     * The first toast is shown from a worker thread, so the show has to be posted to the main
     * looper. Joining the worker and then idling is what lets that post run.
     */
    @Test
    public void toastsShowOnTheMainThreadAndReuseOneToast() throws Exception {
        AppTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(() -> ToastUtils2.showLongToast(app, "first"));
        worker.start();
        worker.join();
        // Idling is needed because the show runs later on the main thread, not inside the worker's
        // call.
        AppTest.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        Toast shared = ShadowToast.getLatestToast();
        ToastUtils2.showToastWithDuration(app, "second", false);
        AppTest.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // The same Toast object must come back: ToastUtils2 keeps one toast and changes its text
        // rather than making a new one.
        assertSame(shared, ShadowToast.getLatestToast());

        // ToastHelper drops text while its toast is on screen
        ToastHelper helper = ToastHelper.getInstance();
        helper.showToast("one");
        Toast helperToast = ShadowToast.getLatestToast();
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        helper.showToast("dropped");
        // The count stays at 3, so "dropped" was thrown away rather than queued for later.
        assertEquals(3, ShadowToast.shownToastCount());
        // the toast leaves the screen (the toast's hidden callback)
        helper.onViewDetachedFromWindow(helperToast.getView());
        helper.showToast("two");
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsFollowTheHostsDebugFlagAndTheSwitchedOnCategories() {
        AppTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        SceneAdParams appParams = SceneAdSdk.getSceneAdParams();
        List<PrejudgeNatureBean> answers = new ArrayList<>();
        // ShadowLog records every Log call by tag. The activation request writes its line under
        // the USER tag.
        BooleanSupplier activationLogged = () -> ShadowLog.getLogsForTag("xmscenesdk_USER").stream()
                .anyMatch(log -> log.msg.contains("请求激活"));
        try {
            // the app starts the SDK without debug: the SDK's own lines stay silent
            assertFalse(LogUtils.isLogEnable());
            SceneAdSdk.resetDeviceActivate();
            SceneAdSdk.requestActivate(answers::add);
            AppTest.idleUntil(() -> answers.size() == 1);
            // With debug off, the request is still answered but nothing is written under the USER
            // tag.
            assertFalse(activationLogged.getAsBoolean());

            // a debug host: the categories switched on by default (user, ad load, ad source) print
            SceneAdSdk.initSdk(app, SceneAdParams.builder().debug(true).prdid(appParams.getPrdid())
                    .channel(appParams.getChannel()).netMode(appParams.getNetMode()).build());
            assertTrue(LogUtils.isLogEnable());
            SceneAdSdk.resetDeviceActivate();
            SceneAdSdk.requestActivate(answers::add);
            // This is checked before idling, so the line is written when the request is made, not
            // when the answer arrives.
            assertTrue(activationLogged.getAsBoolean());
            // The request category is not among those switched on by default.
            assertTrue(ShadowLog.getLogsForTag("xmscenesdk_NET_REQUEST").isEmpty());
            AppTest.idleUntil(() -> answers.size() == 2);

            // switching on only the request category (the debug page's switches do this)
            ShadowLog.clear();
            // The array holds the categories left on, as the assertions below show: only
            // NET_REQUEST prints.
            LogTagFilter.getInstance().enableAllExcept(new LogConfigE[]{LogConfigE.NET_REQUEST});
            LogUtils.logi("xmscenesdk_USER", "hidden");
            LogUtils.logw("xmscenesdk_NET_REQUEST", "shown");
            // A null tag is logged under the bare "xmscenesdk" tag and is not filtered by
            // category.
            LogUtils.loge(null, "untagged");
            assertTrue(ShadowLog.getLogsForTag("xmscenesdk_USER").isEmpty());
            assertEquals("shown", ShadowLog.getLogsForTag("xmscenesdk_NET_REQUEST").get(0).msg);
            assertEquals("untagged", ShadowLog.getLogsForTag("xmscenesdk").get(0).msg);
        } finally {
            // Restore the debug page's categories, re-init with the app's own params (debug off)
            // and reset activation, so later tests start from the app's usual state.
            LogTagFilter.getInstance().enableAllExcept(ADLogPageDebug.getEnabledLogConfigs());
            SceneAdSdk.initSdk(app, appParams);
            SceneAdSdk.resetDeviceActivate();
        }
        assertFalse(LogUtils.isLogEnable());
    }
}
