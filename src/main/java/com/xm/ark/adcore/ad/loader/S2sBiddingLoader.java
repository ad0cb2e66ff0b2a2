/*
 * Base class for server-to-server bidding loaders. A subclass implements fetchS2sAd, which
 * startS2sFill calls after starting the timer. The subclass hands the price to onS2sPriceReceived,
 * which stores the bid fields, sets the ecpm, resets the load timeout and signals price success.
 * When the auction settles, biddingECPMWin or biddingECPMLoss swaps load-mode bits 4 and 8 and
 * computes a price in fen (ecpm × 100). It then calls the subclass's notifyWinReport or
 * notifyLossReport and reports the bid result.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.AdStatisticsReporter;

/**
 * S2S 竞价加载器的公共基类：获取价格后参与竞价，并按竞价结果回传媒体。
 */
public abstract class S2sBiddingLoader extends AdLoader {

    protected String bidResponseId;
    protected String bidPositionId;
    protected String bidPayload;
    protected Double priceEcpm;
    /**
     * Prices sent back to the platform, in fen, computed by calcWinEcpm and adjustEcpm.
     */
    protected int winPriceFen;
    protected int lossPriceFen;
    protected AdLoader upstreamLoader;
    protected AdLoader winnerLoader;
    protected AdLoader runnerUpLoader;
    @Deprecated
    protected boolean isBidWon;

    public S2sBiddingLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem config, IAdListener listener, AdWorkerParams params, String logTag) {
        super(context, adSource, config, listener, params, logTag);
    }

    @Override
    protected boolean isBiddingModeS2s() {
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    protected void startS2sFill() {
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，S2S加载模式，代码位：" + positionId + " 开始拉取填充");
        startCountTime();
        fetchS2sAd();
    }

    protected abstract void fetchS2sAd();

    protected void onS2sPriceReceived(String bidResponseId,Double ecpm, String bidPositionId,String bidPayload) {
        this.bidResponseId = bidResponseId;
        this.priceEcpm = ecpm;
        this.bidPositionId = bidPositionId;
        this.bidPayload = bidPayload;
        setCurADSourceEcpmPrice(priceEcpm);
        // Receiving a price counts as progress, so the load timeout restarts from here.
        resetLoadAdTimeOutHandler();
        mStatisticsAdBean.setS2sRequestPriceTime(SystemClock.uptimeMillis());
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，S2S加载模式，代码位：" + positionId + " 获取价格成功：" + ecpm);
        biddingS2SGetPriceSuccess();
    }

    @Override
    protected void biddingECPMLoss(AdLoader winnerLoader) {
        super.biddingECPMLoss(winnerLoader);
        // The base handling always runs; the S2S loss steps apply only in bidding mode.
        if (!isBiddingMode()) {
            return;
        }
        isBidWon = false;
        addLoadMode(8);
        removeLoadMode(4);
        this.winnerLoader = winnerLoader;
        lossPriceFen = adjustEcpm(winnerLoader.getEcpmByProperty());
        LogUtils.logd(AD_LOG_TAG, "开始调整价格，原价：" + this.winnerLoader.getEcpmByProperty() + ", 调整后价格：" + lossPriceFen + "分");
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "一价，调整过的ecpm（分）：" + lossPriceFen + " 开始执行回传媒体");
        notifyLossReport();
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 执行回传媒体结束（可能实际未回传），一价的ecpm（分）：" + lossPriceFen);
        // The 505 load-fail statistic is recorded only when forced bidding is off.
        if (!AdConfigManager.getInstance().shouldForceBidding()) {
            loadFailStat("505-S2S未填充前竞价失败");
        }
        // The loss result is reported only when a bid payload exists; the win path checks
        // bidPositionId instead.
        if (!TextUtils.isEmpty(bidPayload)) {
            AdStatisticsReporter.reportBidResult(mStatisticsAdBean, false, lossPriceFen);
        }
    }

    @Override
    protected void biddingECPMWin(AdLoader runnerUpLoader) {
        super.biddingECPMWin(runnerUpLoader);
        if (!isBiddingMode()) {
            return;
        }
        isBidWon = true;
        addLoadMode(4);
        removeLoadMode(8);
        this.runnerUpLoader = runnerUpLoader;
        winPriceFen = calcWinEcpm();
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "二价，调整过的ecpm（分）：" + winPriceFen + " 开始执行回传媒体");
        notifyWinReport();
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 执行回传媒体结束（可能实际未回传），二价的ecpm（分）：" + winPriceFen);
        if (!TextUtils.isEmpty(bidPositionId)) {
            AdStatisticsReporter.reportBidResult(mStatisticsAdBean, true, winPriceFen);
        }
    }

    protected abstract void notifyWinReport();
    protected abstract void notifyLossReport();

    /**
     * Adds the configured loss price to the winner's price, truncates to whole units and then
     * multiplies by 100. Example: 12.7 + 0.5 = 13.2 gives 13, so 1300 fen.
     */
    protected int adjustEcpm(double referencePrice) {
        BigDecimal decpmAmount = AdConfigManager.getInstance().getLossPrice();
        return BigDecimal.valueOf(referencePrice)
                .add(decpmAmount)
                .setScale(0, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100))
                .intValue();
    }

    protected int calcWinEcpm() {
        BigDecimal decpmAmount = AdConfigManager.getInstance().getWinPrice();
        // Math.random is in [0,1), so this is an integer from 1 to 5.
        double deltaPercent = Math.floor(1 + Math.random() * (5 - 1 + 1));
        double referencePrice = (runnerUpLoader != null) ? runnerUpLoader.getEcpmByProperty() : getEcpmByProperty();
        referencePrice = referencePrice + decpmAmount.doubleValue();
        // The result is capped by both the own price minus delta hundredths and the reference
        // price, with negatives clamped to 0. Example: own 20.0, runner-up 15.0, win price 0.3 and
        // delta 3 give min(19.97, 15.3) = 15.3, which becomes 1530 fen.
        return Math.max(0, BigDecimal.valueOf(Math.min(getEcpmByProperty() - deltaPercent* 0.01, referencePrice))
                .multiply(BigDecimal.valueOf(100)).intValue());
    }
}
