package com.xm.ark.encode;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request signatures (SHA-256 hex over the header's fields in key order plus a project key),
 * the web encoding of ids and the AES helpers the web bridge uses.
 */
public class EncodeUtils {

    /** The project's own signing keys. */
    private static final String SIGN_KEY = "XmJzfIrlUrxpHwz9";
    private static final String VOICE_SIGN_KEY = "XmArkSdkVoiceKey";

    /** Fields the basic signature covers. */
    private static final String[] BASIC_FIELDS = {"prdId", "signatureD", "timestamp"};

    /**
     * Signs every field of the header except a signature already in it.
     */
    public static String generateSignature(JSONObject header) {
        return sign(header, null, SIGN_KEY);
    }

    /**
     * Signs only the product id, the device id and the timestamp.
     */
    public static String generateBasicSignature(JSONObject header) {
        return sign(header, BASIC_FIELDS, SIGN_KEY);
    }

    /**
     * Same fields as generateSignature, with the voice key.
     */
    public static String generateVoiceSignature(JSONObject header) {
        return sign(header, null, VOICE_SIGN_KEY);
    }

    /**
     * Signs a request body given as JSON text; a body that isn't a JSON object is signed as text.
     */
    public static String signRequestBody(String requestBodyJson) {
        try {
            return generateSignature(new JSONObject(requestBodyJson));
        } catch (JSONException e) {
            // Text that is not JSON is signed as raw text. For example, "abc" hashes "abc&key="
            // followed by SIGN_KEY.
            return sha256Hex(requestBodyJson + "&key=" + SIGN_KEY);
        }
    }

    /**
     * URL-safe Base64 of the text (no padding, no line breaks), as the H5 pages read ids.
     */
    public static String encodeForWeb(String content) {
        // Both null and "" give "".
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. For example, "a" gives "YQ" rather
        // than "YQ==".
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Returns null when the content can't be encrypted.
     */
    public static String aesEncrypt(String content) {
        try {
            return AESUtils.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the content can't be decrypted.
     */
    public static String aesDecrypt(String content) {
        try {
            return AESUtils.decrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For example, {timestamp:1, prdId:"7", signature:"x"} hashes "prdId=7&timestamp=1&key="
     * followed by the key. A listed field that is missing, or a null header, signs as "name=".
     */
    private static String sign(JSONObject header, String[] fields, String key) {
        List<String> names = new ArrayList<>();
        if (fields != null) {
            Collections.addAll(names, fields);
        } else if (header != null) {
            Iterator<String> keys = header.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // A signature already in the header is skipped, so signing a signed header gives
                // the same value.
                if (!"signature".equals(name)) {
                    names.add(name);
                }
            }
        }
        // Sorting makes the result independent of JSON key order. The order is String order, so
        // uppercase sorts before lowercase.
        Collections.sort(names);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            // An explicit JSON null is JSONObject.NULL and appends "null". An absent field appends
            // "".
            Object value = header != null ? header.opt(name) : null;
            builder.append(name).append('=').append(value != null ? value : "").append('&');
        }
        builder.append("key=").append(key);
        return sha256Hex(builder.toString());
    }

    private static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking keeps negative bytes at two hex digits, giving 64 characters for
                // SHA-256.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform provides SHA-256 and UTF-8, so this only wraps an unexpected
            // failure as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
