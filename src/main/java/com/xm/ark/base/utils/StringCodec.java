package com.xm.ark.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats a JSON text for reading in logs (indented); other text is returned as it is.
 */
public class StringCodec {

    /**
     * Two spaces per nesting level.
     */
    private static final int INDENT = 2;

    private StringCodec() {
    }

    public static String format(String text) {
        // Null gives "", so callers can log the result directly.
        if (text == null) {
            return "";
        }
        // Leading whitespace is ignored only to detect JSON; text that isn't JSON comes back
        // untrimmed.
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(INDENT);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(INDENT);
            }
        } catch (JSONException e) {
            // Malformed JSON is returned as given rather than failing the log line.
            return text;
        }
        return text;
    }
}
