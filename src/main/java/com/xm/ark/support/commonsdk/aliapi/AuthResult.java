package com.xm.ark.support.commonsdk.aliapi;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果: the map returned by AuthTask.authV2 holds resultStatus, memo and result; result is
 * a "key=value&key=value" string carrying the user id and open id.
 */
public class AuthResult {

    private String resultStatus;
    private String memo;
    private String result;
    private String alipayOpenId;
    private String userId;

    /**
     * @param removeBrackets strips the double quotes that may wrap each value of result
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        result = rawResult.get("result");
        // Without result, status and memo are still kept, but both ids stay null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Parts with other keys are skipped, and a repeated key keeps its last value. Example:
        // user_id="123"&alipay_open_id="abc" with removeBrackets true gives userId 123 and
        // alipayOpenId abc.
        for (String value : result.split("&")) {
            if (value.startsWith("alipay_open_id=")) {
                alipayOpenId = removeBrackets(getValue("alipay_open_id=", value), removeBrackets);
            } else if (value.startsWith("user_id=")) {
                userId = removeBrackets(getValue("user_id=", value), removeBrackets);
            }
        }
    }

    private static String removeBrackets(String str, boolean remove) {
        // At most one quote is cut from each end; inner quotes stay.
        if (remove && !TextUtils.isEmpty(str)) {
            if (str.startsWith("\"")) {
                str = str.substring(1);
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    private static String getValue(String header, String data) {
        // Callers check startsWith first, so the header always fits and substring cannot throw.
        return data.substring(header.length());
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getUserId() {
        return userId;
    }
}
