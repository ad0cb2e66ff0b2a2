/*
 * Sends a request through a BaseNetService's request builder and turns the JSON reply into a
 * caller-supplied BaseModel subclass. buildParams fills the request body through an optional
 * callback, and requestModel wires Volley's success and error listeners. Each outcome ends in a
 * ResultWrapper handed to the callback: a parsed model marked successful, a model carrying only
 * the server error code and marked failed, or empty().
 */
package com.xm.ark.base.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import unnamed.Callback;
import unnamed.ResultWrapper;

public class ApiClient {


    /**
     * Returns an empty object when no builder is given. If the builder throws, the stack trace is
     * printed and whatever it put before failing is still sent.
     */
    private static JSONObject buildParams(@Nullable Callback<JSONObject> paramsBuilder) {
        JSONObject params = new JSONObject();
        if (paramsBuilder == null) return params;

        try {
            paramsBuilder.accept(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static <T extends BaseModel> void requestModel(BaseNetService baseNetService,
                                                          Object tag,
                                                          int method, String path,
                                                          final Class<T> modelClass,
                                                          @Nullable Callback<JSONObject> paramsBuilder,
                                                          @NonNull final Callback<ResultWrapper<T>> callback) {

        // The parameters are built once, here, before the listeners are attached; the URL comes
        // from getUrl(path) and the HTTP method from the caller's argument.
        baseNetService.requestBuilder().setUrl(baseNetService.getUrl(path))
                .setData(buildParams(paramsBuilder))
                .setResponseListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new GsonBuilder().create();
                            // Gson maps the whole response object onto modelClass by field name. A
                            // syntax error or type mismatch throws and falls to the catch, which
                            // reports empty() instead of a model.
                            T reward = gson.fromJson(response.toString(), modelClass);
                            // Success is set here rather than read from the reply, so every
                            // response that parses counts as successful.
                            reward.setSuccess(true);
                            callback.accept(ResultWrapper.of(modelClass.cast(reward)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.accept(ResultWrapper.empty());
                        }
                    }
                }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // For a server error a failed model carrying the error code is delivered.
                // Otherwise, or if building that model fails, the callback receives empty().
                if (volleyError instanceof StarbabaServerError) {
                    try {
                        StarbabaServerError serverError = (StarbabaServerError) volleyError;
                        // newInstance needs a no-argument constructor the caller can access.
                        // Otherwise one of the two exceptions below is printed, and control falls
                        // through to the empty() result.
                        T result = modelClass.newInstance();
                        result.setCode(serverError.getErrorCode());
                        result.setSuccess(false);
                        callback.accept(ResultWrapper.of(modelClass.cast(result)));
                        return;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                callback.accept(ResultWrapper.empty());
            }
        }).setMethod(method).build().send();
    }

    public static <T> void requestRaw(Object requestTag, String path, final Class<T> modelClass,
                                      Callback<JSONObject> paramsBuilder,
                                      Callback<ResultWrapper<T>> callback) {

    }

}
