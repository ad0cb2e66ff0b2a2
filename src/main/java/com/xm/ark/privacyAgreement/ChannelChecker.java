/*
 * Works out which distribution channel the app runs under by comparing
 * SceneAdSdk.getDefaultChannel() with fixed ids or with ids taken from SceneAdParams. ChannelRules
 * groups predicates that combine these checks. Each method reads the channel again, so results
 * follow what the SDK reports at the moment of the call.
 */
package com.xm.ark.privacyAgreement;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;

public class ChannelChecker {
    public static boolean isChannel64() {
        // The comparison is a plain string match, so "064" or " 64" does not count.
        return SceneAdSdk.getDefaultChannel().equals("64");
    }

    public static boolean isXiaomiChannel() {
        return SceneAdSdk.getDefaultChannel().equals(SceneAdSdk.getSceneAdParams().getXiaomiChannel());
    }




    public static class ChannelRules {

        public static boolean allowAll() {
            return true;
        }

        //小米渠道，或渠道号不在61~72之间
        public static boolean isVersionOutOfRange() {
            String channel = SceneAdSdk.getDefaultChannel();
            SceneAdParams sceneAdParams = SceneAdSdk.getSceneAdParams();
            int result = 0;
            try {
                result = Integer.parseInt(channel);
            } catch (Exception e) {
            }

            // A channel equal to the getXiaomiChannel() value returns true before the range is
            // checked, even when it lies within 61–72.
            if (isXiaomiChannel()) {
                return true;
            }

            // A channel that did not parse keeps result at 0 and so counts as out of range; "72"
            // gives false and "73" gives true.
            if (result < 61 || result > 72) {
                return true;
            }
            return false;
        }

        //xiaomi&63渠道
        public static boolean isXiaomiOr63() {
            String channel = SceneAdSdk.getDefaultChannel();
            if (channel.equals(SceneAdSdk.getSceneAdParams().getXiaomiChannel())
                    || channel.equals("63")) {
                return true;
            }
            return false;
        }

        //应用宝&小米渠道
        public static boolean isYingyongbaoOrXiaomi() {
            String channel = SceneAdSdk.getDefaultChannel();
            SceneAdParams sceneAdParams = SceneAdSdk.getSceneAdParams();
            if (channel.equals(sceneAdParams.getYingyongbaoChannel())
                    || channel.equals(sceneAdParams.getXiaomiChannel())) {
                return true;
            }
            return false;
        }
    }
}
