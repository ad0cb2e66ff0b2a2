package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.adcore.core.AdSourceManager;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.installReminder.InstallReminderManager;
import com.xm.ark.adcore.installReminder.data.InstallAppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import standin.backend.BackEnd;
import unnamed.EventUploader;

/** The install reminder and the debug pages, after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SdkInstallReminderDebugTest extends BackEndTest {

    /**
     * The placement names the resource id, so uploaded() can count one download's events. The
     * package matches the names passed to handelAppInstall.
     */
    private static InstallAppData download(String source, String placement) {
        InstallAppData data = new InstallAppData();
        data.setAdSource(source);
        data.setAdPlacement(placement);
        data.setAdResourceId("res-" + placement);
        data.setAdType("2");
        data.setInstallState("下载完成");
        data.setPackageName("com.example." + placement);
        return data;
    }

    /** The stat events uploaded so far that carry the given text. */
    private static int uploaded(String text) {
        int count = 0;
        for (BackEnd.Received r : backEnd.to("/scenead_shence_service/api/sensor/event")) {
            // Counts every occurrence across all requests, overlapping ones included (the search
            // resumes at at + 1), so an event repeated in one batch counts each time.
            for (int at = r.text().indexOf(text); at >= 0; at = r.text().indexOf(text, at + 1)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void installOfAnAdDownloadIsReportedOnce() {
        AppTest.launch();
        Context app = RuntimeEnvironment.getApplication();
        InstallReminderManager reminder = InstallReminderManager.getInstance();

        reminder.recordWaitInstallApp("com.example.p1", download("CSJ", "p1"));
        // Recorded under an empty package name, p9 never matches an install and is never reported.
        reminder.recordWaitInstallApp("", download("CSJ", "p9"));
        // a Mustang download first seen by scan is recorded as installed by a third party
        reminder.scan(download("Mustang", "p2"));
        reminder.handelAppInstall("com.example.p1");
        // A second install of the same package must not report again.
        reminder.handelAppInstall("com.example.p1");
        reminder.handelAppInstall("com.example.p2");
        reminder.handelAppInstall("com.example.p9");
        // An install with no record behind it reports nothing.
        reminder.handelAppInstall("com.example.unknown");

        AppTest.idleUntil(() -> {
            // The uploader holds events back, so each poll flushes it before counting.
            EventUploader.getInstance(app).flush();
            return uploaded("res-p1") > 0 && uploaded("res-p2") > 0;
        });
        assertEquals(1, uploaded("res-p1"));
        assertEquals(1, uploaded("res-p2"));
        assertEquals(0, uploaded("res-p9"));
        // Other events may carry the same text, hence at least rather than exactly.
        assertTrue(uploaded("ad_install_reminder") >= 2);
        assertTrue(uploaded("第三方安装成功") >= 1);
    }

    @Test
    public void debugPageOpensItsMenuAndTheSourceFilterPage() {
        AppCompatActivity main = AppTest.launch();
        // The debug page opens even with debug off.
        assertFalse(SceneAdSdk.isDebug());

        // (on this Android version the storage permission the menu asks for needs no grant)
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The dialog count is taken before opening, so the wait below is for a new dialog.
        SceneAdSdk.openDebugPage(main);
        AppTest.idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        Dialog menu = ShadowDialog.getLatestDialog();
        for (String entry : new String[]{"广告日志开关", "广告展示测试", "检查接入", "广告源过滤"}) {
            assertNotNull(entry, AppTest.find(menu.getWindow().getDecorView(), TextView.class, entry));
        }

        // integration check: the app's prdid and the started SDK
        AppTest.find(menu.getWindow().getDecorView(), TextView.class, "检查接入").performClick();
        String check = AppTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(check, check.contains("SDK初始化:已初始化"));
        assertTrue(check, check.contains("产品ID配置:正常"));

        // ad-source filter: one switch per ad source, stored in "Debug_Ad_Source"
        AppTest.find(menu.getWindow().getDecorView(), TextView.class, "广告源过滤").performClick();
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String source = AdSourceManager.getInstance().getAdSourceNames().get(0);
        // The switch is the second child of the row that holds the source's label.
        Switch toggle = (Switch) ((ViewGroup) AppTest.find(page, TextView.class, source).getParent())
                .getChildAt(1);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        // The key is the source name upper-cased. The default is true, so false proves the switch
        // wrote it.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Debug_Ad_Source", 0)
                .getBoolean(source.toUpperCase(), true));
    }
}
