package com.xm.ark.debugtools.model;

import android.content.Context;

import com.xm.ark.debugtools.model.subitem.DebugModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A debug page: a title and its items. A model made with an action opens that action from the
 * menu instead of its items.
 */
public class DebugModel {

    private final String title;
    private final Runnable action;
    private final List<DebugModelItem> items = new ArrayList<>();

    private DebugModel(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }

    public static DebugModel newDebugModel(Context context, String title) {
        // The context is not stored. A null action makes the menu open this model's items.
        return new DebugModel(title, null);
    }

    public static DebugModel newDebugModel(Context context, String title, Runnable action) {
        return new DebugModel(title, action);
    }

    public DebugModel appendItem(DebugModelItem item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getAction() {
        return action;
    }

    public List<DebugModelItem> getItems() {
        // This returns the live list, so changes made through it alter the page shown.
        return items;
    }
}
