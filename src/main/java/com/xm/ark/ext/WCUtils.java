package com.xm.ark.ext;

import android.content.Context;
import android.provider.Settings;

import com.blankj.utilcode.util.PhoneUtils;

/**
 * Device facts for the risk properties.
 */
public final class WCUtils {

    public static final WCUtils INSTANCE = new WCUtils();

    private WCUtils() {
    }

    /**
     * Any exception from PhoneUtils is read as no SIM being ready, so callers never see it.
     */
    public boolean isSimCardReady() {
        try {
            return PhoneUtils.isSimCardReady();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether USB debugging (adb) is switched on in the developer settings.
     */
    public boolean isUSBDebugSetting(Context context) {
        // A missing setting reads as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }
}
