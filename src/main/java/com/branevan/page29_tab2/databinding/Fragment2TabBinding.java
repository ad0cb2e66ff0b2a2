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
import androidx.recyclerview.widget.RecyclerView;

import com.branevan.page29_tab2.R;

public abstract class Fragment2TabBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemBtn1;

  @NonNull
  public final TextView itemBtn2;

  @NonNull
  public final TextView itemBtn3;

  @NonNull
  public final ImageView leftBg;

  @NonNull
  public final RecyclerView listView;

  protected Fragment2TabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemBtn1, TextView itemBtn2, TextView itemBtn3, ImageView leftBg,
      RecyclerView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemBtn1 = itemBtn1;
    this.itemBtn2 = itemBtn2;
    this.itemBtn3 = itemBtn3;
    this.leftBg = leftBg;
    this.listView = listView;
  }

  @NonNull
  public static Fragment2TabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Fragment2TabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<Fragment2TabBinding>inflateInternal(inflater, R.layout.fragment_2_tab, root, attachToRoot, component);
  }

  @NonNull
  public static Fragment2TabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Fragment2TabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<Fragment2TabBinding>inflateInternal(inflater, R.layout.fragment_2_tab, null, false, component);
  }

  public static Fragment2TabBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Fragment2TabBinding bind(@NonNull View view, @Nullable Object component) {
    return (Fragment2TabBinding)bind(component, view, R.layout.fragment_2_tab);
  }
}
