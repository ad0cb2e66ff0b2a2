/*
 * Keeps the set of enabled log tags in a dedicated preference file and turns it into LogConfigE
 * values. It also builds a debug page of switches that edit that set. getEnabledLogConfigs seeds
 * three defaults on the first read. Each switch change writes the set back, re-reads it through
 * getEnabledLogConfigs and passes the result to LogTagFilter.enableAllExcept, so the preference is
 * updated before the filter.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.xm.ark.base.log.LogConfigE;
import com.xm.ark.base.log.LogTagFilter;
import com.xm.ark.debugtools.DebugTools;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemSwitchFac;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ADLogPageDebug {
    /**
     * Name of the preference file, and the key inside it under which the enum names of the enabled
     * tags are stored as a string set.
     */
    private static final String PREF_KEY_NAME = "AD_LOG_PAGE_DEBUG_CACHE_KEY";
    private static final String ENABLED_LOG_TAGS_KEY = "ENABLE_LOG_CACHE_KEY";

    public ADLogPageDebug(Activity activity) {
    }


    /**
     * 从缓存中获取开启的日志类型
     */
    public static LogConfigE[] getEnabledLogConfigs() {
        // Stored values are enum names from name(), not getValue(), so valueOf can parse them
        // back.
        Set<String> strings = SPUtils.getInstance(PREF_KEY_NAME).getStringSet(ENABLED_LOG_TAGS_KEY, null);
        if (strings == null) {
            // 首次使用时写入默认开启的日志类型
            strings = new HashSet<>();
            strings.add(LogConfigE.USER_TAG.name());
            strings.add(LogConfigE.AD_LOAD.name());
            strings.add(LogConfigE.AD_SOURCE.name());
            // The seed is written with commit. From then on reads get a non-null set, so the
            // defaults are never applied again, even after every tag is switched off and an empty
            // set is stored.
            SPUtils.getInstance(PREF_KEY_NAME).put(ENABLED_LOG_TAGS_KEY, strings, true);
        }
        List<LogConfigE> list = new ArrayList<>();
        // Iteration follows HashSet order, so the returned array has no fixed order. For example,
        // a stored {AD_LOAD, OLD_TAG}, where OLD_TAG is not an enum constant, yields just
        // [AD_LOAD].
        for (String string : strings) {
            LogConfigE e = null;
            try {
                e = LogConfigE.valueOf(string);
            } catch (IllegalArgumentException e1) {
                // 忽略无法识别的日志类型
            }
            if (e != null) {
                list.add(e);
            }
        }
        return list.toArray(new LogConfigE[0]);
    }

    /**
     * Builds one switch row bound to a single LogConfigE, which the anonymous adapter captures.
     */
    private DebugModelItem createLogSwitchItem(final LogConfigE logConfigE) {
        return new DebugModelItemSwitchFac().create(new DebugModelItemSwitchFac.DebugModelItemSwitch.ISettingSwitch() {
            @Override
            public boolean defaultValue() {
                // The starting state comes from the live LogTagFilter, not from the stored set:
                // the switch starts on when the filter does not contain the tag's getValue().
                return !LogTagFilter.getInstance().containsEnabledTag(logConfigE.getValue());
            }

            @Override
            public void onChangeValue(Context context, boolean isOn) {
                // When nothing is stored yet, the edit starts from an empty set rather than from
                // the defaults. The saved result is then non-null, so getEnabledLogConfigs will
                // not seed the defaults afterwards.
                Set<String> strings = SPUtils.getInstance(PREF_KEY_NAME).getStringSet(ENABLED_LOG_TAGS_KEY, null);
                if (strings == null) {
                    strings = new HashSet<>();
                }
                // The set is copied before editing because SharedPreferences forbids modifying the
                // set returned by getStringSet, and writing back the same instance may not be seen
                // as a change.
                strings = new HashSet<>(strings);
                if (isOn) {
                    strings.add(logConfigE.name());
                } else {
                    strings.remove(logConfigE.name());
                }
                SPUtils.getInstance(PREF_KEY_NAME).put(ENABLED_LOG_TAGS_KEY, strings, true);
                // Re-reads through getEnabledLogConfigs so the filter receives the just-saved set
                // with unrecognised names dropped.
                LogTagFilter.getInstance().enableAllExcept(ADLogPageDebug.getEnabledLogConfigs());
            }

            @Override
            public String showTitle() {
                // The title shows the enum name on the first line and its description on the
                // second.
                return logConfigE.name() + "\n" + logConfigE.getDesc();
            }

            @Override
            public boolean canClick() {
                return true;
            }
        });
    }

    /**
     * 展示调试框
     */
    void showLogSwitchDebug() {
        // Only the LogConfigE values listed here get a switch; any other tag keeps whatever state
        // the stored set gives it.
        DebugTools.with(Utils.getApp()).addDebugModel(
                DebugModel.newDebugModel(Utils.getApp(), "日志标签开关")
                        .appendItem(createLogSwitchItem(LogConfigE.USER_TAG))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_LOAD))
                        .appendItem(createLogSwitchItem(LogConfigE.AUTO_AD_LOAD))
                        .appendItem(createLogSwitchItem(LogConfigE.HIGH_ECPM))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_SOURCE))
                        .appendItem(createLogSwitchItem(LogConfigE.NET_REQUEST))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_STATIST_LOG))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_STAT_UPLOAD_TAG))
                        .appendItem(createLogSwitchItem(LogConfigE.RECORD_AD_SHOW_COUNT))
                        .appendItem(createLogSwitchItem(LogConfigE.INNER_SENSORS_DATA))
                        .appendItem(createLogSwitchItem(LogConfigE.WIND_CONTROL))
                        .appendItem(createLogSwitchItem(LogConfigE.PUSH))
                        .appendItem(createLogSwitchItem(LogConfigE.BEHAVIOR))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_LOADER_INTERCEPT))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_CACHE_NOTIFY))
                        .appendItem(createLogSwitchItem(LogConfigE.AD_CACHE_POOL))
        )
                .show();

    }
}
