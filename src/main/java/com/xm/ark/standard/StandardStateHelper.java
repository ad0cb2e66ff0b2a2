package com.xm.ark.standard;

/**
 * 标配流程当前状态：0 为初始状态，其余为 StandardReporter 上报过的最新步骤
 */
public final class StandardStateHelper {

    /**
     * volatile so a step set on one thread is seen by getState on other threads.
     */
    private static volatile int state = 0;

    private StandardStateHelper() {
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }
}
