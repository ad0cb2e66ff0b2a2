/*
 * Plain view binding for item1_list_view_layout, whose root is a ConstraintLayout holding two
 * ImageViews, three TextViews and a Space. inflate always inflates without attaching and then
 * attaches by hand. Both inflate overloads end in bind, which looks up each child by id. It either
 * builds the binding or throws a NullPointerException naming the first id it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branevan.page29_tab1.R;
import com.branevan.sdkdemo.StringDecoder;

public final class Item1ListViewLayoutBinding implements ViewBinding {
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

  private Item1ListViewLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView itemBg,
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
  public static Item1ListViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Item1ListViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from
    // parent. Attaching here instead would make inflate return parent rather than the item root.
    View root = inflater.inflate(R.layout.item1_list_view_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Item1ListViewLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that could not be found.
    int id;
    // Lookups run in the order listed and stop at the first miss. For example, if item_bg,
    // item_image and item_synopsis are found but item_title is not, the exception names item_title
    // and the space and text lookups never run.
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

      // The cast requires the root itself to be a ConstraintLayout; otherwise a ClassCastException
      // is thrown.
      return new Item1ListViewLayoutBinding((ConstraintLayout) rootView, itemBg, itemImage,
          itemSynopsis, itemTitle, space, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message prefix comes from StringDecoder.a, and the full resource name of the missing id
    // is appended to it.
    throw new NullPointerException(StringDecoder.a("aRISAxkCDkMTERgaBzsBGQQNCBUHTB4KFRxJJipzRA==").concat(missingId));
  }
}
