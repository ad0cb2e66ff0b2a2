/*
 * Builds and shows an in-app debug menu, but only after the user grants storage permission.
 * requestStoragePermission asks for the STORAGE group through PermissionUtils. On grant, it
 * assembles a DebugMenu from the information display and edit models plus four entries, each
 * opening its own debug page against the held activity, and shows it. On denial, it only shows a
 * long toast. The menu is rebuilt on every grant, replacing the earlier debugMenu reference.
 */
package com.xm.ark.debug;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.toast.ToastUtils2;
import com.xm.ark.debugtools.DebugMenu;
import com.xm.ark.debugtools.DebugTools;
import com.xm.ark.debugtools.model.DebugModel;

import java.util.List;

public class DebugMenuLauncher {

    /**
     * Activity passed to every model and debug page; it is fixed at construction.
     */
    private final Activity activity;
    /**
     * Null until the first grant; each later grant overwrites it with a freshly built menu.
     */
    private DebugMenu debugMenu;

    public DebugMenuLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * 申请存储权限
     */
    public void requestStoragePermission() {
        PermissionUtils
                .permission("STORAGE")
                .rationale((activity, shouldRequest) -> {
                    // Re-requests straight away instead of showing an explanation first, so the
                    // rationale step never blocks the flow.
                    shouldRequest.again(true);
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        DebugModel informationModel = InformationDisplay.buildInformationModel(activity);
                        DebugModel informationEditModel = InformationEdit.buildEditModel(activity);

                        // The menu itself is built on the SDK's application context, while each
                        // entry uses the activity. The entries are added in this call order: log
                        // switch, info display, info edit, ad show, access check, source filter.
                        debugMenu = DebugTools.create(SceneAdSdk.getApplication())
                                .addModel(DebugModel.newDebugModel(activity, "广告日志开关", () -> showLogSwitchPage()))
                                .addModel(informationModel)
                                .addModel(informationEditModel)
                                .addModel(DebugModel.newDebugModel(activity, "广告展示测试", () -> showAdShowPage()))
                                .addModel(DebugModel.newDebugModel(activity, "检查接入", () -> showCheckPage()))
                                .addModel(DebugModel.newDebugModel(activity, "广告源过滤", () -> showSourceInterceptPage()));

                        debugMenu.show();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        // Both permanent and one-time denials end here with no retry, so the menu
                        // is not built.
                        ToastUtils2.showLongToast(activity, "使用此页面需要存储权限");
                    }

                    // Each click creates a new page object; nothing is cached between clicks.
                    private void showLogSwitchPage() {
                        new ADLogPageDebug(activity).showLogSwitchDebug();
                    }

                    private void showAdShowPage() {
                        new AdShowDebug(activity).show3();
                    }

                    private void showCheckPage() {
                        new CheckShowDebug(activity).show();
                    }

                    private void showSourceInterceptPage() {
                        new ADSourceInterceptDebug(activity).showSourceInterceptDebug();
                    }
                })
                .theme(ScreenUtils::setFullScreen)
                .request();
    }

}
