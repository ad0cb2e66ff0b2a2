package com.xm.ark.support.functions.widget;

import android.content.Context;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;

import org.json.JSONObject;

/**
 * Asks the server whether the widget guide dialog (pendantBox) and the 1x1 transparent widget
 * (transparentPendant) are switched on.
 */
class WidgetNetController extends BaseNetService {

    private static final String PATH_DESKTOP_PENDANT_SWITCH = "/api/sdkWidgets/desktopPendantSwitch";

    WidgetNetController(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "scenead_core_service";
    }

    void requestDesktopPendantSwitch(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends at once with an empty JSON body; the answer or the error goes to the matching
        // listener.
        requestBuilder()
                .setUrl(getUrl(PATH_DESKTOP_PENDANT_SWITCH))
                .setData(new JSONObject())
                .setMethod(1)
                .setResponseListener(listener)
                .setErrorListener(errorListener)
                .build()
                .send();
    }
}
