package com.xm.ark.adcore.ad.statistics.bean;

import androidx.annotation.Keep;

/**
 * 广告统计数据的公共部分：广告位与会话信息
 */
@Keep
public class StatisticsAdBaseBean {

    /**
     * 广告仓库 ID（产品位）
     */
    protected String positionId;
    /**
     * 广告位id（物理位）
     */
    protected String adPosId;
    /**
     * 逻辑广告位id
     */
    protected String adPosDbId;
    protected String adPosName;
    /**
     * 虚拟位
     */
    protected String vAdPosId;
    protected String vAdPosName;
    protected int adPositionType;
    protected String adPositionTypeName;
    /**
     * Differs from reqSessionId, which belongs to the configuration request.
     */
    protected String sessionId;
    /**
     * 请求配置的会话id
     */
    protected String reqSessionId;
    /**
     * 加载模式
     */
    protected String loadMode;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getAdPosDbId() {
        return adPosDbId;
    }

    public void setAdPosDbId(String adPosDbId) {
        this.adPosDbId = adPosDbId;
    }

    public String getAdPosName() {
        return adPosName;
    }

    public void setAdPosName(String adPosName) {
        this.adPosName = adPosName;
    }

    /**
     * The lowercase v after get ties the accessor to vAdPosId. Under JavaBeans rules, getVAdPosId
     * would derive the property VAdPosId instead.
     */
    public String getvAdPosId() {
        return vAdPosId;
    }

    public void setvAdPosId(String vAdPosId) {
        this.vAdPosId = vAdPosId;
    }

    public String getvAdPosName() {
        return vAdPosName;
    }

    public void setvAdPosName(String vAdPosName) {
        this.vAdPosName = vAdPosName;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public void setAdPositionType(int adPositionType) {
        this.adPositionType = adPositionType;
    }

    public String getAdPositionTypeName() {
        return adPositionTypeName;
    }

    public void setAdPositionTypeName(String adPositionTypeName) {
        this.adPositionTypeName = adPositionTypeName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReqSessionId() {
        return reqSessionId;
    }

    public void setReqSessionId(String reqSessionId) {
        this.reqSessionId = reqSessionId;
    }

    public String getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(String loadMode) {
        this.loadMode = loadMode;
    }
}
