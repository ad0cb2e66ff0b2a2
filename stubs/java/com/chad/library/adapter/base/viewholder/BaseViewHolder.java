/*
 * Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served by any registry reached here): finds a
 * row's views by id.
 */
package com.chad.library.adapter.base.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
  public BaseViewHolder(View view) {
    super(view);
  }

  /**
   * Missing id: null here, library throws.
   */
  public <T extends View> T getView(int viewId) {
    return itemView.findViewById(viewId);
  }

  public BaseViewHolder setText(int viewId, CharSequence value) {
    TextView view = getView(viewId);
    view.setText(value);
    return this;
  }
}
