/*
 * Tracks APK downloads tied to ads and, after a delay, prompts again to install a downloaded APK
 * that is still not installed, reporting each step as an "ad_install_reminder" statistics event.
 * scan is the entry point: it dispatches on the ad source and schedules one of three Runnables
 * through AsyncRunner.runDelayed. Two static concurrent maps are shared. waitInstallApp maps a
 * package name to the record to report once that package is installed. scanningApps holds pending
 * checks, so the same CSJ file or Mustang package is not scheduled twice. The checkers fill
 * waitInstallApp after prompting, and handelAppInstall reports and removes the matching entry.
 */
package com.xm.ark.adcore.installReminder;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.installReminder.data.InstallAppData;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AsyncRunner;

public class InstallReminderManager {


    /**
     * Volatile, so that the double-checked locking in getInstance hands other threads only a fully
     * constructed instance.
     */
    private volatile static InstallReminderManager installReminderManager;


    // 这里存储的一些记录表
    private static Map<String, InstallAppData> waitInstallApp = new ConcurrentHashMap<>();
    /**
     * Keyed by APK file path for CSJ scans and by package name for Mustang scans. An entry lives
     * from scheduling in scan until the matching checker's run removes it.
     */
    private static Map<String, InstallAppData> scanningApps = new ConcurrentHashMap<>();
    /**
     * Each flag gates one checker. When the flag is false, the checker returns just before
     * AppUtils.installApp, so neither the install prompt nor the "触发安装提醒" event happens.
     */
    private boolean csjReminderUsable = false;
    private boolean gdtReminderUsable = false;
    private boolean commonReminderUsable = false;
    // 各信息源延迟多久开始检测（毫秒）
    private long gdtPromptingTime = 1000 * 45;
    /**
     * All three delays are 1000 * 45 = 45,000 ms, so each scheduled check runs about 45 seconds
     * after scan is called.
     */
    private long csjPromptingTime = 1000 * 45;
    private long commonPromptingTime = 1000 * 45;

    private InstallReminderManager() {

    }

    /**
     * Sends one event whose install_state is whatever appData holds at call time, so callers set
     * the state first. The same record object may be reported several times with different states.
     */
    private void doStatistics(InstallAppData appData) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("install_state", appData.getInstallState());
        properties.put("ad_type", appData.getAdType());
        properties.put("ad_placement", appData.getAdPlacement());
        properties.put("ad_resource_id", appData.getAdResourceId());
        properties.put("ad_source", appData.getAdSource());
        StatReporter.getInstance(SceneAdSdk.getApplication()).reportMapEvent("ad_install_reminder", properties);
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static InstallReminderManager getInstance() {
        if (installReminderManager == null) {
            synchronized (InstallReminderManager.class) {
                if (installReminderManager == null) {
                    installReminderManager = new InstallReminderManager();
                }
            }
        }
        return installReminderManager;
    }

    /**
     * packageName must not be null, because ConcurrentHashMap.containsKey throws
     * NullPointerException for a null key. The entry is removed after reporting, so a later
     * install of the same package reports nothing unless it is recorded again.
     */
    public void handelAppInstall(String packageName) {
        if (waitInstallApp.containsKey(packageName)) {
            // 当 包名 在 待安装的应用里时，说明当前安装的应用是广告安装的，上报对应的安装状态
            doStatistics(waitInstallApp.get(packageName));
            waitInstallApp.remove(packageName);
        }
    }

    public void recordWaitInstallApp(String packageName, InstallAppData appData) {
        if (TextUtils.isEmpty(packageName) || appData == null) {
            return;
        }
        // A later call for the same package replaces the earlier record, so only the latest ad
        // data is reported on install.
        waitInstallApp.put(packageName, appData);
    }

    public void scan(InstallAppData appData) {
        if (appData == null) {
            return;
        }

        // TextUtils.equals tolerates a null source, and any source other than "GDT", "CSJ" or
        // "Mustang" is ignored. The GDT branch has no duplicate check, so every call schedules
        // another scanner.
        if (TextUtils.equals(appData.getAdSource(), "GDT")) {
            // 广点通的开启扫描文件夹中 文件是否存在
            AsyncRunner.runDelayed(new GdtApkScanner(appData), gdtPromptingTime);
        } else if (TextUtils.equals(appData.getAdSource(), "CSJ")) {
            // A non-empty file path is required because it is also the scanningApps key. A path
            // already being checked is skipped until its CsjInstallChecker removes it.
            if (!TextUtils.isEmpty(appData.getFilePath()) && !scanningApps.containsKey(appData.getFilePath())) {
                // 将待安装的文件缓存到表中，避免重复替换
                scanningApps.put(appData.getFilePath(), appData);
                AsyncRunner.runDelayed(new CsjInstallChecker(appData), csjPromptingTime);
                LogUtils.loge("InstallReminderManager", appData.toString());
            }
        } else if (TextUtils.equals(appData.getAdSource(), "Mustang")) {
            // 当前的包名已在待安装表中，且尚未在检测中
            if (waitInstallApp.containsKey(appData.getPackageName()) && !scanningApps.containsKey(appData.getPackageName()) && !TextUtils.isEmpty(appData.getFilePath())) {
                // 已经记录过第三方安装，这里延迟检测是否需要再次提示安装
                InstallAppData installAppData = waitInstallApp.get(appData.getPackageName());
                // Example: a first call for package "p" with no file path falls to the else branch
                // and stores its record. A later call for "p" with a path copies that path onto
                // the stored record, marks "p" as scanning and schedules the checker on the stored
                // record, so that record's ad fields are the ones reported.
                installAppData.setFilePath(appData.getFilePath());
                scanningApps.put(appData.getPackageName(), installAppData);
                AsyncRunner.runDelayed(new MustangInstallChecker(installAppData), commonPromptingTime);
            }else {
                // Any Mustang call that schedules nothing, including a repeat while a check is
                // pending, overwrites the waiting record with this one. The package name must be
                // non-null here for the map.
                appData.setInstallState("第三方安装成功");
                waitInstallApp.put(appData.getPackageName(), appData);
            }
        }
    }

    private class GdtApkScanner implements Runnable {
        private InstallAppData appData;

        public GdtApkScanner(InstallAppData apkData) {
            this.appData = apkData;
        }

        /**
         * Returns the newest APK in the directory whose package is not installed, or null.
         * Installed APKs met before that file cause at most one "第三方安装成功" report per call.
         * Example: a.apk (time 300, installed), b.apk (time 200, not installed), c.apk (time 100):
         * a is reported, b is returned and c is never parsed. A null listFiles result makes
         * files.length throw, and the catch turns that, like any exception, into null.
         */
        private File findInstallableApk(String absolutePath) {
            try {
                File fileDir = new File(absolutePath);
                if (fileDir.isDirectory()) {
                    File[] files = fileDir.listFiles();
                    if (files.length < 1) return null;
                    List<File> apkFiles = new ArrayList(files.length);
                    Collections.addAll(apkFiles, files);
                    Collections.sort(apkFiles, new Comparator<File>() {
                        @Override
                        public int compare(File file, File t1) {
                            // Sorts in descending lastModified order, so the loop sees the most
                            // recently written file first.
                            if (file.lastModified() > t1.lastModified()) return -1;
                            else if (file.lastModified() == t1.lastModified()) return 0;
                            else return 1;
                        }
                    });
                    boolean reported = false;
                    for (File f : apkFiles) {
                        // The name test is a substring match, so any name containing ".apk"
                        // qualifies. getPackageArchiveInfo returns null for a file it cannot
                        // parse, and such files fall through both branches.
                        if (f.exists() && f.getName().contains(".apk")) {
                            PackageInfo apkInfo = SceneAdSdk.getApplication().getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            if (apkInfo != null && !AppUtils.isAppInstalled(apkInfo.packageName)) {
                                return f;
                            } else if (apkInfo != null && !reported) {
                                reported = true;
                                appData.setInstallState("第三方安装成功");
                                doStatistics(appData);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void run() {
            File file = null;
            // Picks the directory by source: CSJ uses the app's external "Download" files folder,
            // and GDT uses "com_qq_e_download/apk" under the external cache folder. Any other
            // source leaves file null, and run ends.
            if ("CSJ".equals(appData.getAdSource())) {
                file = SceneAdSdk.getApplication().getExternalFilesDir("Download");
            } else if ("GDT".equals(appData.getAdSource())) {
                File cacheDir = SceneAdSdk.getApplication().getExternalCacheDir();
                file = new File(cacheDir, "com_qq_e_download/apk");
            }
            if (file == null || !file.exists()) return;
            File apkFile = findInstallableApk(file.getAbsolutePath());
            if (apkFile != null && apkFile.exists()) {
                LogUtils.logd("InstallReminderManager", apkFile.getName());
                // 此时 存在文件了，且文件还没被安装，那么就安装  这里要判断当前的点击渠道是 gdt 还是 csj
                if ("CSJ".equals(appData.getAdSource()) && !csjReminderUsable)
                    return;
                if ("GDT".equals(appData.getAdSource()) && !gdtReminderUsable)
                    return;
                AppUtils.installApp(apkFile);
                // The archive is parsed again after the prompt to get the package name that keys
                // the waitInstallApp entry.
                PackageInfo apkInfo = SceneAdSdk.getApplication().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                appData.setInstallState("触发安装提醒");
                doStatistics(appData);

                // The event above is sent before the state changes, so it says "触发安装提醒". The
                // stored record then carries "重复提示安装成功", which handelAppInstall reports if that
                // package is later installed.
                appData.setInstallState("重复提示安装成功");
                // 安装了就将记录安装表记录上
                waitInstallApp.put(apkInfo.packageName, appData);
            }
        }
    }

    private class CsjInstallChecker implements Runnable {
        private InstallAppData appData;

        public CsjInstallChecker(InstallAppData appData) {
            this.appData = appData;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(appData.getFilePath())) {
                File apkFile = new File(appData.getFilePath());
                if (!TextUtils.isEmpty(appData.getFilePath())) {
                    // The path is freed before any file checks, so even a missing or non-APK file
                    // lets a later scan of the same path be scheduled.
                    scanningApps.remove(appData.getFilePath());
                }
                if (apkFile.exists() && apkFile.getName().contains(".apk")) {
                    PackageInfo apkInfo = SceneAdSdk.getApplication().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (apkInfo != null && AppUtils.isAppInstalled(apkInfo.packageName)) {

                        // An already installed package produces two events from the same record,
                        // "第三方安装成功" and then "穿山甲安装回调", and no prompt.
                        appData.setInstallState("第三方安装成功");
                        doStatistics(appData);

                        appData.setInstallState("穿山甲安装回调");
                        doStatistics(appData);
                        return;
                    }
                    // 此时 存在文件了，且文件还没被安装，安装一遍
                    if ("CSJ".equals(appData.getAdSource()) && !csjReminderUsable)
                        return;
                    AppUtils.installApp(apkFile);
                    appData.setInstallState("触发安装提醒");
                    doStatistics(appData);

                    appData.setInstallState("重复提示安装成功");
                    // 安装了就将记录安装表记录上
                    if (apkInfo != null) {
                        // Recorded only when the archive parsed, because its package name is the
                        // map key.
                        waitInstallApp.put(apkInfo.packageName, appData);
                    }
                }
            }

        }
    }

    private class MustangInstallChecker implements Runnable {

        private InstallAppData appData;

        public MustangInstallChecker(InstallAppData installAppData) {
            this.appData = installAppData;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(appData.getFilePath())) {
                File apkFile = new File(appData.getFilePath());
                // Removed by package name, the same key scan used for Mustang entries, so a later
                // scan of this package can be scheduled again.
                scanningApps.remove(appData.getPackageName());
                if (apkFile.exists() && apkFile.getName().contains(".apk")) {
                    PackageInfo apkInfo = SceneAdSdk.getApplication().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (apkInfo != null && AppUtils.isAppInstalled(apkInfo.packageName)) {
                        // 这种情况不算重复安装
                        return;
                    }
                    // 此时 存在文件了，且文件还没被安装，安装一遍
                    if ("Mustang".equals(appData.getAdSource()) && !commonReminderUsable)
                        return;
                    AppUtils.installApp(apkFile);
                    appData.setInstallState("触发安装提醒");
                    doStatistics(appData);

                    appData.setInstallState("重复提示安装成功");
                    // 安装了就将记录安装表记录上
                    if (apkInfo != null) {
                        waitInstallApp.put(apkInfo.packageName, appData);
                    }
                }
            }

        }
    }
}
