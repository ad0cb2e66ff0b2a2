/*
 * Receives the outcome of the GDT open-or-install app dialog.
 */
package com.xm.ark.gdtcore.apk;

public interface GdtApkCallback {

    /**
     * 对话框未点击确认按钮，或没有可处理的应用时回调
     */
    void onApkActionDone(GdtApkType.Type type);

    /**
     * 对话框点击了确认按钮时回调
     */
    void onApkActionClicked(GdtApkType.Type type);
}
