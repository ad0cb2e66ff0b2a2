package com.xm.ark.adcore.ad.controller;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.ad.data.pb.GlobalConfigBeanPb;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * protobuf 响应与业务 bean 之间的转换，逐字段拷贝
 */
public final class ProtoConverter {

    /**
     * This class only holds static helpers and cannot be instantiated.
     */
    private ProtoConverter() {
    }

    /**
     * 全局配置
     */
    public static GlobalConfigBean toGlobalConfigBean(GlobalConfigBeanPb.Resp resp) {
        if (resp == null) {
            return null;
        }
        GlobalConfigBean bean = new GlobalConfigBean();
        bean.appSourceConfig = resp.getAppSourceConfig();
        bean.ksMediaId = resp.getKsMediaId();
        // Names differ between proto and bean here: faPrice maps to lossPrice, and wiPrice maps to
        // winPrice.
        bean.lossPrice = resp.getFaPrice();
        bean.winPrice = resp.getWiPrice();
        // uploadRate is optional. When it is unset the bean field stays null, so "not sent" can be
        // told apart from a sent 0; the plain getter would return 0.
        bean.sourceRequestRate = resp.hasUploadRate() ? resp.getUploadRate() : null;
        bean.sourceRequestUploadMissPosition = new ArrayList<>(resp.getUploadMissPositionList());
        // uploadMarkStatus maps to onlySpecialGroupUploadStatistics.
        bean.onlySpecialGroupUploadStatistics = resp.getUploadMarkStatus();
        bean.isUserMustang = resp.getIsUserMustang();
        bean.filterUploadEventList = new ArrayList<>(resp.getFilterEventListList());
        bean.waterfallDropNum = resp.getWaterfallDropNum();
        bean.closePositionList = new ArrayList<>(resp.getClosePositionListList());
        bean.projectId = resp.getProjectId();
        // When the message is absent, channelConcurrentConfig is left at its field default.
        // impressionLimits and configs, by contrast, are always set to a list that may be empty.
        if (resp.hasChannelConcurrentConfig()) {
            GlobalConfigBeanPb.ChannelConcurrentConfig pb = resp.getChannelConcurrentConfig();
            GlobalConfigBean.ChannelConcurrentConfig config = new GlobalConfigBean.ChannelConcurrentConfig();
            config.totalConcurrency = pb.getTotalConcurrency();
            config.csjConcurrency = pb.getCsjConcurrency();
            config.gdtConcurrency = pb.getGdtConcurrency();
            config.ksConcurrency = pb.getKsConcurrency();
            config.bdConcurrency = pb.getBdConcurrency();
            bean.channelConcurrentConfig = config;
        }
        List<GlobalConfigBean.PositionLimit> impressionLimits = new ArrayList<>();
        for (GlobalConfigBeanPb.PositionLimit pb : resp.getImpressionLimitsList()) {
            GlobalConfigBean.PositionLimit limit = new GlobalConfigBean.PositionLimit();
            limit.adPositionType = pb.getAdPositionType();
            limit.platformLimits = new ArrayList<>();
            for (GlobalConfigBeanPb.PlatformLimit pbPlatform : pb.getPlatformLimitsList()) {
                GlobalConfigBean.PlatformLimit platformLimit = new GlobalConfigBean.PlatformLimit();
                platformLimit.limitedBidding = pbPlatform.getLimitedBidding();
                platformLimit.limitedPlatform = pbPlatform.getLimitedPlatform();
                platformLimit.limitedTime = pbPlatform.getLimitedTime();
                limit.platformLimits.add(platformLimit);
            }
            impressionLimits.add(limit);
        }
        bean.impressionLimits = impressionLimits;
        bean.ip = resp.getIp();
        List<GlobalConfigBean.PositionAdTypeConfig> configs = new ArrayList<>();
        for (GlobalConfigBeanPb.PositionAdTypeConfig pb : resp.getPositionAdTypeConfigsList()) {
            GlobalConfigBean.PositionAdTypeConfig config = new GlobalConfigBean.PositionAdTypeConfig();
            config.adType = pb.getAdType();
            config.expireTime = pb.getExpireTime();
            config.overTime = pb.getOverTime();
            // The proto field id becomes configId.
            config.configId = pb.getId();
            config.stratifyBestWaiting = pb.getStratifyBestWaiting();
            configs.add(config);
        }
        bean.configs = configs;
        // When the message is absent, adFrequencyConfig is left at its field default.
        if (resp.hasAdReqFreqConfigDto()) {
            bean.adFrequencyConfig = toAdFrequencyConfig(resp.getAdReqFreqConfigDto());
        }
        // bidCacheTime is copied unchanged into bidCacheTimeMinute, with no unit conversion.
        bean.bidCacheTimeMinute = resp.getBidCacheTime();
        bean.bidCacheLimit = resp.getBidCacheLimit();
        bean.basePoolConfigList = toPoolConfigs(resp.getBasePoolConfigListList());
        bean.highPoolConfigList = toPoolConfigs(resp.getHighPoolConfigListList());
        return bean;
    }

    /**
     * Only called when the response carries the frequency config, so pb is present here.
     */
    private static GlobalConfigBean.AdFrequencyConfig toAdFrequencyConfig(GlobalConfigBeanPb.AdFrequencyConfig pb) {
        GlobalConfigBean.AdFrequencyConfig config = new GlobalConfigBean.AdFrequencyConfig();
        config.fillAudience = new ArrayList<>(pb.getFillAudienceList());
        config.fillSkipRate = pb.getFillSkipRate();
        config.shareStatus = pb.getShareStatus();
        // An unset shareEcpm stays null instead of becoming 0.
        config.shareEcpm = pb.hasShareEcpm() ? pb.getShareEcpm() : null;
        config.mergeStatus = pb.getMergeStatus();
        config.firstUnshowRecycleStatus = pb.getFirstUnshowRecycleStatus();
        config.highPriceUnshowRecycleStatus = pb.getHighPriceUnshowRecycleStatus();
        List<GlobalConfigBean.PriceConfig> priceConfigs = new ArrayList<>();
        for (GlobalConfigBeanPb.PriceConfig pbPrice : pb.getHighPriceUnShowRecycleFieldsList()) {
            GlobalConfigBean.PriceConfig priceConfig = new GlobalConfigBean.PriceConfig();
            priceConfig.positionType = pbPrice.getPositionType();
            // An unset ecpm stays null, so "no price" is distinct from a price of 0.
            priceConfig.ecpm = pbPrice.hasEcpm() ? pbPrice.getEcpm() : null;
            priceConfigs.add(priceConfig);
        }
        config.highPriceUnshowRecycleFields = priceConfigs;
        config.highPriceBackendNotify = pb.getHighPriceBackendNotify();
        config.highPriceCacheTime = pb.getHighPriceCacheTime();
        config.bidCacheStatus = pb.getBidCacheStatus();
        config.unusedSharePoolPositionList = new ArrayList<>(pb.getUnusedSharePoolPositionListList());
        config.freqAdIdCeil = pb.getFreqAdIdCeil();
        config.freqTime = pb.getFreqTime();
        config.clientBid = pb.getClientBid();
        return config;
    }

    /**
     * An empty input list gives an empty result list, never null.
     */
    private static List<GlobalConfigBean.PoolConfig> toPoolConfigs(List<GlobalConfigBeanPb.PoolConfig> pbList) {
        List<GlobalConfigBean.PoolConfig> result = new ArrayList<>();
        for (GlobalConfigBeanPb.PoolConfig pb : pbList) {
            GlobalConfigBean.PoolConfig config = new GlobalConfigBean.PoolConfig();
            config.positionIds = new ArrayList<>(pb.getPositionIdList());
            config.adType = pb.getAdType();
            config.poolId = pb.getPoolId();
            config.adPositionType = pb.getAdPositionType();
            config.excludePositionIds = new ArrayList<>(pb.getExcludePositionIdsList());
            result.add(config);
        }
        return result;
    }

    /**
     * 广告位配置
     */
    public static PositionConfigBean toPositionConfigBean(AdConfigProto.AdConfigResp resp) {
        if (resp == null) {
            return null;
        }
        PositionConfigBean bean = new PositionConfigBean();
        bean.setStgId(resp.getStgId());
        bean.setStgName(resp.getStgName());
        bean.setCrowdId(resp.getCrowdId());
        bean.setModuleId(resp.getModuleId());
        bean.setModuleName(resp.getModuleName());
        bean.setCpAdPosId(resp.getCpAdPosId());
        bean.setVAdPosId(resp.getVAdPosId());
        bean.setVadPosName(resp.getVadPosName());
        bean.setAdPosName(resp.getAdPosName());
        bean.setAdPositionType(resp.getAdPositionType());
        bean.setAdPositionTypeName(resp.getAdPositionTypeName());
        bean.setEcpmLimit(resp.getEcpmLimit());
        bean.setShowLimit(resp.getShowLimit());
        bean.setAutoStrategyType(resp.getAutoStrategyType());
        bean.setAutoStrategyId(resp.getAutoStrategyId());
        bean.setBidStrategyType(resp.getBidStrategyType());
        bean.setPredictId(resp.getPredictId());
        // The map is copied into a HashMap so the bean holds a map it can modify.
        bean.setPredictEcpmMap(new HashMap<>(resp.getPredictEcpmMapMap()));
        bean.setLimitStg(resp.getLimitStg());
        bean.setLimitPlatform(new ArrayList<>(resp.getLimitPlatformList()));
        bean.setLimitAdId(new ArrayList<>(resp.getLimitAdIdList()));
        bean.setEnableCache(resp.getEnableCache());
        bean.setCacheEmptyAutoPush(resp.getCacheEmptyAutoPush());
        bean.setCacheNotEmptyAutoBidding(resp.getCacheNotEmptyAutoBidding());
        // adConfig and bidConfigs are always non-null here. isEmpty on the result therefore
        // depends only on the list sizes.
        bean.setAdConfig(toPositionConfigItems(resp.getAdConfigList()));
        bean.setBidConfigs(toPositionConfigItems(resp.getBidConfigsList()));
        bean.setUseLocalStgReason(resp.getUseLocalStgReason());
        return bean;
    }

    /**
     * Returns an ArrayList because the bean setters take ArrayList. An empty input gives an empty
     * list.
     */
    private static ArrayList<PositionConfigBean.PositionConfigItem> toPositionConfigItems(
            List<AdConfigProto.PositionConfigItem> pbList) {
        ArrayList<PositionConfigBean.PositionConfigItem> result = new ArrayList<>();
        for (AdConfigProto.PositionConfigItem pb : pbList) {
            PositionConfigBean.PositionConfigItem item = new PositionConfigBean.PositionConfigItem();
            item.setAdId(pb.getAdId());
            item.setAdPlatform(pb.getAdPlatform());
            item.setAdType(pb.getAdType());
            item.setAdTypeName(pb.getAdTypeName());
            item.setAdStyle(pb.getAdStyle());
            item.setAdProductID(pb.getAdProductID());
            item.setVAdPosId(pb.getVAdPosId());
            item.setVadPosName(pb.getVadPosName());
            item.setAdPosName(pb.getAdPosName());
            item.setAdPositionType(pb.getAdPositionType());
            item.setAdPositionTypeName(pb.getAdPositionTypeName());
            item.setCpAdPosId(pb.getCpAdPosId());
            item.setStgId(pb.getStgId());
            item.setStgName(pb.getStgName());
            item.setCrowdId(pb.getCrowdId());
            item.setModuleId(pb.getModuleId());
            item.setModuleName(pb.getModuleName());
            item.setAutoStrategyId(pb.getAutoStrategyId());
            item.setAutoStrategyType(pb.getAutoStrategyType());
            item.setBestWaiting(pb.getBestWaiting());
            item.setEcpmLimit(pb.getEcpmLimit());
            item.setErrorClickRate(pb.getErrorClickRate());
            item.setScreenAdCountDown(pb.getScreenAdCountDown());
            item.setMaxShowCount(pb.getMaxShowCount());
            item.setRecordShowCountKey(pb.getRecordShowCountKey());
            item.setProperty(pb.getProperty());
            item.setIp(pb.getIp());
            item.setMuted(pb.getMuted());
            item.setPriorityS(pb.getPriorityS());
            item.setWeightL(pb.getWeightL());
            // An unset thirdEcpm stays null. revealEcpm has no presence check and takes the proto
            // default of 0.
            item.setThirdEcpm(pb.hasThirdEcpm() ? pb.getThirdEcpm() : null);
            item.setRevealEcpm(pb.getRevealEcpm());
            item.setOpenShare(pb.getOpenShare());
            item.setShakeStatus(pb.getShakeStatus());
            result.add(item);
        }
        return result;
    }
}
