package com.xm.ark.adcore.core;

/**
 * 设备标记：初始化时从 SceneAdParams 取得标记位，注销中等场景由 SceneAdSdk.setDeviceFlag 打上设备标记。
 */
public class DeviceFlagManager {

    /**
     * volatile lets readers on other threads see a flag set on any thread.
     */
    private volatile boolean deviceFlag;

    private DeviceFlagManager() {
    }

    public static DeviceFlagManager getInstance() {
        // Holder is initialised on the first call, and class initialisation makes the creation
        // thread-safe.
        return Holder.INSTANCE;
    }

    /** The SDK reads none of these flags yet. */
    public void setFlags(int flags) {
    }

    public void setDeviceFlag(boolean deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public boolean isDeviceFlagEnabled() {
        return deviceFlag;
    }

    private static class Holder {
        private static final DeviceFlagManager INSTANCE = new DeviceFlagManager();
    }
}
