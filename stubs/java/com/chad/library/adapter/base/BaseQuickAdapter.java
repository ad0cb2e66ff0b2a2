/*
 * Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served by any registry reached here): one
 * layout a row, bound through convert, with item clicks. Called members only.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder>
    extends RecyclerView.Adapter<VH> {
  private final int layoutResId;
  private final List<T> data;
  private Context context;
  private OnItemClickListener onItemClickListener;

  public BaseQuickAdapter(int layoutResId, List<T> data) {
    this.layoutResId = layoutResId;
    this.data = data == null ? new ArrayList<>() : data;
  }

  protected abstract void convert(@NonNull VH holder, T item);

  @NonNull
  public Context getContext() {
    return context;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
    VH holder = (VH) new BaseViewHolder(view);
    view.setOnClickListener(v -> {
      int position = holder.getAdapterPosition();
      if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
        onItemClickListener.onItemClick(this, v, position);
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull VH holder, int position) {
    convert(holder, data.get(position));
  }

  @Override
  public int getItemCount() {
    return data.size();
  }
}
