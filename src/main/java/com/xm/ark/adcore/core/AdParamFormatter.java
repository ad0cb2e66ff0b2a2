/*
 * Formats an ad parameter map into a single string; the nested constants name the keys used for
 * source, scene, position, ecpm and session.
 */
package com.xm.ark.adcore.core;

import androidx.annotation.NonNull;

import java.util.Map;

public interface AdParamFormatter {

    String format(@NonNull Map<String, String> params);

    interface AdParamKeys {

        String KEY_AD_SOURCE_ID = "adSourceId";

        String KEY_SCENE_AD_ID = "sceneAdId";

        String KEY_POSITION_ID = "positionId";

        String KEY_ECPM = "ecpm";

        String KEY_SESSION_ID = "sessionId";
    }

}
