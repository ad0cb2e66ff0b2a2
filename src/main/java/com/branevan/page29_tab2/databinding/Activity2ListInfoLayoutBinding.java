package com.branevan.page29_tab2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branevan.page29_tab2.R;

public abstract class Activity2ListInfoLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView backBtn;

  @NonNull
  public final TextView content;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final View pageBack;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleName;

  protected Activity2ListInfoLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView backBtn, TextView content, ImageView image1, View pageBack,
      TextView title, TextView titleName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.content = content;
    this.image1 = image1;
    this.pageBack = pageBack;
    this.title = title;
    this.titleName = titleName;
  }

  @NonNull
  public static Activity2ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Activity2ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<Activity2ListInfoLayoutBinding>inflateInternal(inflater, R.layout.activity2_list_info_layout, root, attachToRoot, component);
  }

  @NonNull
  public static Activity2ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Activity2ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<Activity2ListInfoLayoutBinding>inflateInternal(inflater, R.layout.activity2_list_info_layout, null, false, component);
  }

  public static Activity2ListInfoLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Activity2ListInfoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (Activity2ListInfoLayoutBinding)bind(component, view, R.layout.activity2_list_info_layout);
  }
}
