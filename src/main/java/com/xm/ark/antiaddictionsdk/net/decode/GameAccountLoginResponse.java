/*
 * Carries a game-account login reply as a plain bean: device ID, token, adult flag and the
 * playtime cap in hours for minors. Setters fill it and getters expose it.
 */
package com.xm.ark.antiaddictionsdk.net.decode;

import androidx.annotation.NonNull;

public class GameAccountLoginResponse {
    /**
     * 未成年人游戏时长上限（小时）
     */
    private float juvenilesPlayGameMaxHour;
    /**
     * 是否为成年人，1 为是。
     */
    private int isAdult;
    private String deviceId;
    private String token;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Only a stored 1 reads as adult; 0, an unset field or any other number gives false.
     */
    public boolean getIsAdult() {
        return isAdult == 1;
    }

    public float getJuvenilesPlayGameMaxHour() {
        return juvenilesPlayGameMaxHour;
    }

    public String getToken() {
        return token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public void setJuvenilesPlayGameMaxHour(float juvenilesPlayGameMaxHour) {
        this.juvenilesPlayGameMaxHour = juvenilesPlayGameMaxHour;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @NonNull
    @Override
    public String toString() {
        // The adult flag is left out of this text.
        return GameAccountLoginResponse.class.getSimpleName() + "-> deviceId: " + deviceId + ", juvenilesPlayGameMaxHour: " + juvenilesPlayGameMaxHour + ", token : " + token;
    }
}
