package com.alrorex.xyrj;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;

import unnamed.AppInfo;
import unnamed.AppInfoProvider;

/**
 * The app's start: records the app's own facts for its pages and starts the SDK with the app's
 * values (its net mode is the app's setting sdk_net_mode).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PackageInfo packageInfo = new PackageInfo();
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Set before the SDK starts, so pages can read the version and the show_ext_layout flag.
        AppInfoProvider.setAppInfo(new AppInfo(packageInfo.versionName, getResources().getBoolean(R.bool.show_ext_layout)));

        // Every SDK value comes from resources, so builds differ only in their resource values.
        SceneAdParams params = SceneAdParams.builder()
                .netMode(getResources().getInteger(R.integer.sdk_net_mode))
                .appName(getString(R.string.app_name))
                .appVersion(packageInfo.versionName)
                .appVersionCode(packageInfo.versionCode)
                .prdid(getString(R.string.sdk_prdid))
                .channel(getString(R.string.sdk_channel))
                .build();
        // Both start calls take the same params object, in this order.
        SceneAdSdk.initSdk(this, params);
        SceneAdSdk.initSdkInternal(this, params);
    }
}
