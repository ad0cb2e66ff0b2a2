package com.xm.ark.base.common.statistics;

import android.content.Context;

import org.json.JSONObject;

/**
 * A host app's own statistics uploader (SceneAdParams.thirdPartyStatisticsClass), given the SDK's
 * events as they are reported.
 */
public interface IThirdPartyStatistics {
    /**
     * params holds the event's properties, and the SDK reports the same event itself.
     */
    void execUpload(Context context, String eventName, JSONObject params);
}
