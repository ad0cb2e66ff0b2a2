/*
 * Shows a debug page with one switch per registered ad source, each backed by a per-source boolean
 * in SharedStorage. Each switch reads its state from SourceSettings when it is built and writes
 * through SourceSettings when toggled; nothing else in this class reacts to the change.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.xm.ark.adcore.core.AdSourceManager;
import com.xm.ark.adcore.utils.common.SharedStorage;
import com.xm.ark.debugtools.DebugTools;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemSwitchFac;

public class ADSourceInterceptDebug {

    public ADSourceInterceptDebug(Activity activity) {

    }

    private DebugModelItem createSourceSwitchItem(final String adSourceName) {
        return new DebugModelItemSwitchFac().create(new DebugModelItemSwitchFac.DebugModelItemSwitch.ISettingSwitch() {
            @Override
            public boolean defaultValue() {
                // A source that has never been toggled reads as enabled, because isEnabled falls
                // back to true.
                return SourceSettings.isEnabled(adSourceName);
            }

            @Override
            public void onChangeValue(Context context, boolean isOn) {
                SourceSettings.setEnabled(adSourceName, isOn);
            }

            @Override
            public String showTitle() {
                return adSourceName;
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
    void showSourceInterceptDebug() {
        DebugModel debugModel = DebugModel.newDebugModel(Utils.getApp(), "启用指定广告源设置");
        // Source names are taken from AdSourceManager when the page is built, so sources
        // registered later appear only on the next call.
        for (String senceId : AdSourceManager.getInstance().getAdSourceNames()) {
            // The source named HuDong, matched ignoring case, gets no switch.
            if ("HuDong".equalsIgnoreCase(senceId)) {
                continue;
            }
            debugModel.appendItem(createSourceSwitchItem(senceId));
        }
        DebugTools.with(Utils.getApp()).addDebugModel(debugModel).show();
    }

    /**
     * Stored in its own preference file, so clearing it resets every source to enabled. Keys are
     * the upper-case source names, as DebugAdFilter looks them up.
     */
    private static final class SourceSettings {
        private static final String PREF_NAME = "Debug_Ad_Source";

        static void setEnabled(String sourceId, boolean isEnable) {
            saveEnabled(sourceId, isEnable);
        }

        /**
         * Upper-casing the key makes "abc" and "ABC" share one entry. The no-argument toUpperCase
         * uses the default locale.
         */
        private static boolean isEnabled(String sourceId) {
            return SharedStorage.getInstance(PREF_NAME).getBoolean(sourceId.toUpperCase(), true);
        }

        private static void saveEnabled(String sourceId, boolean isEnable) {
            SharedStorage.getInstance(PREF_NAME).putBoolean(sourceId.toUpperCase(), isEnable);
        }
    }
}
