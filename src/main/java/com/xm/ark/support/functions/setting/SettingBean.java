package com.xm.ark.support.functions.setting;

import java.io.Serializable;

/**
 * Options of the settings page; FunctionEntrance.launchSettingActivity opens the same page
 * whatever it holds.
 */
public class SettingBean implements Serializable {
}
