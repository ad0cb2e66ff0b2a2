/*
 * Selects between the default logout screen style and an information-clearing one.
 */
package com.xm.ark.base.logout;

public enum LogoutUiStyle {
    /** 默认样式 */
    Default,
    /** 信息清除样式 */
    InfoClear,
}
