/*
 * A test screen that loads one ad position, identified by the id in the launching intent, into a
 * layout container and displays the worker's debug log. start() puts the id under "SPLASH_AD".
 * onCreate reads it, builds an AdWorker with the container and a listener, and calls load. The
 * listener shows the ad as soon as it loads, writes the debug log to the screen on load or
 * failure, and finishes the activity when the ad closes. onDestroy releases the worker
 * asynchronously.
 */
package com.xm.ark.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.R;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

public class SplashTestActivity extends AppCompatActivity {

    /**
     * The id travels as the "SPLASH_AD" string extra, which onCreate reads back.
     */
    public static void start(Context context, String adId){
        Intent intent = new Intent(context, SplashTestActivity.class);
        intent.putExtra("SPLASH_AD",adId);
        context.startActivity(intent);
    }
    private AdWorker mAdWorker;
    private TextView mDebugMessageTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scenead_activity_splash_test);

        mDebugMessageTextView = findViewById(R.id.debug_message);
        TextView mTestAdText = findViewById(R.id.test_ad_num);

        // Without the extra this is null, and the label then reads "测试广告位 null".
        String splashAd = getIntent().getStringExtra("SPLASH_AD");
        mTestAdText.setText("测试广告位 "+splashAd);

        //开屏广告渲染容器
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_ad_container);

        AdWorkerParams adWorkerParams=new AdWorkerParams();
        // The splash container is handed over through the banner-container setter; it is the only
        // view the worker is given.
        adWorkerParams.setBannerContainer(frameLayout);

        SceneAdRequest adRequest = new SceneAdRequest(splashAd);
        EmptyAdListener adWorkerListener = new EmptyAdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailed(String message) {
                super.onAdFailed(message);

                // Guards against callbacks arriving after onDestroy has cleared the field.
                if (mAdWorker != null) {
                    mDebugMessageTextView.setText(mAdWorker.getDebugLog());
                }
            }


            @Override
            public void onAdLoaded() {
                if (mAdWorker != null) {
                    // Shown immediately on load. The log is read after showing, so it includes the
                    // show step.
                    mAdWorker.showWithActivity(SplashTestActivity.this);
                    mDebugMessageTextView.setText(mAdWorker.getDebugLog());
                }
            }
        };

        // Assigned before load() runs, so callbacks fired during loading already see a non-null
        // worker.
        mAdWorker = new AdWorker(SplashTestActivity.this, adRequest, adWorkerParams, adWorkerListener);
        mAdWorker.load();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdWorker != null) {
            // Clearing the field after destroyAsync makes any late listener callback skip its
            // worker calls.
            mAdWorker.destroyAsync();
            mAdWorker = null;
        }
    }


}
