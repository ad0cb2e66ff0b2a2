package com.xm.ark.base.net;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that carries the signed common header string in the "phead" http header and the
 * {"data": ...} body; the answer's JSON object is delivered as it comes.
 */
public class JsonRequest extends com.android.volley.toolbox.JsonRequest<JSONObject> {

    private final String header;

    public JsonRequest(int method, String url, @Nullable JSONObject body, String header,
                       Response.Listener<JSONObject> listener,
                       @Nullable Response.ErrorListener errorListener, int flags) {
        // A null body sends no body. Otherwise the JSON object is sent as its string form.
        super(method, url, body != null ? body.toString() : null, listener, errorListener);
        this.header = header;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty header adds no "phead". Otherwise the default headers are copied before the
        // put, because Volley's default map can be read-only.
        if (!TextUtils.isEmpty(header)) {
            Map<String, String> headers = new HashMap<>(super.getHeaders());
            headers.put("phead", header);
            return headers;
        }
        return super.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type, with UTF-8 when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            // The answer must be a JSON object. A top-level array or malformed text becomes a
            // ParseError.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
