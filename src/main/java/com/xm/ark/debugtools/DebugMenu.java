package com.xm.ark.debugtools;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.debugtools.model.DebugModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug entry: one button per model, in the order added. A model with an action runs it;
 * otherwise its page opens.
 */
public class DebugMenu {

    private final Context context;
    private final List<DebugModel> models = new ArrayList<>();

    DebugMenu(Context context) {
        this.context = context;
    }

    public DebugMenu addModel(DebugModel model) {
        if (model != null) {
            models.add(model);
        }
        return this;
    }

    public void show() {
        Activity activity = ActivityUtils.getTopActivity();
        // Without a foreground activity nothing can host the dialog, so the call only logs.
        if (activity == null) {
            LogUtils.logw(null, "DebugMenu: 没有可展示调试菜单的Activity");
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(DebugTools.sectionTitle(activity, "调试工具"));
        for (DebugModel model : models) {
            Button button = new Button(activity);
            button.setText(model.getTitle());
            // The action wins over items, so a model that has both never shows its page.
            button.setOnClickListener(v -> {
                if (model.getAction() != null) {
                    model.getAction().run();
                } else {
                    // This opens a new page holding only this model, built with the menu's
                    // context, on top of the menu dialog.
                    DebugTools.with(context).addDebugModel(model).show();
                }
            });
            content.addView(button);
        }
        DebugTools.showFullScreen(activity, content);
    }
}
