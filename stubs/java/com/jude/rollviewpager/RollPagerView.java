/*
 * Stand-in for RollViewPager (com.jude:rollviewpager is not served by any registry reached here): a
 * banner that pages through its adapter's views.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * No autoplay or dot hints, unlike RollViewPager.
 */
public class RollPagerView extends RelativeLayout {
  private final ViewPager mViewPager;

  public RollPagerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mViewPager = new ViewPager(context);
    addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setAdapter(PagerAdapter adapter) {
    mViewPager.setAdapter(adapter);
  }
}
