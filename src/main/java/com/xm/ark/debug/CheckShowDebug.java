/*
 * Runs the module check once when constructed. On show it presents the results as four copyable
 * text sections: integration info, the compliance check result, configuration entries and module
 * ratings. The last two both come from getModuleInfo and are split by score: entries whose score
 * equals Integer.MIN_VALUE go to the configuration section, and all others go to the ratings
 * section. Section text is rebuilt each time an item's defaultValue is requested.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.xm.ark.debug.check.CheckItem;
import com.xm.ark.debug.check.ModuleChecker;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemCopyFac;
import com.xm.ark.standard.ComplianceChecker;

class CheckShowDebug {

    /**
     * Shared ModuleChecker instance that every section reads.
     */
    private final ModuleChecker checker;

    public CheckShowDebug(Activity activity) {
        checker = ModuleChecker.getInstance();
        // The check runs here, before show, so the getters called from the items see its results.
        checker.check(activity);
    }


    void show() {
        DebugModelItem requireParamsItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                StringBuilder builder = new StringBuilder();
                // Each entry becomes one line, prefixed by its title and the 当前版本 label when it
                // has a title. For entries (A, 1) and (untitled, x) the text is A当前版本:1, then x on
                // the next line.
                for (CheckItem hModuleInfo : checker.getIntegrationInfo()) {
                    if (TextUtils.isEmpty(hModuleInfo.title)) {
                        builder.append('\n').append(hModuleInfo.content);
                    } else {
                        builder.append('\n').append(hModuleInfo.title).append("当前版本:").append(hModuleInfo.content);
                    }
                }
                // Every line starts with a newline, so trimming drops the leading one, along with
                // any whitespace at the ends of the first and last content.
                return builder.toString().trim();
            }

            @Override
            public String showTitle() {
                return "===== 当前接入信息 =====";
            }
        });

        DebugModelItem complianceItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                return ComplianceChecker.getCheckResult();
            }

            @Override
            public String showTitle() {
                return "===== 合规集成情况 =====";
            }
        });
        DebugModelItem optionalParams = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                StringBuilder builder = new StringBuilder();
                for (CheckItem hModuleInfo : checker.getModuleInfo()) {
                    // Only entries whose score is Integer.MIN_VALUE are listed here. The
                    // moduleParams section takes all the others, so each entry appears in exactly
                    // one of the two sections.
                    if (hModuleInfo.score != Integer.MIN_VALUE) {
                        // 忽略
                        continue;
                    }
                    if (TextUtils.isEmpty(hModuleInfo.title)) {
                        builder.append('\n').append(hModuleInfo.content);
                    } else {
                        // Titled entries use title:content, without the version label used in the
                        // integration section.
                        builder.append('\n').append(hModuleInfo.title).append(":").append(hModuleInfo.content);
                    }
                }
                return builder.toString().trim();
            }

            @Override
            public String showTitle() {
                return "===== 其他配置信息 =====";
            }
        });
        DebugModelItem moduleParams = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                StringBuilder builder = new StringBuilder();
                for (CheckItem hModuleInfo : checker.getModuleInfo()) {
                    if (hModuleInfo.score == Integer.MIN_VALUE) {
                        // 忽略
                        continue;
                    }
                    if (TextUtils.isEmpty(hModuleInfo.title)) {
                        builder.append('\n').append(hModuleInfo.content);
                    } else {
                        builder.append('\n').append(hModuleInfo.title).append(":").append(hModuleInfo.content);
                    }
                }
                return builder.toString().trim();
            }

            @Override
            public String showTitle() {
                return "===== 模块评价 =====";
            }
        });

        // Sections appear on the page in this order.
        DebugModel debugModelUtils = DebugModel.newDebugModel(Utils.getApp(), "检查结果")
                .appendItem(requireParamsItem)
                .appendItem(complianceItem)
                .appendItem(optionalParams)
                .appendItem(moduleParams);
        com.xm.ark.debugtools.DebugTools.with(Utils.getApp())
                .addDebugModel(debugModelUtils)
                .show();
    }
}
