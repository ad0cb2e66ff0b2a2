/*
 * Sends privacy-related analytics events through SensorsDataClient. Each track method builds a
 * JSONObject of integer codes and calls track with a fixed event name: privacy_button_click,
 * privacy_detail_click or privacy_pop. The nested interfaces hold the code values that callers
 * pass in.
 */
package com.xm.ark.privacyAgreement;

import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.sensorsdata.SensorsDataClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私追踪上报
 */
public class PrivacyTracker {

    /**
     * 页面枚举
     */
    public interface PageType {
        int PAGE_TYPE_ONE = 1;
        int PAGE_TYPE_TWO = 2;
        int PAGE_TYPE_THREE = 3;
        int PAGE_TYPE_FOUR = 4;
        int PAGE_TYPE_FIVE = 5;
        int PAGE_TYPE_SIX = 6;

    }

    /**
     * 按钮枚举
     */
    public interface ButtonType {
        int BUTTON_ONE = 1;
        int BUTTON_TWO = 2;
        int BUTTON_THREE = 3;
    }

    /**
     * 详情枚举
     */
    public interface DetailType {
        int DETAIL_ONE = 1;
        int DETAIL_TWO = 2;
    }

    /**
     * ip上报
     */
    public interface IpEventName {

        String IP_START = "IPStart";

        String IP_CLICK = "IPClick";

    }


    /**
     * 页面名称
     */
    public interface PageCode {
        /**
         * PageCode values are strings, unlike the int codes the track methods accept.
         */
        String PAGE_ONE = "1";

        String PAGE_TWO = "2";

        String PAGE_THREE = "3";

        String PAGE_FOUR = "4";
    }


    /**
     * The arguments fill page_type and button_type; trackButtonClick(2, 1) sends
     * {"button_type":1,"page_type":2}.
     */
    public static void trackButtonClick(int page_code, int button_code) {
        JSONObject properties = new JSONObject();
        // If a put fails, the exception is printed and the event is still sent with the keys added
        // so far.
        try {
            properties.put("button_type", button_code);
            properties.put("page_type", page_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataClient.getInstance().track("privacy_button_click", properties);
    }

    public static void trackDetailClick(int page_code, int detail_code) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("detail_type", detail_code);
            properties.put("page_type", page_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataClient.getInstance().track("privacy_detail_click", properties);
    }


    public static void trackPopShown(int page_code) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("page_type", page_code);
            // product_category is added only when the SDK params hold a non-empty privacy
            // category; otherwise the event carries page_type alone.
            if (!TextUtils.isEmpty(SceneAdSdk.getSceneAdParams().getPrivacyCategory())) {
                properties.put("product_category", SceneAdSdk.getSceneAdParams().getPrivacyCategory());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataClient.getInstance().track("privacy_pop", properties);
    }


}
