package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.branevan.page29.MineFragment;
import com.branevan.page29_tab1.DataParseModel;
import com.branevan.page29_tab1.ListActivity;
import com.branevan.page29_tab1.ListInfoActivity;
import com.branevan.page29_tab2.ListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppInfo;
import unnamed.AppInfoProvider;

/** The app's jobs, from its start as Android makes it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Starts the manifest's launcher activity, as Android does once the Application is up. */
    static AppCompatActivity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The activity Android would pick from the manifest. With no launcher, the intent is null
        // and this fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() runs create, start and resume, so views are laid out. The cast requires an
            // AppCompatActivity launcher.
            return (AppCompatActivity) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idleUntil(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms, about 10 seconds, before the timeout assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Robolectric's paused looper runs posted tasks only when idled, and the sleep gives
            // worker threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper and lets the workers run for a bounded while: for checks that nothing happens. */
    static void idleFor(long millis) {
        // Wall-clock time, not the looper's clock, so real threads get real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Fragment page(AppCompatActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.page_frame);
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the next started intent in start order. If nothing was started, it is null and
        // getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Robolectric doesn't start the activity by itself, so it is built from the captured
        // intent.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static List<ListData> data(AppCompatActivity main) {
        return new androidx.lifecycle.ViewModelProvider(main).get(DataParseModel.class).getListDate();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the given type under the root whose text contains the given text. */
    static <T extends TextView> T find(View root, Class<T> type, String text) {
        // Depth-first, parent before children, and the first match in that order wins.
        if (type.isInstance(root) && ((TextView) root).getText().toString().contains(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views under the root, a line each. */
    static String texts(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view hides its whole subtree, so its children aren't visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void startShowsTheFourPages() {
        AppCompatActivity main = launch();
        assertTrue(main instanceof MainActivity);
        // App info is already set by the time the launcher activity is up.
        assertNotNull(AppInfoProvider.getAppInfo());
        assertTrue(page(main) instanceof com.branevan.page29_tab1.TabFragment);
        main.findViewById(R.id.tab_list).performClick();
        assertTrue(page(main) instanceof com.branevan.page29_tab2.TabFragment);
        main.findViewById(R.id.tab_grid).performClick();
        assertTrue(page(main) instanceof com.branevan.page29_tab3.TabFragment);
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(page(main) instanceof MineFragment);
    }

    @Test
    public void tabOneOpensACategoryListThenItsDetail() {
        AppCompatActivity main = launch();
        // Waits for the model's data to load, at least four categories.
        idleUntil(() -> data(main).size() >= 4);
        // Category 1, item 2, which the list should show in its third row.
        ListData.ListInfoData item = data(main).get(1).list.get(2);

        main.findViewById(R.id.item_btn2).performClick();
        ListActivity list = follow(main, ListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list_view);
        assertEquals(data(main).get(1).list.size(), rows.getAdapter().getItemCount());
        idleUntil(() -> rows.getChildCount() > 2);
        // Rows show only the title's first line.
        assertEquals(item.title.split("\n")[0],
                ((TextView) rows.getChildAt(2).findViewById(R.id.item_title)).getText().toString());
        rows.getChildAt(2).performClick();
        ListInfoActivity detail = follow(list, ListInfoActivity.class);
        assertEquals(item.title.split("\n")[0], text(detail, R.id.title_name));
        assertEquals(item.content, text(detail, R.id.content));

        // item_btn6 opens category 0's item 1 directly, without the list.
        main.findViewById(R.id.item_btn6).performClick();
        ListInfoActivity featured = follow(main, ListInfoActivity.class);
        assertEquals(data(main).get(0).list.get(1).content, text(featured, R.id.content));
    }

    @Test
    public void tabTwoListsCategoryZeroAndOpensItsOwnDetail() {
        AppCompatActivity main = launch();
        main.findViewById(R.id.tab_list).performClick();
        RecyclerView rows = main.findViewById(R.id.list_view);
        // Rows drawn and data loaded, so the counts compare the finished list.
        idleUntil(() -> rows.getChildCount() > 0 && data(main).size() >= 4);
        assertEquals(data(main).get(0).list.size(), rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        com.branevan.page29_tab2.ListInfoActivity detail =
                follow(main, com.branevan.page29_tab2.ListInfoActivity.class);
        assertEquals(data(main).get(0).list.get(0).title.split("\n")[0], text(detail, R.id.title_name));
    }

    @Test
    public void tabThreeShowsATwoColumnGridOfTwelve() {
        AppCompatActivity main = launch();
        main.findViewById(R.id.tab_grid).performClick();
        RecyclerView grid = main.findViewById(R.id.list_view);
        // Twelve items in two columns make six rows.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void mineShowsTheVersionAndTheExtraSectionOnlyWhenFlagged() {
        AppCompatActivity main = launch();
        main.findViewById(R.id.tab_mine).performClick();
        // Default app info: version 1.0.0, with the extra section hidden.
        assertEquals("1.0.0", text(main, R.id.version_text));
        assertEquals(View.GONE, main.findViewById(R.id.ext_layout).getVisibility());

        // The page reads the info when shown, so switching away and back picks up the new value.
        AppInfoProvider.setAppInfo(new AppInfo("2.0", true));
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_mine).performClick();
        assertEquals("2.0", text(main, R.id.version_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ext_layout).getVisibility());
    }

    @Test
    public void weChatCallbackTakesTheIntentAndCloses() {
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(),
                com.alrorex.xyrj.wxapi.WXEntryActivity.class).putExtra("_wxapi_command_type", 1);
        Activity entry = Robolectric.buildActivity(com.alrorex.xyrj.wxapi.WXEntryActivity.class,
                fromWeChat).create().get();
        // The entry activity closes itself during create, after taking the intent.
        assertTrue(entry.isFinishing());
    }
}
