/*
 * Helpers that feed device, channel and app details into analytics user profiles through
 * SensorsDataClient, plus JSON merge helpers and two selectors keyed on channel ids.
 * reportChannelInfo uses profileSetOnce, while reportAppInfo and reportJson use profileSet.
 * getManufacturer normalises Build.MANUFACTURER against a short list of spellings.
 */
package com.xm.ark.sensorsdata;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.xm.ark.adcore.core.SceneAdSdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDataAUtils {
    /**
     * Double-brace initialization: an anonymous ArrayList subclass filled when the class loads.
     */
    private static final List<String> KNOWN_MANUFACTURERS = new ArrayList<String>() {
        {
            add("HUAWEI");
            add("OPPO");
            add("vivo");
        }
    };

    public static String getManufacturer() {
        String systemManufacturer = Build.MANUFACTURER;
        if (systemManufacturer == null) {
            // A null value becomes "UNKNOWN"; any other value is trimmed, and a blank one comes
            // back as the empty string.
            systemManufacturer = "UNKNOWN";
        } else {
            systemManufacturer = systemManufacturer.trim();
        }

        try {
            if (!TextUtils.isEmpty(systemManufacturer)) {
                for (String manufacturer : KNOWN_MANUFACTURERS) {
                    // A case-insensitive match is replaced by the list's spelling; unlisted values
                    // are returned trimmed but otherwise unchanged.
                    if (manufacturer.equalsIgnoreCase(systemManufacturer)) {
                        systemManufacturer = manufacturer;
                        break;

                    }
                }
            }
        } catch (Exception e) {
        }
        return systemManufacturer;
    }

    /**
     * 将渠道信息上传到神策用户属性中
     */
    public static void reportChannelInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("b_channel", SceneAdSdk.getPrdid());
            json.put("s_channel", SceneAdSdk.getDefaultChannel());
            json.put("b_channel_name", AppUtils.getAppName());
            // This call sits inside the try, so a JSONException skips the upload entirely, unlike
            // reportAppInfo, which sends whatever was put.
            SensorsDataClient.getInstance().profileSetOnce(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void mergeJson(JSONObject object, JSONObject props) {
        // Keys from object overwrite equal keys in props; a failure stops the copy midway, and
        // earlier keys stay written.
        if (object == null) return;
        Iterator<String> keyIter = object.keys();
        try {
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                props.put(key, object.get(key));
            }
        } catch (Exception unused) {
        }
    }

    public static void mergeJsonIgnoreCase(JSONObject object, JSONObject props) {
        try {
            Iterator<String> keyIter = object.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Iterator<String> keyPropsIter = props.keys();
                while (keyPropsIter.hasNext()) {
                    String propsKey = keyPropsIter.next();
                    // Only the first case-insensitive match is removed per key, and the loop then
                    // breaks, so the props iterator is not used after props changed. For example,
                    // object {"Name":1} and props {"name":0,"a":2} give {"a":2,"Name":1}.
                    if (!TextUtils.isEmpty(key) && key.toLowerCase().equals(propsKey.toLowerCase())) {
                        props.remove(propsKey);
                        break;
                    }
                }
                props.put(key, object.get(key));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * 上报渠道信息以及系统版本信息
     * b_channel,prd_id,s_channel,cur_channel
     */
    public static void reportAppInfo() {
        JSONObject object = new JSONObject();
        try {
            // prd_id and b_channel hold the same value, as do s_channel and cur_channel.
            object.put("b_channel", SceneAdSdk.getPrdid());
            object.put("prd_id", SceneAdSdk.getPrdid());
            object.put("s_channel", SceneAdSdk.getDefaultChannel());
            object.put("cur_channel", SceneAdSdk.getDefaultChannel());
            object.put("app_cversion", AppUtils.getAppVersionCode());
            object.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataClient.getInstance().profileSet(object);
    }

    public static void reportJson(JSONObject profileObject) {
        SensorsDataClient.getInstance().profileSet(profileObject);
    }


    // 取值为0或2时返回second，否则返回first
    public static int selectIfPrimary(int primaryChannelId, int first, int second) {
        // selectIfPrimary(2, 10, 20) returns 20 while selectIfSecondary(2, 10, 20) returns 10, so
        // the two pick opposite arguments for the same inputs.
        if (primaryChannelId == 0 || primaryChannelId == 2) {
            return second;
        }
        return first;
    }

    // 取值为0或2时返回first，否则返回second
    public static int selectIfSecondary(int secondaryChannelId, int first, int second) {
        if (secondaryChannelId == 0 || secondaryChannelId == 2) {
            return first;
        }
        return second;
    }
}
