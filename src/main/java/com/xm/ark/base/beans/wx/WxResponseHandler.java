package com.xm.ark.base.beans.wx;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Handles a raw WeChat response given to a login callback. The login outcome itself reaches the
 * callback through onWxLoginAuthorizeResult (the WeChat service reports successes after the token
 * exchange and failures at once), so a raw response is only logged here.
 */
public class WxResponseHandler {

    private static final String TAG = "xmscenesdk_USER";

    private WxResponseHandler() {
    }

    public static void handleResp(IWxCallback callback, BaseResp resp) {
        // A null response is logged and dropped.
        if (resp == null) {
            LogUtils.logw(TAG, "wx response null, callback " + callback);
            return;
        }
        // The callback appears only in the log text and is never called here, so errCode and
        // errStr end in the log.
        LogUtils.logi(TAG, "wx response type " + resp.getType() + ", errCode " + resp.errCode
                + ", errStr " + resp.errStr + ", callback " + callback);
    }
}
