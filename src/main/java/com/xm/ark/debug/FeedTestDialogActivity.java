/*
 * Activity that loads one feed ad for a placement id passed in its intent, and shows the ad
 * worker's debug log in a text view. start packs the id under the "ad" extra, onCreate reads it
 * back and drives the load with fl_ad_container as the banner container, and onDestroy releases
 * the worker.
 */
package com.xm.ark.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.R;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

public class FeedTestDialogActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; the load callbacks check it for null before use.
     */
    private AdWorker mAdWorker;

    private TextView debugMessageTextView;

    public static void start(Context context, String adId) {
        Intent intent = new Intent(context, FeedTestDialogActivity.class);
        // The key "ad" must match the one read in onCreate.
        intent.putExtra("ad", adId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scenead_activity_feed_test_dialog);
        debugMessageTextView = findViewById(R.id.debug_message);
        findViewById(R.id.iv_close).setOnClickListener(view -> {
            finish();
            // The click is reported to the Sensors Data tracking helper after finish is requested.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        TextView tvTestAdNum = findViewById(R.id.test_ad_num);
        String adNum = getIntent().getStringExtra("ad");
        tvTestAdNum.setText("测试广告位 " + adNum);

        FrameLayout container = findViewById(R.id.fl_ad_container);
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        // The feed ad's container is handed to the worker through the banner-container parameter.
        adWorkerParams.setBannerContainer(container);

        mAdWorker = new AdWorker(this, new SceneAdRequest(adNum), adWorkerParams, new EmptyAdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailed(String errorInfo) {
                super.onAdFailed(errorInfo);
                if (mAdWorker != null) {
                    // On failure the debug log replaces the text, so the reason is visible in the
                    // dialog.
                    debugMessageTextView.setText(mAdWorker.getDebugLog());
                }
            }

            @Override
            public void onAdLoaded() {
                if (mAdWorker != null) {
                    // The ad is shown as soon as loading succeeds, and then the current debug log
                    // is displayed.
                    mAdWorker.showWithActivity(FeedTestDialogActivity.this);
                    debugMessageTextView.setText(mAdWorker.getDebugLog());
                }
            }

            @Override
            public void onAdShowed() {
                super.onAdShowed();
            }
        });
        mAdWorker.trackMPrepare();
        mAdWorker.load();
        mAdWorker.trackMGet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdWorker != null) {
            // Nulling the field after destroyAsync makes a late onAdLoaded or onAdFailed call skip
            // its work.
            mAdWorker.destroyAsync();
            mAdWorker = null;
        }
    }
}
