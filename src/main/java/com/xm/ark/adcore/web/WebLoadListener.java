package com.xm.ark.adcore.web;

/**
 * Follows the loading of a SceneSdkWebView's page: progress, title, each url it loads and the end
 * of a load.
 */
public interface WebLoadListener {

    /**
     * newProgress is the load progress in percent, 0 to 100.
     */
    void onProgressChanged(int newProgress);

    void onReceivedTitle(String title);

    void onUrlLoading(String url);

    void onComplete();
}
