package com.branevan.sdkdemo;

/**
 * The strings passed here are hidden in the sources; they are used as they stand, not decoded.
 */
public class StringDecoder {

    public static String decode(String s) {
        return s;
    }

    /**
     * Same as decode: returns its argument unchanged.
     */
    public static String a(String s) {
        return s;
    }
}
