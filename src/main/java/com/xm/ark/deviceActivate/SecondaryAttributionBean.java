package com.xm.ark.deviceActivate;

import androidx.annotation.Keep;

/**
 * 二次归因信息
 */
@Keep
public class SecondaryAttributionBean {
}
