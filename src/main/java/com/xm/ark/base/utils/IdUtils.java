package com.xm.ark.base.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids: random ids, a per-process sequence and the SDK's install identifier (made once, kept in
 * preferences).
 */
public class IdUtils {

    private static final String PREF_NAME = "scenesdk_id_utils";
    private static final String KEY_IDENTIFIER = "sdk_identifier";

    /**
     * Starts at 0, so the first nextSeq() returns 1. Past Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static volatile String sIdentifier;

    private IdUtils() {
    }

    /**
     * A new random id (32 hex chars).
     */
    public static String generateId() {
        // A UUID prints as 36 chars with 4 dashes; dropping the dashes leaves 32.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 1, 2, 3, ... within this process.
     */
    public static int nextSeq() {
        return SEQ.incrementAndGet();
    }

    /**
     * Synchronized so that two first callers can't each generate and store a different id.
     */
    public static synchronized String getIdentifier() {
        if (TextUtils.isEmpty(sIdentifier)) {
            SPUtils prefs = SPUtils.getInstance(PREF_NAME);
            String stored = prefs.getString(KEY_IDENTIFIER, "");
            // An empty stored value counts as missing and is replaced by a new id.
            if (TextUtils.isEmpty(stored)) {
                stored = generateId();
                prefs.put(KEY_IDENTIFIER, stored);
            }
            sIdentifier = stored;
        }
        return sIdentifier;
    }
}
