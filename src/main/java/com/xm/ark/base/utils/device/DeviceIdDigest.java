package com.xm.ark.base.utils.device;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The MD5 digest (32 lowercase hex chars) of a device id, "" for an empty id.
 */
public class DeviceIdDigest {

    private DeviceIdDigest() {
    }

    public static String digest(String id) {
        // Empty or null ids give "", never the digest of an empty input.
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        try {
            // UTF-8 makes the digest identical across devices whatever their default charset. The
            // 16 digest bytes become 32 hex chars.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff keeps each value in 0..255, so each byte gives exactly two
                // digits; for example, byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
