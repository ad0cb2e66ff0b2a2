/*
 * Process-wide entry point for analytics uploads that owns one SensorsDataUploadNetController and
 * forwards calls to it. The user-property methods accept null listeners and put no-op ones in
 * their place. trackEvent always passes no-ops, so event results and errors are dropped.
 */
package com.xm.ark.sensorsdata;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.SceneAdSdk;

import org.json.JSONObject;

class SensorsDataUploader {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile SensorsDataUploader instance;

    private SensorsDataUploadNetController netController;

    private SensorsDataUploader() {
        // Takes the application from SceneAdSdk at the first getInstance call, and that context
        // serves every later upload.
        netController = new SensorsDataUploadNetController(SceneAdSdk.getApplication());
    }

    public static SensorsDataUploader getInstance() {
        if (instance == null) {
            synchronized (SensorsDataUploader.class) {
                if (instance == null) {
                    instance = new SensorsDataUploader();
                }
            }
        }
        return instance;
    }

    public void uploadUserProperty(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Replacing nulls means the controller always passes non-null callbacks to the request
        // builder.
        if (listener == null) {
            listener = response -> {

            };
        }

        if (errorListener == null) {
            errorListener = volleyError -> {

            };
        }
        netController.uploadUserProperty(properties, listener, errorListener);
    }

    public void createUserProperty(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (listener == null) {
            listener = response -> {

            };
        }

        if (errorListener == null) {
            errorListener = volleyError -> {

            };
        }
        netController.createUserProperty(properties, listener, errorListener);
    }


    /**
     * 事件
     */
    public void trackEvent(String eventName, JSONObject properties) {
        netController.uploadEvent(eventName, properties, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
