package com.xm.ark.ext;

/**
 * Result of the ShuMeng device state query.
 */
public interface ShuMengDeviceStateListener {
    /**
     * @param success    false when no device id was obtained or the query failed
     * @param deviceType ShuMeng's device_type, -1 when unknown
     * @param cheatType  ShuMeng's cheat_type, may be empty or null
     */
    void onDeviceStateResult(boolean success, int deviceType, String cheatType);
}
