/*
 * Adds the ad path's module ID and page ID, under the keys activityEntrance and activityId, to one
 * of two targets and returns the rewritten string: the "param" object of a JSON request string, or
 * the query of a URL.
 */
package com.xm.ark.statistics;

import android.net.Uri;
import android.text.TextUtils;

import com.xm.ark.base.common.ad.SceneAdPath;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告路径埋点工具类
 * 用于为广告参数添加模块ID和页面ID
 */
public class AdPathUtils {

    /**
     * 在JSON字符串中添加模块ID和页面ID
     *
     * @param params     原始JSON字符串
     * @param adPath     广告路径
     */
    public static String appendEntranceToJson(String params, SceneAdPath adPath) {
        try {
            JSONObject json = new JSONObject(params);
            JSONObject paramObj = json.optJSONObject("param");
            // A missing or non-object "param" is replaced by a new object, which the put below
            // attaches to the root.
            if (paramObj == null) {
                paramObj = new JSONObject();
            }

            paramObj.put("activityEntrance", adPath.getModuleId());
            paramObj.put("activityId", adPath.getActivityId());

            json.put("param", paramObj);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON that cannot be parsed is returned unchanged instead of failing the caller.
            return params;
        }
    }

    /**
     * 在URL字符串中添加模块ID和页面ID
     *
     * @param url    原始URL
     * @param adPath     广告路径
     */
    public static String appendEntranceToUrl(String url, SceneAdPath adPath) {
        // Null or empty URLs are returned untouched.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("activityEntrance", adPath.getModuleId());
        uriBuilder.appendQueryParameter("activityId", adPath.getActivityId());

        return uriBuilder.toString();
    }
}
