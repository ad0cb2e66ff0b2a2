/*
 * Defines the two switch values stored in preference files, the strings "1" and "2".
 */
package com.xm.ark.adcore.global;

/**
 * SP文件中开关值
 */
public interface SwitchValues {

    public static final String VALUE_1 = "1";

    public static final String VALUE_2 = "2";

}
