package com.xm.ark.adcore.ad.loader;

/**
 * 广告组生命周期接口
 */
public interface GroupLifecycle {
    /**
     * 生命周期开始
     */
    void start();

    /**
     * 生命周期结束
     */
    void stop();

    /**
     * 分组是否还在运行
     *
     * @return true 运行中
     */
    boolean isRunning();

    /**
     * 生命周期的工作任务
     *
     * @return Runnable 工作任务
     */
    Runnable createTask();

    /**
     * 生命周期暂停
     */
    void pause();

    /**
     * 生命周期恢复
     */
    void resume();
}
