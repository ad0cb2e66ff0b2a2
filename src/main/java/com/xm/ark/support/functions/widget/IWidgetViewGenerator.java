package com.xm.ark.support.functions.widget;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * Supplies the widget's view each time the widget is drawn.
 */
public interface IWidgetViewGenerator extends IWidgetCallback {

    /**
     * Runs on every draw of the widget, so it should stay cheap.
     */
    RemoteViews generateWidgetView(Context context);
}
