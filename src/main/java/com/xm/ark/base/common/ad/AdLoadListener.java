/*
 * Callback for an ad load: success gives an int id, and failure gives a message.
 */
package com.xm.ark.base.common.ad;

public interface AdLoadListener{
    void onSuccess(int payloadFlagId);
    void onFail(String msg);
}
