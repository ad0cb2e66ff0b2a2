/*
 * Hosts the welfare-center sign-in page. onCreate sets a white status bar, reads an optional
 * SceneAdPath from the launching intent, and adds one SceneSdkSignFragment configured with that
 * path and the start-from string. initIntent must run before initView, because the fragment
 * receives the mAdPath built there.
 */
package com.xm.ark.support.functions.sign_fuli;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.base.BaseActivity;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.sign_fuli.fragment.SceneSdkSignFragment;
import com.xm.ark.utils.StatusBarUtil;
import com.xm.ark.widget.CommonActionBar;

public class SceneSdkSignFuliActivity extends BaseActivity {
    /**
     * Title text shown in the action bar.
     */
    private static final String TITLE = "福利中心";
    private SceneAdPath mAdPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, Color.WHITE, Color.parseColor("#30000000"));
        setContentView(R.layout.activity_scene_sdk_sign_fuli);
        initIntent();
        initView();
    }

    private void initIntent() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only a parcelable that is a SceneAdPath is kept. Anything else leaves mAdPath null,
            // so the default below is used.
            Object object = bundle.getParcelable("start_from");
            if (object instanceof SceneAdPath) {
                mAdPath = (SceneAdPath) object;
            }
        }
        if (mAdPath == null) {
            mAdPath = new SceneAdPath();
        }
        // The activity id is forced to "5" whether the path came from the intent or was created
        // here, which overwrites any id passed in.
        mAdPath.setActivityId("5");
    }

    private void initView() {
        View fadeStatusBar = findViewById(R.id.sign_fuli_fade_status);
        StatusBarUtil.setFadeStatusBarHeight(getApplicationContext(), fadeStatusBar);

        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.sign_fuli_actionbar);
        actionBar.setTitle(TITLE);
        actionBar.setBackButtonOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // If the container already holds a fragment, for example one restored after recreation,
        // adding is skipped so a second copy is not stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.sign_fuli_container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SceneSdkSignFragment signFragment = SceneSdkSignFragment.newInstance();
        signFragment.setIsHideStatusBar(false);
        String startfrom = "";
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, which replaces the fragment's
            // default source. The fragment's getSignUrl then catches the failed encode and sends
            // an empty value.
            startfrom = getIntent().getStringExtra(SceneSdkSignFragment.KEY_START_FROM);
        }
        signFragment.setStartFrom(startfrom);
        signFragment.setAdPath(mAdPath);
        transaction.add(R.id.sign_fuli_container, signFragment);
        // Allows the add to go through even after state has been saved, at the cost of the
        // transaction being lost if the state is restored.
        transaction.commitAllowingStateLoss();

    }

}
