package com.branevan.page29_tab3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for R.layout.fragment_3_tab.
 */
public abstract class Fragment3TabBinding extends ViewDataBinding {
  /**
   * Set once in the constructor; the implementation passes the view mapped to R.id.list_view.
   */
  @NonNull
  public final RecyclerView listView;

  protected Fragment3TabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
  }
}
