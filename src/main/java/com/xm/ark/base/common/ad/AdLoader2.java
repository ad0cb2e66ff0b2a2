/*
 * Starts a load and reports the outcome to the given AdLoadListener.
 */
package com.xm.ark.base.common.ad;

public interface AdLoader2 {
    void load(AdLoadListener listener);
}
