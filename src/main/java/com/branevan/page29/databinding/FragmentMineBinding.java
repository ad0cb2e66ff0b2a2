package com.branevan.page29.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.branevan.page29.MineFragmentLayout;

/**
 * Binding for R.layout.fragment_mine.
 */
public abstract class FragmentMineBinding extends ViewDataBinding {
  @NonNull
  public final MineFragmentLayout mineFragmentLayout;

  @NonNull
  public final TextView versionText;

  /**
   * _localFieldCount is the number of observed fields; this layout has none, so the subclass
   * passes 0.
   */
  protected FragmentMineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MineFragmentLayout mineFragmentLayout, TextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mineFragmentLayout = mineFragmentLayout;
    this.versionText = versionText;
  }
}
