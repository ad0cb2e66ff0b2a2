package com.xm.ark.adcore.core;

/**
 * 包装另一个监听的监听，可取回被包装的原监听。
 */
public interface IAdListenerProxy extends IAdListener2 {

    /**
     * 被包装的原监听，可能为 null
     */
    IAdListener getSourceListener();
}
