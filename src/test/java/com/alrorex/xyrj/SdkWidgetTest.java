package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.branevan.page29_tab1.ListActivity;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.widget.AppWidgetUpdateService;
import com.xm.ark.support.functions.widget.EmptyWidget;
import com.xm.ark.support.functions.widget.IWidgetViewGenerator;
import com.xm.ark.support.functions.widget.NewAppWidget;
import com.xm.ark.support.functions.widget.WidgetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The SDK's home-screen widgets, their guide dialog, pinning and click handling. */
@RunWith(RobolectricTestRunner.class)
public class SdkWidgetTest extends BackEndTest {

    /**
     * The ids of the widgets currently bound to the given provider class.
     */
    static int[] ids(Class<?> provider) {
        Application app = RuntimeEnvironment.getApplication();
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider));
    }

    /** The host's widget view generator: its view is what the 3x1 widget shows. */
    static class Generator implements IWidgetViewGenerator {
        /**
         * The order of the calls matters to the assertions. Each entry carries the widget type,
         * for example "update1".
         */
        final List<String> events = new ArrayList<>();

        @Override
        public RemoteViews generateWidgetView(Context context) {
            events.add("view");
            return new RemoteViews(context.getPackageName(), R.layout.empty_widget);
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager manager, int[] ids, int widgetType) {
            events.add("update" + widgetType);
        }

        @Override
        public void onEnable(Context context, int widgetType) {
            events.add("enable" + widgetType);
        }

        @Override
        public void onDisable(Context context, int widgetType) {
            events.add("disable" + widgetType);
        }

        @Override
        public void onReceive(Context context, Intent intent, int widgetType) {
        }
    }

    @Test
    public void guideDialogPinsTheWidgetWhichThenAddsTheEmptyOneAndStopsTheGuide() {
        // The once-a-day rules read the date: the device's clock shows today, not Robolectric's epoch.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        AppCompatActivity main = AppTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The guide's positive button pins through AppWidgetManager, which reports pinning as
        // unsupported unless this is set.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        Generator generator = new Generator();
        // The generator has to be registered before the check, since the widget's view and
        // callbacks come from it.
        WidgetApi.prepare(main, generator);
        List<String> skipped = new ArrayList<>();
        WidgetApi.CheckCallback callback = new WidgetApi.CheckCallback() {
            @Override
            public void onSkipShow() {
                skipped.add("skip");
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        };
        // The dialog is shown through a fragment transaction, so the test waits for its tag.
        WidgetApi.checkAndShowGuideConfirmDialog(main, main.getSupportFragmentManager(), callback);
        AppTest.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("WidgetGuideDialog") != null);
        // Showing the guide asks the back end's switch exactly once.
        assertEquals(1, backEnd.to("/scenead_core_service/api/sdkWidgets/desktopPendantSwitch").size());

        DialogFragment guide = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("WidgetGuideDialog");
        ((AlertDialog) guide.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pinning is asynchronous; wait until the widget is bound.
        AppTest.idleUntil(() -> ids(NewAppWidget.class).length == 1);

        // Android tells the provider its first instance is there, then asks it to draw.
        new NewAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Enabling the first NewAppWidget also adds an EmptyWidget.
        assertEquals(1, ids(EmptyWidget.class).length);
        new NewAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids(NewAppWidget.class)));
        // Enable comes first, then the view is generated and then update runs, all with widget
        // type 1.
        assertEquals(List.of("enable1", "view", "update1"), generator.events);

        // A second check right after adding the widget shows no dialog and reports a skip.
        WidgetApi.checkAndShowGuideConfirmDialog(main, main.getSupportFragmentManager(), callback);
        assertEquals(List.of("skip"), skipped);
    }

    @Test
    public void widgetClicksOpenTheLauncherPageOrTheSetTarget() {
        AppTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Clicking the root of the empty widget starts AppWidgetUpdateService rather than an
        // activity.
        int id = widgets.createWidget(EmptyWidget.class, R.layout.empty_widget);
        widgets.getViewFor(id).findViewById(R.id.root).performClick();
        // With no target set, the click opens the launcher activity.
        assertEquals(MainActivity.class.getName(), clickedThrough().getComponent().getClassName());

        WidgetApi.setEmptyWidgetClickTarget(app, ListActivity.class);
        widgets.getViewFor(id).findViewById(R.id.root).performClick();
        assertEquals(ListActivity.class.getName(), clickedThrough().getComponent().getClassName());

        // The 3x1 click carries its own flag asking for the default launch activity.
        Intent threeByOne = new Intent(app, AppWidgetUpdateService.class)
                .putExtra(AppWidgetUpdateService.EXTRA_TYPE, AppWidgetUpdateService.TYPE_3X1_CLICK)
                .putExtra(AppWidgetUpdateService.EXTRA_START_DEFAULT_LAUNCH_ACTIVITY, true);
        Robolectric.buildService(AppWidgetUpdateService.class, threeByOne).create().startCommand(0, 1);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A sticky restart after the process died brings no intent.
        Robolectric.buildService(AppWidgetUpdateService.class).create().get().onStartCommand(null, 0, 2);
    }

    /** Runs the service the widget's click started and returns the activity it opened. */
    static Intent clickedThrough() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(AppWidgetUpdateService.TYPE_1X1_CLICK, service.getStringExtra(AppWidgetUpdateService.EXTRA_TYPE));
        Robolectric.buildService(AppWidgetUpdateService.class, service).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return opened;
    }
}
