/*
 * Holds a process-wide audit-mode switch in a lazily created singleton, fed by both local setters
 * and a server result. When bit 1 of flags is set, the server path owns the state:
 * setAuditModeChecked is refused, and notifyAuditResult applies the server value and calls the
 * configured handler at most once. Switching from on to off forces an ad config refresh.
 */
package com.xm.ark.adcore.core;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * Description : 提审模式控制器
 */
public class AuditModeController {

    // 标记位，第1位表示开启服务器审查模式
    private int flags = 0;

    private boolean auditMode = false;

    /**
     * Stays true until the first handler call and is never set back, so later results change the
     * mode without calling back.
     */
    private boolean notified = true;

    /**
     * The holder delays creating the instance until getInstance first runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class AuditModeHolder {
        private static final AuditModeController INSTANCE = new AuditModeController();
    }

    private AuditModeController() {
    }

    public static AuditModeController getInstance() {
        return AuditModeController.AuditModeHolder.INSTANCE;
    }

    /**
     * 开启提审模式
     */
    public static void enable() {
        getInstance().setAuditMode(true);
    }

    /**
     * 是否开启提审模式，默认关闭
     *
     * @return auditMode
     */
    public boolean isAuditMode() {
        return auditMode;
    }

    /**
     * 设置开关，已开启服务器审查模式时调用无效
     *
     * @param auditModeChecked 是否启用提审模式
     */
    public void setAuditModeChecked(boolean auditModeChecked) {
        if ((flags & 1) != 0) {
            LogUtils.loge(null, "你已开启服务器审查模式,该调用可能会导致审查模式状态混乱");
            return;
        }
        setAuditMode(auditModeChecked);
    }

    // 从提审模式切换为关闭时，强制刷新广告配置
    private void setAuditMode(boolean auditModeChecked) {
        // Only the on-to-off edge refreshes; passing false while already off, or passing true,
        // refreshes nothing.
        boolean reset = (!auditModeChecked && this.auditMode);
        this.auditMode = auditModeChecked;
        if (reset) SceneAdSdk.forceRefreshAdConfig();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addFlags(int flags) {
        this.flags = this.flags | flags;
    }

    public void removeFlags(int flag) {
        // Clears only the given bits; removeFlags(1) ends server mode and keeps any other bits.
        this.flags = this.flags & (~flag);
    }

    /**
     * 服务器审查模式下设置提审状态，并只回调一次提审结果
     *
     * @param value 是否处于提审模式
     */
    public void notifyAuditResult(boolean value) {
        if ((flags & 1) != 0) {
            setAuditMode(value);
            SceneAdParams params = SceneAdSdk.getSceneAdParams();
            ResultCallback<Boolean> callback = params == null ? null : params.getAuditModeHandler();
            // If no handler is set for the first result, notified stays true, so a later result
            // that does have a handler still gets the single callback.
            if (notified && callback != null) {
                notified = false;
                callback.onResult(value);
            }
        }
    }
}
