/*
 * Pairs a string value with a timestamp; both are set once by the constructor and only read after
 * that.
 */
package com.xm.ark.adcore.core;

public class TimedToken {
    private String value;
    private long timestamp;

    public TimedToken(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }
}
