package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * 广告位配置过滤器
 */
interface PositionConfigFilter {

    /**
     * 广告位配置是否可用的判断
     *
     * @return true - 可用
     */
    boolean accept(PositionConfigBean.PositionConfigItem configItem);

}
