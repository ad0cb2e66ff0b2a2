/*
 * Event whose BaseResult payload is an integer code: 1 for a switch to foreground, 2 for a switch
 * to background.
 */
package com.xm.ark.model.event;

import com.xm.ark.base.common.BaseResult;

public class NotifyChangeForegroundEvent extends BaseResult<Integer> {

    public static final int WHAT_CHANGE_TO_FOREGROUND = 1;
    public static final int WHAT_CHANGE_TO_BACKGROUND = 2;

    public NotifyChangeForegroundEvent(int what) {
        super(what);
    }
}
