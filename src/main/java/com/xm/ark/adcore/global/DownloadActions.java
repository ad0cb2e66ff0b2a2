/*
 * Nests the app-download broadcast action string, "download_app", under AppDownloadActions.
 */
package com.xm.ark.adcore.global;

/**
 * 广播过滤的唯一标志
 */
public interface DownloadActions {

    public interface AppDownloadActions {

        public static final String DOWNLOAD_APP_ACTION = "download_app";

    }
}
