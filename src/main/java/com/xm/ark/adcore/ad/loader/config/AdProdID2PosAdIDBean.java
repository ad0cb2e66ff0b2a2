package com.xm.ark.adcore.ad.loader.config;

/**
 * 产品位ID与物理广告位ID的映射
 */
public class AdProdID2PosAdIDBean {
    /**
     * productID is the key side of the mapping; positionId is the physical position it maps to.
     */
    public String productID;
    public String positionId;
}
