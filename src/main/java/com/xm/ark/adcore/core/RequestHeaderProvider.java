/*
 * Supplies the JSON header parameters for ad requests.
 */
package com.xm.ark.adcore.core;

import org.json.JSONObject;

public interface RequestHeaderProvider {

    /**
     * 用于获取广告请求头参数
     * @return 请求头参数
     */
    JSONObject getRequestHeader();
}
