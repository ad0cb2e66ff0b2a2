/*
 * Shows the GDT SDK's open-or-install app dialog and turns its result and button click into
 * GdtApkCallback calls. Each step is reported as a "check_open_or_Install" statistics event. The
 * static dialogResult keeps the value returned by the show call, so the click listener, which runs
 * later, can tell an install dialog from an open dialog.
 */
package com.xm.ark.gdtcore.apk;

import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.statistics.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtApkDialogHelper {

    /**
     * showOpenOrInstallAppDialog 的返回值
     * -100: 初始值
     * 0:  没有可处理的应用
     * 1:  安装应用
     * 其他: 打开应用
     */
    private static int dialogResult = -100;

    /**
     * 显示 apk 对话框
     *
     * @param callback 回调
     */
    public static void showOpenOrInstallDialog(final GdtApkCallback callback) {

        // The listener reads dialogResult when the button is pressed, not when it is created, so a
        // later show call replaces the value it sees.
        dialogResult = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(new GDTAppDialogClickListener() {
            @Override
            public void onButtonClick(int i) {
                if (i == 1) {   // 点击了确认按钮
                    notifyOpenOrInstall(callback);
                } else {
                    notifyOpenOrInstallShown(callback);
                }
            }
        });
        // Only result 0 calls back at once, with NO_APP. Results 1 and 2 wait for the button
        // click, and any other value neither reports nor calls back.
        switch (dialogResult) {
            case 0: // 没有可处理的应用
                callback.onApkActionDone(GdtApkType.Type.NO_APP);
                reportDialogEvent(0, -100);
                break;
            case 1:
                reportDialogEvent(1, -100);
                break;
            case 2:
                reportDialogEvent(2, -100);
                break;
            default:
                break;
        }
    }

    /**
     * The second field is -100 when the dialog is shown, 1 after a non-confirm button and 0 after
     * confirm. For example, cancelling an install dialog reports (1, 1).
     */
    private static void reportDialogEvent(int dialogClickListener, int showOpenOrInstall) {
        try {
            JSONObject param = new JSONObject();
            param.put("dialog_click_listener", dialogClickListener);
            param.put("show_open_orInstall", showOpenOrInstall);
            StatReporter.getInstance(SceneAdSdk.getApplication()).reportEvent("check_open_or_Install", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void notifyOpenOrInstallShown(GdtApkCallback callback) {
        // Any result other than 1 is treated as OPEN.
        if (dialogResult == 1) {
            callback.onApkActionDone(GdtApkType.Type.INSTALL);
            reportDialogEvent(1, 1);
        } else {
            callback.onApkActionDone(GdtApkType.Type.OPEN);
            reportDialogEvent(2, 1);
        }
    }

    private static void notifyOpenOrInstall(GdtApkCallback callback) {
        if (dialogResult == 1) {
            callback.onApkActionClicked(GdtApkType.Type.INSTALL);
            reportDialogEvent(1, 0);
        } else {
            callback.onApkActionClicked(GdtApkType.Type.OPEN);
            reportDialogEvent(2, 0);
        }
    }
}
