package com.xm.ark.adcore.web;

/**
 * What the host of an embedded web page forwards to it: back presses and its own resume/pause.
 */
public interface WebPageControl {

    /**
     * @return whether the page took over the back press
     */
    boolean handleBackPressed();

    /**
     * Forwarded from the host's own resume; pair each call with onPause.
     */
    void onResume();

    void onPause();
}
