/*
 * Holds one ad platform's credentials and bidding mode, bound from JSON by fastjson through the
 * @JSONField names. The field initializer makes bidType the C2S value whenever the JSON leaves it
 * out. toList returns the id, key and secret in a fixed order.
 */
package com.xm.ark.adcore.ad.loader.config;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * AdSourceIDConfig
 */
public class AdSourceIDConfig {
    /**
     * These are the two values bidType is compared against; the default is BIDDING_MODE_C2S (2).
     */
    public static final int BIDDING_MODE_S2S = 1;
    public static final int BIDDING_MODE_C2S = 2;
    /**
     * 平台类型
     */
    @JSONField(name = "platform")
    public String platform;
    /**
     * key
     */
    @JSONField(name = "appKey")
    public String appKey;
    /**
     * id
     */
    @JSONField(name = "appId")
    public String appId;
    /**
     * 密钥
     */
    @JSONField(name = "appSecretKey")
    public String appSecret;
    /**
     * 竞价模式
     */
    @JSONField(name = "bidType")
    public int bidType = BIDDING_MODE_C2S;

    /**
     * Callers index the list by position: 0 is appId, 1 is appKey and 2 is appSecret. Null fields
     * are kept as null entries, so the size is always 3.
     */
    public List<String> toList() {
        List<String> list = new ArrayList<>();
        list.add(appId);
        list.add(appKey);
        list.add(appSecret);
        return list;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdSourceIDConfig{" +
                "platform='" + platform + '\'' +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", bidType=" + bidType +
                '}';
    }
}
