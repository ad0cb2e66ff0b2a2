package com.xm.ark.adcore.ad.statistics.bean;

import lombok.Data;

/**
 * 一次 M_prepare / M_get / M_show 会话的统计数据
 */
@Data
public class SessionInfo {
    private String sessionId;
    /**
     * 广告位（物理位）
     */
    private String positionId;
    private String posName;
    private int adPositionType;
    private String adPositionTypeName;
    private String vAdPosId;
    private String vadPosName;
    private String stgId;
    private String stgName;
    private String crowdId;
    /**
     * 业务场景
     */
    private String sourceTag;
    private int priority;
    /**
     * 所属 unit 的 key
     */
    private String unitKey;
    /**
     * 是否取自缓存
     */
    private boolean cache;

    /**
     * M_prepare 调用时间与状态
     */
    private long prepareTime;
    /**
     * -1 marks that no prepare status has been recorded yet, as opposed to the int default 0.
     */
    private int prepareStatus = -1;
    private String prepareInfo;
    /**
     * 准备耗时
     */
    private long preTakeTime;
    /**
     * M_get 调用时间
     */
    private long preTakeStart;
    /**
     * 第一次调用 M_get 的时间
     */
    private Long mGetTime;
    /**
     * A boxed Long, so an unset value can be null.
     */
    private Long preTake;
    private boolean hasLoader;
    private double ecpm;
    private double ecpmReveal;

    /**
     * 请求中 / 填充的策略层级
     */
    private int requestingStgLevel;
    private int fillStgLevel;
    private int fillFeed;
    private Integer fillStatus;
    private long unitTake;

    /**
     * M_show 结果
     */
    private boolean shown;
    private int showStatus;
    private int showCode;
    private String showMessage;
    private int errorCode;

    /**
     * 准备完成的时间
     */
    public long getPreTakeEnd() {
        // For example, prepareTime 1000 and preTakeTime 250 give 1250.
        return prepareTime + preTakeTime;
    }

    /**
     * 本次 M_get 距离 M_prepare 的时长
     */
    public long getDefaultPreTake() {
        // Clamped at 0. An unset preTakeStart of 0 with prepareTime 1000 gives 0, not -1000.
        return Math.max(0, preTakeStart - prepareTime);
    }

    /**
     * 第一次 M_get 距离 M_prepare 的时长，未调用过 M_get 为null
     */
    public Long getRealPreTake() {
        // mGetTime is a Long, so null means M_get was never called.
        return mGetTime == null ? null : Math.max(0, mGetTime - prepareTime);
    }

    /**
     * The getters below expose fields under report names. Lombok still generates the field-named
     * getters, so both names exist.
     */
    public String getAdPosId() {
        return positionId;
    }

    public String getAdPosName() {
        return posName;
    }

    public int getAdPosType() {
        return adPositionType;
    }

    public String getAdPosTypeName() {
        return adPositionTypeName;
    }

    public String getVAdPosName() {
        return vadPosName;
    }

    public String getAdScene() {
        return sourceTag;
    }

    public String getCrowdPackId() {
        return crowdId;
    }

    public double getEcpmNumber() {
        return ecpm;
    }

    public double getEcpmReal() {
        return ecpmReveal;
    }

    public Long getTake() {
        return preTake;
    }

    /**
     * True when a loader was found, whether or not the ad was shown.
     */
    public boolean isFill() {
        return hasLoader;
    }

    public boolean isSuccess() {
        return shown;
    }

    public int getResultCode() {
        return showCode;
    }

    public String getResultInfo() {
        return showMessage;
    }

    public int getErrorType() {
        return errorCode;
    }

    public int getStgFeed() {
        return requestingStgLevel;
    }

    public int getGetFeed() {
        return fillStgLevel;
    }
}
