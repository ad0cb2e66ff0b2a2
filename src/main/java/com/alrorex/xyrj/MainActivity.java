package com.alrorex.xyrj;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branevan.page29.MineFragment;

/**
 * The launcher: four pages in one frame, switched by the tab bar below it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The index in this array is the page number showPage takes, so the order must match its
     * switch.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_list, R.id.tab_grid, R.id.tab_mine};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TABS.length; i++) {
            final int page = i;
            // Copied per pass so each listener keeps its own page number.
            findViewById(TABS[i]).setOnClickListener(v -> showPage(page));
        }
        // After recreation the fragment manager restores the shown page, so only a fresh start
        // picks page 0.
        if (savedInstanceState == null) {
            showPage(0);
        }
    }

    private void showPage(int page) {
        Fragment fragment;
        switch (page) {
            case 1: fragment = new com.branevan.page29_tab2.TabFragment(); break;
            case 2: fragment = new com.branevan.page29_tab3.TabFragment(); break;
            case 3: fragment = new MineFragment(); break;
            default: fragment = new com.branevan.page29_tab1.TabFragment(); break;
        }
        // Each switch builds a new fragment and replaces the old one. commitNow puts it in place
        // before the tabs are marked.
        getSupportFragmentManager().beginTransaction().replace(R.id.page_frame, fragment).commitNow();
        // Only the tab of the shown page stays selected.
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == page);
        }
    }
}
