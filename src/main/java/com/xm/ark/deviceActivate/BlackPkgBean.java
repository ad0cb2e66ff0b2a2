package com.xm.ark.deviceActivate;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 包名黑名单配置（/api/risk/listPkgNames）
 */
@Keep
public class BlackPkgBean {
    /**
     * 正式名单，命中第一个即上报
     */
    public List<String> pkgNames;
    /**
     * 测试名单，命中的全部上报
     */
    public List<String> pkgNamesTest;
    /**
     * 应用商店包名
     */
    public List<String> pkgNamesStore;
}
