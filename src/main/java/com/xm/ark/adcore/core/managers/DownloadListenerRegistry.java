package com.xm.ark.adcore.core.managers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.installReminder.InstallReminderManager;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * 注册广告下载应用的安装监听：系统广播有应用安装完成时交给 InstallReminderManager，
 * 由它判断是否为广告下载的应用并上报安装状态。
 */
public class DownloadListenerRegistry {

    private static final String TAG = "xmscenesdk_DOWNLOAD";

    private static BroadcastReceiver installReceiver;

    /**
     * 每个进程只注册一次
     */
    public void register() {
        Application application = SceneAdSdk.getApplication();
        // With no application there is nothing to register on, so the call returns and a later
        // call may retry.
        if (application == null) {
            return;
        }
        // The class lock on a static receiver keeps one registration per process.
        synchronized (DownloadListenerRegistry.class) {
            if (installReceiver != null) {
                return;
            }
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent != null ? intent.getData() : null;
                    // Package broadcasts carry "package:<name>", so the scheme-specific part is
                    // the package name.
                    String packageName = data != null ? data.getSchemeSpecificPart() : null;
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    LogUtils.logd(TAG, "应用安装完成：" + packageName);
                    InstallReminderManager.getInstance().handelAppInstall(packageName);
                }
            };
            // ACTION_PACKAGE_ADDED also arrives when an app is updated. The filter matches only
            // with the package data scheme.
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            try {
                // Registered on the Application and never unregistered, so it lives as long as the
                // process.
                application.registerReceiver(installReceiver, filter);
            } catch (Exception e) {
                // Cleared on failure so that a later register call tries again.
                installReceiver = null;
                LogUtils.loge(TAG, e);
            }
        }
    }
}
