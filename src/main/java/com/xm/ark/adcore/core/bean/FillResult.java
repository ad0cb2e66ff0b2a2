/*
 * Immutable wrapper that carries one bottom ad pool configuration item as a fill result; the
 * constructor accepts any value, including null.
 */
package com.xm.ark.adcore.core.bean;

import com.xm.ark.adcore.ad.data.BottomAdPoolConfig;

/**
 * desc：自定义封装bean
 */
public class FillResult {

    private final BottomAdPoolConfig.BottomAdPoolConfigItem config;


    public FillResult(BottomAdPoolConfig.BottomAdPoolConfigItem config) {
        this.config = config;
    }

    public BottomAdPoolConfig.BottomAdPoolConfigItem getConfig() {
        return config;
    }
}
