package com.xm.ark.base.utils.device;

import android.text.TextUtils;

import com.xm.ark.encode.EncodeUtils;

/**
 * Converts a value reported with device data (e.g. an ad's price text) into the encrypted form
 * the report carries ("" when it can't be converted).
 */
public class DeviceValueConverter {

    private DeviceValueConverter() {
    }

    public static String convert(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // A null from the encryption is reported as "" rather than null.
        String encrypted = EncodeUtils.aesEncrypt(value);
        return encrypted != null ? encrypted : "";
    }
}
