/*
 * Binds the activity1_list_layout layout and exposes its RecyclerView and four other views as
 * final fields. The static bind and inflate overloads that lack a component fill in
 * DataBindingUtil's default one. They then delegate to deprecated overloads, which pass
 * R.layout.activity1_list_layout to the ViewDataBinding helpers and cast the result to this type.
 */
package com.branevan.page29_tab1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.branevan.page29_tab1.R;

public abstract class Activity1ListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView backBtn;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final View pageBack;

  @NonNull
  public final TextView title;

  protected Activity1ListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView backBtn, ImageView image1, RecyclerView listView, View pageBack, TextView title) {
    // Only subclasses call this, passing views already found in the inflated tree. The references
    // stay fixed for the life of the binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.image1 = image1;
    this.listView = listView;
    this.pageBack = pageBack;
    this.title = title;
  }

  public static Activity1ListLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static Activity1ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Activity1ListLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // bind(view) and bind(view, component) both end here. The cast assumes that view's tree was
    // inflated from this layout.
    return (Activity1ListLayoutBinding)bind(component, view, R.layout.activity1_list_layout);
  }

  @Deprecated
  @NonNull
  public static Activity1ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate overloads that take a parent end here. root may be null, in which case
    // attachToRoot has no parent to attach to.
    return (Activity1ListLayoutBinding)inflateInternal(inflater, R.layout.activity1_list_layout, root, attachToRoot, component);
  }

  @NonNull
  public static Activity1ListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Activity1ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Used by inflate(inflater). The result has no parent until the caller attaches it.
    return (Activity1ListLayoutBinding)inflateInternal(inflater, R.layout.activity1_list_layout, null, false, component);
  }
}
