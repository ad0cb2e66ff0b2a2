/*
 * Gives typed access to the views of the activity1_list_info_layout layout through a data binding,
 * with static factories that either wrap a view tree that is already inflated or inflate the
 * layout. Each short overload supplies DataBindingUtil's default component and forwards to a
 * deprecated overload that takes the component explicitly. Those deprecated overloads are the only
 * places that pass the layout id to the ViewDataBinding helpers. Instances come only from a
 * subclass constructor that hands over the views it has already located.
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

import com.branevan.page29_tab1.R;

public abstract class Activity1ListInfoLayoutBinding extends ViewDataBinding {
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

  protected Activity1ListInfoLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView backBtn, TextView content, ImageView image1, View pageBack,
      TextView title, TextView titleName) {
    // The superclass must be set up before the view fields are assigned. _localFieldCount passes
    // straight through to ViewDataBinding's tracking of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.content = content;
    this.image1 = image1;
    this.pageBack = pageBack;
    this.title = title;
    this.titleName = titleName;
  }

  public static Activity1ListInfoLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static Activity1ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Activity1ListInfoLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The helper's result is cast to this class, so view must be the root of a tree inflated from
    // this same layout.
    return (Activity1ListInfoLayoutBinding)bind(component, view, R.layout.activity1_list_info_layout);
  }

  @Deprecated
  @NonNull
  public static Activity1ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new tree is added to root. With false, root only serves as the
    // parent for generating layout parameters.
    return (Activity1ListInfoLayoutBinding)inflateInternal(inflater, R.layout.activity1_list_info_layout, root, attachToRoot, component);
  }

  @NonNull
  public static Activity1ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Activity1ListInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and a false attach flag leave the inflated tree detached, so the caller must
    // add getRoot() to a hierarchy itself.
    return (Activity1ListInfoLayoutBinding)inflateInternal(inflater, R.layout.activity1_list_info_layout, null, false, component);
  }
}
