package com.branevan.page29_tab1;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branevan.page29_tab1.databinding.Activity1ListInfoLayoutBindingImpl;
import com.branevan.page29_tab1.databinding.Activity1ListLayoutBindingImpl;
import com.branevan.page29_tab1.databinding.Fragment1TabBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITY1LISTINFOLAYOUT = 1;

  private static final int LAYOUT_ACTIVITY1LISTLAYOUT = 2;

  private static final int LAYOUT_FRAGMENT1TAB = 3;

  /**
   * Capacity 3, one entry per layout below; an unknown id gives 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branevan.page29_tab1.R.layout.activity1_list_info_layout, LAYOUT_ACTIVITY1LISTINFOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branevan.page29_tab1.R.layout.activity1_list_layout, LAYOUT_ACTIVITY1LISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branevan.page29_tab1.R.layout.fragment_1_tab, LAYOUT_FRAGMENT1TAB);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Ids come from this module's R, so only this module's layouts match.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // 0 means the layout is not this module's; null lets the merged mapper ask the next one.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // Every bound layout's root carries a tag naming the layout and its variant.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY1LISTINFOLAYOUT: {
          // Only the "_0" variant exists for each layout. Another tag means another layout file,
          // so it is rejected.
          if("layout/activity1_list_info_layout_0".equals(tag)) {
            return new Activity1ListInfoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity1_list_info_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY1LISTLAYOUT: {
          if("layout/activity1_list_layout_0".equals(tag)) {
            return new Activity1ListLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity1_list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT1TAB: {
          if("layout/fragment_1_tab_0".equals(tag)) {
            return new Fragment1TabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_1_tab is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
}
