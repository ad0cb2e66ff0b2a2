package com.xm.ark.base.utils.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * App-level device helpers: installed apps, launching them, the app's name and version, the
 * current process name.
 */
public class DeviceUtils {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private DeviceUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, ALIPAY_PACKAGE);
    }

    /**
     * Starts the package's launcher activity; false when it has none or can't be started.
     */
    public static boolean launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Packages without a launcher activity have no launch intent.
            if (intent == null) {
                return false;
            }
            // The context may be an Application or a Service, and starting an activity from those
            // needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the activity, adding NEW_TASK for a non-activity context; false when it can't be
     * started.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            // Without an activity to host it, the start throws unless NEW_TASK is set. The
            // caller's intent object is modified in place.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getAppName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label != null ? label.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name of the process this code runs in ("" when unknown).
     */
    public static String getProcessName(Context context) {
        // On Android P and later the name is read directly without asking ActivityManager; the
        // process scan remains the fallback for older releases or an empty name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = android.app.Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        if (context == null) {
            return "";
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
            if (processes != null) {
                // Matches this process by pid among the app's running processes.
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when no process entry matches this pid.
        return "";
    }
}
