/*
 * Holds an S2S bid result as mapped from snake_case JSON keys by fastjson's JSONField names.
 */
package unnamed;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 竞价结果数据
 */
public class S2sBiddingResponse {

    @JSONField(name = "status_code")
    public String statusCode;


    @JSONField(name = "reason")
    public String reason;

    @JSONField(name = "desc")
    public String desc;

    /**
     * Kept as text; callers must parse it into a number.
     */
    @JSONField(name = "price")
    public String price;

    /**
     * 物料类容
     */
    @JSONField(name = "adm")
    public String adm;

    /**
     * 胜出上报
     */
    @JSONField(name = "win_notice_url")
    public List<String> winNoticeUrls;

    /**
     * 竞败上报
     */
    @JSONField(name = "loss_notice_url")
    public List<String> lossNoticeUrls;
}
