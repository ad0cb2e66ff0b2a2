package com.xm.ark.debug;

import com.blankj.utilcode.util.SPUtils;

/**
 * Debug override of the device id. SceneAdSdkExt reads it back at the next start (debug builds
 * only) and hands it to SceneAdSdk.setDeviceId.
 */
public final class DeviceIdStore {

    static final String KEY_LOCAL_ANDROID_ID = "localAndroidId";

    private DeviceIdStore() {
    }

    public static void save(String deviceId) {
        // The trailing true makes SPUtils commit synchronously, so the value is written before
        // this returns.
        SPUtils.getInstance().put(KEY_LOCAL_ANDROID_ID, deviceId, true);
    }
}
