/*
 * Builds a JSON string holding one flag, isOpenAutoRisePermission, set to false; the context
 * argument is not read, and a JSONException is only printed.
 */
package com.xm.ark.base.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRisePermissionConfig {

    public static String buildAutoRiseConfig(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isOpenAutoRisePermission", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
