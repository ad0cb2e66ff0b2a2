/*
 * Enumerates the kinds of ad source, pairing each with a fixed int code and a description read
 * through getType and getDesc.
 */
package com.xm.ark.adcore.global;

public enum AdSourceType {

    // 出错
    ERROR(-1, "ERROR"),
    // 未定义的
    OTHER(0, "other"),
    // 机历视频
    REWARD_VIDEO(1, "机历视频"),
    // 全屏视频
    FULL_VIDEO(2, "全屏视频"),
    // 信息流
    FEED(3, "信息流"),
    // 插屏
    INTERACTION(4, "插屏"),
    // 开屏
    SPLASH(5, "开屏"),
    // banner
    BANNER(6, "banner"),
    // 通知栏
    NOTIFICATION(7, "通知栏");


    /**
     * Codes run from -1 for ERROR up to 7 for NOTIFICATION, and OTHER's 0 marks an undefined kind.
     */
    private final int type;
    private final String desc;

    AdSourceType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }
}
