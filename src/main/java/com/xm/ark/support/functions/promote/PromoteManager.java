package com.xm.ark.support.functions.promote;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广链接: asks the server for the link of a promote id and can open it in the SDK's web page.
 */
public class PromoteManager extends BaseNetService {

    private static final String TAG = "PromoteManager";

    private static final String PATH_PROMOTE_LINK = "/api/promote/getLink";

    private static volatile PromoteManager instance;

    private PromoteManager(Context context) {
        super(context);
    }

    /**
     * Only the first caller's context is kept; later ones are ignored.
     */
    public static PromoteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoteManager.class) {
                if (instance == null) {
                    instance = new PromoteManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getFunName() {
        return "scenead_core_service";
    }

    /**
     * The answer carries the link under "link"; an empty link is reported as a failure.
     */
    public void getLink(int promoteId, IPromoteCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("promoteId", promoteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestBuilder()
                .setUrl(getUrl(PATH_PROMOTE_LINK))
                .setData(params)
                .setMethod(1)
                .setResponseListener(response -> {
                    // The request is sent even without a callback; the answer is then dropped.
                    if (callback == null) {
                        return;
                    }
                    // optString gives "" for a missing key, so a missing link, an empty link and a
                    // null response all fail.
                    String link = response != null ? response.optString("link") : null;
                    if (TextUtils.isEmpty(link)) {
                        callback.onFail("推广链接为空");
                    } else {
                        callback.onSuccess(link);
                    }
                })
                .setErrorListener(error -> {
                    if (callback != null) {
                        // getMessage may be null, so onFail can receive null.
                        callback.onFail(error.getMessage());
                    }
                })
                .build()
                .send();
    }

    /**
     * Looks the link up and opens it as a web page with the SDK's header.
     */
    public void jumpLink(int promoteId) {
        getLink(promoteId, new IPromoteCallback() {
            @Override
            public void onSuccess(String link) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("htmlUrl", link);
                    param.put("withHead", true);
                    // Builds {"type":"webview","param":{"htmlUrl":link,"withHead":true}} for
                    // openWebPage.
                    JSONObject jump = new JSONObject();
                    jump.put("type", "webview");
                    jump.put("param", param);
                    SceneAdSdk.openWebPage(mContext, jump.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // A failed lookup is only logged; the user sees no page and no message.
                LogUtils.logw(TAG, "promote " + promoteId + " has no link: " + errorMessage);
            }
        });
    }
}
