package com.xm.ark.debugtools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows debug pages full screen over the top activity: every added model as a titled section
 * with its items.
 */
public class DebugTools {

    private final Context context;
    private final List<DebugModel> models = new ArrayList<>();

    private DebugTools(Context context) {
        this.context = context;
    }

    public static DebugTools with(Context context) {
        // Each call starts an empty page, and models are not shared between calls.
        return new DebugTools(context);
    }

    public static DebugMenu create(Context context) {
        return new DebugMenu(context);
    }

    public DebugTools addDebugModel(DebugModel model) {
        if (model != null) {
            models.add(model);
        }
        return this;
    }

    public void show() {
        // A dialog needs an activity window, so the current top activity hosts it.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            LogUtils.logw(null, "DebugTools: 没有可展示调试页的Activity");
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (DebugModel model : models) {
            content.addView(sectionTitle(activity, model.getTitle()));
            // Items appear in append order under their model's title. A model with no items shows
            // just the title.
            for (DebugModelItem item : model.getItems()) {
                content.addView(item.createView(activity));
            }
        }
        showFullScreen(activity, content);
    }

    static TextView sectionTitle(Context context, String text) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.parseColor("#3F51B5"));
        // The 12dp value is converted to pixels and truncated, e.g. 36 at density 3.0 and 18 at
        // 1.5.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        return title;
    }

    static Dialog showFullScreen(Activity activity, LinearLayout content) {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(Color.WHITE);
        // The whole content becomes the ScrollView's single child, so long pages scroll.
        scrollView.addView(content);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        return dialog;
    }
}
