/*
 * Holds at most one AdLoader2 in a static field. takeCallback hands it over and clears it, so a
 * second take returns null.
 */
package com.xm.ark.base.common.ad;

public class PendingAdHolder {
    private static AdLoader2 pending;

    public static AdLoader2 takeCallback() {
        AdLoader2 pending = PendingAdHolder.pending;
        PendingAdHolder.pending = null;
        return pending;
    }

    public static void storeCallback(AdLoader2 pending) {
        PendingAdHolder.pending = pending;
    }


}
