/*
 * Tags which dialog outcome a GdtApkCallback call reports.
 */
package com.xm.ark.gdtcore.apk;

public class GdtApkType {

    /**
     * APK 触发的回调类型
     */
    public enum Type {
        INSTALL,
        OPEN,
        NO_APP,    // 没有可安装或打开的应用
    }
}
