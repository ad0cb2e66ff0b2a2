/*
 * Keeps the best bid record of the current session for each ad position type, and persists the
 * whole map as JSON in an MMKV store so it survives restarts. notifyLoaded replaces a record that
 * is missing, over a day old, from another session, or outbid; notifyShowed marks the matching
 * source as shown. The parameter lookup turns a live record into a short string map and evicts
 * expired records. Each change is written back on a background runner.
 */
package com.xm.ark.adcore.core.managers;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.mmkv.MMKV;
import com.xm.ark.adcore.ad.loader.AdComponentLoaderFactory;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.base.utils.MmkvUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import unnamed.AsyncRunner;

/**
 * Description : 用于广告竞价上报的记录存储管理
 */
public class BidRecordManager {

    private static final String LOG_TAG = "xmscenesdk_AD_LOAD_BID_RECORD";

    private static final String STORE_NAME = "BID_RECORD";
    private static final String STORE_KEY = "KEY_BID_RECORD";

    private final MMKV store;
    /**
     * One record per position type; a concurrent map because serialization on the background
     * runner can overlap with updates from callers.
     */
    private final Map<Integer, BidRecordBean> bidRecords;

    /**
     * Loading in the constructor means records from the previous run are present before the first
     * getInstance call returns.
     */
    private BidRecordManager() {
        bidRecords = new ConcurrentSkipListMap<>();
        store = MmkvUtils.getMmkv(STORE_NAME);
        load();
    }

    public static BidRecordManager getInstance() {
        return BidRecordManagerHolder.INSTANCE;
    }

    private static final class BidRecordManagerHolder {
        private static final BidRecordManager INSTANCE = new BidRecordManager();
    }

    public void notifyShowed(String sessionId, String sourceSessionId, int adPosType) {
        LogUtils.logv(LOG_TAG, "RECORD: notifyShowed: sourceSessionId=" + sourceSessionId
                + ", adPosType=" + adPosType + ", sessionId=" + sessionId);

        BidRecordBean bean = bidRecords.get(adPosType);
        if (bean == null) return;

        // Only a record whose source session matches is marked; a show for any other source
        // changes nothing and persists nothing.
        if (sourceSessionId != null && sourceSessionId.equals(bean.sourceSessionId)) {
            bean.isShowed = true;
            persistAsync();
        }
    }

    public void notifyLoaded(final boolean fromUnit, String sessionId, final String sourceSessionId,
                             String adPosId, final String adPositionId, final int adPosType, final double ecpm,
                             final String sourceType, final boolean isShowed, final long requestTime) {

        LogUtils.logv(LOG_TAG, "RECORD:【notifyLoaded】sourceSessionId=" + sourceSessionId
                + ", ecpm=" + ecpm
                + ", adPosType=" + adPosType
                + ", adPosId=" + adPosId
                + ", adPositionId=" + adPositionId
                + ", sourceType=" + sourceType
                + ", fromUnit=" + fromUnit
                + ", sessionId=" + sessionId
                + ", isShowed=" + isShowed
                + ", requestTime=" + requestTime
        );

        // Without a source session or a position ID nothing is recorded.
        if (sourceSessionId == null || adPositionId == null) return;

        BidRecordBean bidRecordBean = bidRecords.get(adPosType);
        if (bidRecordBean != null && LogUtils.isLogEnable()) {
            LogUtils.logv(LOG_TAG, "RECORD: notifyLoaded: 原bidRecordBean=" + JSON.toJSONString(bidRecordBean));
        }

        // Replacement rule: with a stored ecpm of 12.0 in the same session, 15.0 replaces it but
        // 12.0 or 10.0 does not; a different session or an expired record is replaced whatever the
        // price.
        if (bidRecordBean == null || isExpired(bidRecordBean)
                || !sessionId.equals(bidRecordBean.sessionId)
                || bidRecordBean.ecpm < ecpm) {

            // The new record takes isShowed from the caller, so a replacement can reset the shown
            // mark.
            bidRecords.put(adPosType, new BidRecordBean(sessionId, sourceSessionId, adPosId,
                    adPositionId, adPosType, ecpm, sourceType, isShowed, requestTime));

            persistAsync();
        }
    }

    public ArrayMap<String, String> getBaiduParams(int adPosType, boolean fromUnit) {
        BidRecordBean bidRecordBean = bidRecords.get(adPosType);
        if (bidRecordBean != null) {
            // An expired record is removed when read and the removal is persisted, and the caller
            // gets null just as when no record exists.
            if (isExpired(bidRecordBean)) {
                bidRecords.remove(adPosType);
                this.persistAsync();
            } else {
                ArrayMap<String, String> retMap = new ArrayMap<>();

                // Four known source type strings map to the digits 1 to 4; any other value,
                // including null, maps to 5.
                if ("CSJ".equals(bidRecordBean.sourceType)) {
                    retMap.put("A", "1");
                } else if ("baidu".equals(bidRecordBean.sourceType)) {
                    retMap.put("A", "2");
                } else if ("GDT".equals(bidRecordBean.sourceType)) {
                    retMap.put("A", "3");
                } else if ("KuaiShou".equals(bidRecordBean.sourceType)) {
                    retMap.put("A", "4");
                } else {
                    retMap.put("A", "5");
                }

                // Price in hundredths, truncated toward zero: ecpm 12.0 plus a loss price of 0.5
                // gives 12.5 × 100 = 1250.
                retMap.put("B", "" + (int) ((bidRecordBean.ecpm +
                        AdConfigManager.getInstance().getLossPrice().doubleValue())*100));

                // 3 when the request came from a unit, 1 otherwise.
                retMap.put("C", fromUnit ? "3" : "1");

                retMap.put("S", bidRecordBean.isShowed ? "1" : "0");

                return retMap;
            }
        }
        return null;
    }


    private boolean isExpired(BidRecordBean bidRecordBean) {
        // Expired means more than 24 hours, or 86,400,000 ms, have passed since requestTime; the
        // product fits in an int.
        return System.currentTimeMillis() - bidRecordBean.requestTime > 24*60*60*1000;
    }

    private void persist() {
        String currentStr = JSON.toJSONString(bidRecords);
        LogUtils.logv(LOG_TAG, "RECORD: currentStr=" + currentStr);
        store.encode(STORE_KEY, currentStr);
    }

    private void persistAsync() {
        // Each write serializes the full map off the caller's thread, so whichever write runs last
        // decides what is stored.
        AsyncRunner.runAsync(this::persist);
    }

    private void load() {
        // A missing key reads as empty, and the map stays empty.
        String cacheStr = store.decodeString(STORE_KEY, "");
        if (TextUtils.isEmpty(cacheStr)) return;

        LogUtils.logv(LOG_TAG, "RECORD: cacheStr=" + cacheStr);
        // The anonymous TypeReference keeps the generic types, so fastjson builds Integer keys and
        // BidRecordBean values.
        Map<Integer, BidRecordBean> recordBeans = JSON.parseObject(cacheStr,
                new TypeReference<Map<Integer, BidRecordBean>>() {
                });
        if (recordBeans == null || recordBeans.isEmpty()) return;

        bidRecords.putAll(recordBeans);
    }

    private boolean isBaiduAvailable() {
        return AdComponentLoaderFactory.tryCreateAdSource("baidu") != null;
    }

    @Keep
    private static class BidRecordBean {
        public String sessionId;
        public String sourceSessionId;
        public String adPosId;
        public String adPositionId;
        public int adPosType;
        public double ecpm;
        public String sourceType;
        public boolean isShowed;
        public long requestTime;

        public BidRecordBean() {
        }

        public BidRecordBean(String sessionId, String sourceSessionId, String adPosId,
                             String adPositionId, int adPosType, double ecpm, String sourceType,
                             boolean isShowed, long requestTime) {
            this.sessionId = sessionId;
            this.sourceSessionId = sourceSessionId;
            this.adPosId = adPosId;
            this.adPositionId = adPositionId;
            this.adPosType = adPosType;
            this.ecpm = ecpm;
            this.sourceType = sourceType;
            this.isShowed = isShowed;
            this.requestTime = requestTime;
        }
    }

}
