package com.alrorex.xyrj;

import android.app.Application;
import android.content.pm.PackageManager;

import unnamed.AppInfo;
import unnamed.AppInfoProvider;

/**
 * The app's start: records the app's own facts for its pages.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppInfoProvider.setAppInfo(new AppInfo(versionName, getResources().getBoolean(R.bool.show_ext_layout)));
    }
}
