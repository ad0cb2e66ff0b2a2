/*
 * Callback for privacy consent: a confirm event and integer state changes.
 */
package com.xm.ark.privacyAgreement;

public interface PrivacyStateListener {

    int STATE_PENDING = 0;

    int STATE_ACCEPTED = 1;

    int STATE_REJECTED = 2;

    void onConfirm();
    /**状态
     */
    void onStateChanged(int state);
}
