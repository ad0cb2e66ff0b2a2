/*
 * Holds the event-type name constants for upload, eCPM comparison and load-next events. An
 * instance carries one name fixed at construction, alongside mutable group and ecpm fields.
 */
package com.xm.ark.adcore.ad.loader;

public class CompareEventConstants {

    /**
     * 广告填充后，上传广告结果的事件
     */
    public static final String UPLOAD_EVENT_TYPE = "UPLOAD_AD_UNIT_REQUEST_EVENT_TYPE";

    /**
     * 广告分层比价Event
     */
    public static final String COMPARE_ECPM_EVENT_TYPE = "COMPARE_BIDDING_GROUP_ECPM_TYPE";

    /**
     * 广告分层，解锁下一个的Event
     */
    public static final String COMPARE_LOAD_NEXT_EVENT_TYPE = "COMPARE_GROUP_LOAD_NEXT";

    public AdLoaderLayer group;
    public double ecpm;

    public final String name;

    public CompareEventConstants(String name) {
        this.name = name;
    }
}
