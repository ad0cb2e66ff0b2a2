package com.xm.ark.standard;

import com.blankj.utilcode.util.PermissionUtils;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;

/**
 * 合规集成情况（调试页展示）
 */
public final class ComplianceChecker {

    private ComplianceChecker() {
    }

    /**
     * Display text only, one "label:是/否" line per item. When getSceneAdParams() returns null, the
     * three SDK-param lines are replaced by a single note.
     */
    public static String getCheckResult() {
        StringBuilder builder = new StringBuilder();
        PrivacyAgreementManager privacy = PrivacyAgreementManager.getInstance();
        builder.append("已同意隐私协议:").append(privacy.hasAgreed() ? "是" : "否");
        builder.append('\n').append("隐私限制模式:").append(privacy.isEnabled() ? "是" : "否");
        builder.append('\n').append("允许隐私模式:").append(privacy.isPrivacyModeAllowed() ? "是" : "否");
        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        if (params != null) {
            builder.append('\n').append("隐私弹窗样式:").append(params.getPrivacyDialogStyle());
            builder.append('\n').append("需要获取OAID:").append(params.isNeedInitOaid() ? "是" : "否");
            builder.append('\n').append("需要申请IMEI:").append(params.isNeedRequestIMEI() ? "是" : "否");
        } else {
            builder.append('\n').append("SDK参数未设置");
        }
        builder.append('\n').append("已授予电话权限:")
                .append(PermissionUtils.isGranted(android.Manifest.permission.READ_PHONE_STATE) ? "是" : "否");
        // Shows 0 until StandardReporter reports a step in this process.
        builder.append('\n').append("标配流程步骤:").append(StandardStateHelper.getState());
        return builder.toString();
    }
}
