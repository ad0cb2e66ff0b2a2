/*
 * Holds the settings that one stratify group is built from, with Lombok's @Data generating
 * accessors, equals, hashCode and toString. copy() duplicates the fields shallowly, so every copy
 * shares the counters and timing held in CommonParams.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.base.common.ad.SceneAdRequest;

import lombok.Data;

/**
 * AdLoaderStratifyGroup的构造参数
 */
@Data
public class ParameterAdLoaderStratifyGroup {
    /**
     * 请求组所属的AdWorker
     */
    private AdWorker targetWorker;

    /**
     * 加载优先级值
     */
    private int priorityS;

    /**
     * 广告产品ID
     */
    private String adProductID;

    /**
     * 广告位ID
     */
    private String adPositionID;

    /**
     * 回调监听器
     */
    @Nullable
    private IAdListener2 listener;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 建造AdWorker用到的参数信息
     */
    private AdWorkerParams adWorkerParams;

    /**
     * 策略ID
     */
    private String stgId;

    /**
     * 广告位ID的分层类型，也作用于广告组的分层标记
     */
    private int adPositionType;

    /**
     * 用于标示同一个会话
     */
    private String sessionId;

    /**
     * 是否是自动验证策略
     */
    private boolean autoStrategy;

    /**
     * 自动验证策略ID
     */
    private String autoStrategyId;

    /**
     * For this boolean, Lombok names the accessors isBidStrategy() and setBidStrategy().
     */
    private boolean isBidStrategy;

    private int configFillCount;

    private CommonParams commonParams;

    /**
     * One instance is shared by reference across copies, so an increment of wtfFillCount made
     * through any copy is seen by all of them.
     */
    @Data
    public static class CommonParams {
        /**
         * 调取兜底策略的次数
         */
        private volatile int wtfFillCount = 0;
        /**
         * Declaring this setter private stops Lombok from generating a public one, which leaves
         * incrementWtfFillCount as the only outside way to change the count.
         */
        private void setWtfFillCount(int wtfFillCount) {
            this.wtfFillCount = wtfFillCount;
        }
        /**
         * Synchronized because ++ on a volatile field is a read-modify-write that can lose updates
         * when callers run concurrently; volatile alone only makes the latest value visible.
         */
        public synchronized void incrementWtfFillCount(){
            this.wtfFillCount++;
        }
        /**
         * 调取兜底策略调取成功的优先级
         */
        private int wtfCallSuccessPriority;
        /**
         * 用于调取兜底策略的广告请求对象
         */
        private SceneAdRequest sceneAdRequest;
        /**
         * 本次广告请求，从发起加载，到拉取配置的时长
         */
        private long configTimeCost;
    }

    /**
     * These setters use different names; Lombok still generates setTargetWorker and the other
     * setters alongside them.
     */
    public void setWorker(AdWorker worker) {
        this.targetWorker = worker;
    }

    public void setPhysicalPosId(String physicalPosId) {
        this.adPositionID = physicalPosId;
    }

    public void setParams(AdWorkerParams params) {
        this.adWorkerParams = params;
    }

    public void setPositionType(int positionType) {
        this.adPositionType = positionType;
    }

    /**
     * 0: 竞价分层，1: 瀑布流分层
     */
    public void setPriorityType(int priorityType) {
        this.priorityS = priorityType;
    }

    /**
     * Shallow copy: worker, listener, context, adWorkerParams and commonParams refer to the same
     * objects as in the source, so mutating them through either instance affects both.
     */
    public ParameterAdLoaderStratifyGroup copy() {
        ParameterAdLoaderStratifyGroup pNew = new ParameterAdLoaderStratifyGroup();
        pNew.targetWorker = this.targetWorker;
        pNew.priorityS = this.priorityS;
        pNew.adProductID = this.adProductID;
        pNew.adPositionID = this.adPositionID;
        pNew.listener = this.listener;
        pNew.context = this.context;
        pNew.adWorkerParams = this.adWorkerParams;
        pNew.stgId = this.stgId;
        pNew.adPositionType = this.adPositionType;
        pNew.sessionId = this.sessionId;

        pNew.autoStrategy = this.autoStrategy;
        pNew.autoStrategyId = this.autoStrategyId;
        pNew.isBidStrategy = this.isBidStrategy;

        pNew.configFillCount = this.configFillCount;

        pNew.commonParams = this.commonParams;
        return pNew;
    }
}
