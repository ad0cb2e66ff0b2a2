package com.xm.ark.base.utils;

/**
 * String helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static String nullToEmpty(String text) {
        // Only null is replaced; "" and blank strings pass through.
        return text == null ? "" : text;
    }
}
