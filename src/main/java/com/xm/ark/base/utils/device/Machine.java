package com.xm.ark.base.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

/**
 * Device facts the SDK sends with its requests: ids, user agents, network, install time, location
 * and the developer switches.
 */
public class Machine {

    /**
     * Cached per process; volatile so that a value written by one thread is seen by the others.
     */
    private static volatile String sAndroidId;
    private static volatile String sUserAgentWeb;

    private Machine() {
    }

    /**
     * The Android id, read once per process.
     */
    public static String getAndroidId(Context context) {
        // An empty result isn't kept, so an id that couldn't be read is retried on the next call.
        if (TextUtils.isEmpty(sAndroidId)) {
            sAndroidId = getDeviceAndroidId(context);
        }
        return sAndroidId;
    }

    /**
     * The Android id as the system has it now ("" when it can't be read).
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The system can answer null; callers always get a string.
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI when the phone-state permission is granted and the system still gives it, else "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE the call would throw SecurityException, so it isn't attempted.
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists from Android O. On Android 10 and later ordinary apps get a
            // SecurityException here, which ends as "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the web view's default user agent once; the http user agent is used until then.
     */
    public static void initUserAgent(Context context) {
        // Read at most once successfully; while it is empty, every call tries again.
        if (!TextUtils.isEmpty(sUserAgentWeb) || context == null) {
            return;
        }
        try {
            // This can fail while the WebView package is missing or updating; getUserAgentWeb then
            // serves the http agent.
            sUserAgentWeb = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            sUserAgentWeb = null;
        }
    }

    public static String getUserAgentWeb() {
        return !TextUtils.isEmpty(sUserAgentWeb) ? sUserAgentWeb : getUserAgentHttp();
    }

    public static String getUserAgentHttp() {
        // The runtime's http.agent property; it may be absent, which gives "".
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    public static boolean isNetworkOK(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that isn't connected yet, such as one still connecting, counts as not
        // OK.
        return info != null && info.isConnected();
    }

    /**
     * The network type: "wifi", "2g", "3g", "4g", "5g", "mobile" (other cellular), "none" or
     * "unknown".
     */
    @SuppressLint("MissingPermission")
    public static String buildNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Ethernet, Bluetooth, VPN and other non-cellular types all report "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // The cellular subtype picks the generation; subtypes not listed here, including an
        // unknown one, report "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the app was first installed (ms), 0 when unknown.
     */
    public static long getInstallTime(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The last known location as {longitude, latitude}, or null without the permission or a fix.
     */
    @SuppressLint("MissingPermission")
    public static double[] getLocation(Context context) {
        if (context == null) {
            return null;
        }
        // Either permission is enough; with only the coarse one, the fixes are coarse.
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            Location best = null;
            // Only enabled providers are asked, and the newest fix by its time wins. For example,
            // a GPS fix 10 minutes old loses to a network fix 1 minute old.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            // Longitude comes first, then latitude.
            return best != null ? new double[]{best.getLongitude(), best.getLatitude()} : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isOpenDevelopmentSettings(Context context) {
        // A missing setting reads as 0, meaning off.
        return readGlobalFlag(context, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
    }

    public static boolean isOpenUsbDebug(Context context) {
        return readGlobalFlag(context, Settings.Global.ADB_ENABLED);
    }

    /**
     * Whether Huawei Share is switched on (its system setting "huawei_share_switch").
     */
    public static boolean isOpenHwShare(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // The switch is looked for in both the System and the Global tables; a nonzero value
            // in either counts as on.
            return Settings.System.getInt(context.getContentResolver(), "huawei_share_switch", 0) != 0
                    || Settings.Global.getInt(context.getContentResolver(), "huawei_share_switch", 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean readGlobalFlag(Context context, String name) {
        if (context == null) {
            return false;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), name, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
