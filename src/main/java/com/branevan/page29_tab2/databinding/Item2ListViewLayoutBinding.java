package com.branevan.page29_tab2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branevan.page29_tab2.R;
import com.branevan.sdkdemo.StringDecoder;

public final class Item2ListViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemBg;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemSynopsis;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView text;

  private Item2ListViewLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView itemBg,
      @NonNull ImageView itemImage, @NonNull TextView itemSynopsis, @NonNull TextView itemTitle,
      @NonNull Space space, @NonNull TextView text) {
    this.rootView = rootView;
    this.itemBg = itemBg;
    this.itemImage = itemImage;
    this.itemSynopsis = itemSynopsis;
    this.itemTitle = itemTitle;
    this.space = space;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Item2ListViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Item2ListViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item2_list_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Item2ListViewLayoutBinding bind(@NonNull View rootView) {
    // id holds the view that was last looked up, so a missing one can be reported
    int id;
    missingId: {
      id = R.id.item_bg;
      ImageView itemBg = (ImageView) rootView.findViewById(id);
      if (itemBg == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = (ImageView) rootView.findViewById(id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_synopsis;
      TextView itemSynopsis = (TextView) rootView.findViewById(id);
      if (itemSynopsis == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = (TextView) rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = (Space) rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new Item2ListViewLayoutBinding((ConstraintLayout) rootView, itemBg, itemImage,
          itemSynopsis, itemTitle, space, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("").concat(missingId));
  }
}
