/*
 * Declares the data binding for the fragment_1_tab layout, holding final fields for a
 * RollPagerView plus ImageViews, TextViews, Spaces and plain Views, several of them in groups
 * numbered 1 to 3 or 1 to 4. As in the other binding classes of this package, static bind and
 * inflate overloads fill in DataBindingUtil's default component. They then route to deprecated
 * overloads that pass R.layout.fragment_1_tab to the ViewDataBinding helpers.
 * Fragment1TabBindingImpl is the concrete subclass that finds the views and calls the constructor.
 */
package com.branevan.page29_tab1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jude.rollviewpager.RollPagerView;
import com.branevan.page29_tab1.R;

public abstract class Fragment1TabBinding extends ViewDataBinding {
  /**
   * image1 to image4 alternate with itemBtn1 to itemBtn4 in Fragment1TabBindingImpl's slots 2 to
   * 9: image1 is slot 2, itemBtn1 is slot 3, and so on up to itemBtn4 at slot 9.
   */
  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  /**
   * itemBg1 to itemBg3 each start a run of seven consecutive slots in Fragment1TabBindingImpl,
   * covering slots 10 to 16, 17 to 23 and 24 to 30. Each run ends with itemBtn5, itemBtn6 and
   * itemBtn7 respectively.
   */
  @NonNull
  public final ImageView itemBg1;

  @NonNull
  public final ImageView itemBg2;

  @NonNull
  public final ImageView itemBg3;

  @NonNull
  public final TextView itemBtn1;

  @NonNull
  public final TextView itemBtn2;

  @NonNull
  public final TextView itemBtn3;

  @NonNull
  public final TextView itemBtn4;

  /**
   * itemBtn5 to itemBtn7 are typed as plain View, unlike itemBtn1 to itemBtn4. Without a cast,
   * only View methods are available on them.
   */
  @NonNull
  public final View itemBtn5;

  @NonNull
  public final View itemBtn6;

  @NonNull
  public final View itemBtn7;

  @NonNull
  public final ImageView itemImage1;

  @NonNull
  public final ImageView itemImage2;

  @NonNull
  public final ImageView itemImage3;

  @NonNull
  public final TextView itemSynopsis1;

  @NonNull
  public final TextView itemSynopsis2;

  @NonNull
  public final TextView itemSynopsis3;

  @NonNull
  public final TextView itemTitle1;

  @NonNull
  public final TextView itemTitle2;

  @NonNull
  public final TextView itemTitle3;

  /**
   * The type comes from the com.jude.rollviewpager library. Fragment1TabBindingImpl fills this
   * field from slot 1, the first slot after the root.
   */
  @NonNull
  public final RollPagerView pagerImg;

  @NonNull
  public final Space space1;

  @NonNull
  public final Space space2;

  @NonNull
  public final Space space3;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  /**
   * Parameters arrive in alphabetical field order, not layout order. Fragment1TabBindingImpl
   * passes its casts by position, so reordering them here without changing that call would swap
   * views of the same type or fail the casts of views of different types.
   */
  protected Fragment1TabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image1, ImageView image2, ImageView image3, ImageView image4, ImageView itemBg1,
      ImageView itemBg2, ImageView itemBg3, TextView itemBtn1, TextView itemBtn2, TextView itemBtn3,
      TextView itemBtn4, View itemBtn5, View itemBtn6, View itemBtn7, ImageView itemImage1,
      ImageView itemImage2, ImageView itemImage3, TextView itemSynopsis1, TextView itemSynopsis2,
      TextView itemSynopsis3, TextView itemTitle1, TextView itemTitle2, TextView itemTitle3,
      RollPagerView pagerImg, Space space1, Space space2, Space space3, TextView text1,
      TextView text2, TextView text3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.itemBg1 = itemBg1;
    this.itemBg2 = itemBg2;
    this.itemBg3 = itemBg3;
    this.itemBtn1 = itemBtn1;
    this.itemBtn2 = itemBtn2;
    this.itemBtn3 = itemBtn3;
    this.itemBtn4 = itemBtn4;
    this.itemBtn5 = itemBtn5;
    this.itemBtn6 = itemBtn6;
    this.itemBtn7 = itemBtn7;
    this.itemImage1 = itemImage1;
    this.itemImage2 = itemImage2;
    this.itemImage3 = itemImage3;
    this.itemSynopsis1 = itemSynopsis1;
    this.itemSynopsis2 = itemSynopsis2;
    this.itemSynopsis3 = itemSynopsis3;
    this.itemTitle1 = itemTitle1;
    this.itemTitle2 = itemTitle2;
    this.itemTitle3 = itemTitle3;
    this.pagerImg = pagerImg;
    this.space1 = space1;
    this.space2 = space2;
    this.space3 = space3;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  public static Fragment1TabBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static Fragment1TabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Fragment1TabBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a tree inflated from fragment_1_tab.
    return (Fragment1TabBinding)bind(component, view, R.layout.fragment_1_tab);
  }

  @Deprecated
  @NonNull
  public static Fragment1TabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (Fragment1TabBinding)inflateInternal(inflater, R.layout.fragment_1_tab, root, attachToRoot, component);
  }

  @NonNull
  public static Fragment1TabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Fragment1TabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, leaving the caller to place the root of the returned
    // binding.
    return (Fragment1TabBinding)inflateInternal(inflater, R.layout.fragment_1_tab, null, false, component);
  }
}
