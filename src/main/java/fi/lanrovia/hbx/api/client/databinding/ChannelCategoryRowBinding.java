/*
 * Binds the views of the channel_category_row layout, rooted at a ConstraintLayout. inflate
 * creates the tree and hands the root to bind, which requires cb_category_name and iv_dot, casts
 * the root in as flCategoryContainer, and throws naming whichever id is missing first.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ChannelCategoryRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbCategoryName;

  /**
   * Same object as rootView; bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout flCategoryContainer;

  @NonNull
  public final ImageView ivDot;

  public ChannelCategoryRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbCategoryName, @NonNull ConstraintLayout flCategoryContainer,
      @NonNull ImageView ivDot) {
    this.rootView = rootView;
    this.cbCategoryName = cbCategoryName;
    this.flCategoryContainer = flCategoryContainer;
    this.ivDot = ivDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach; the caller adds the returned root to a hierarchy.
   */
  @NonNull
  public static ChannelCategoryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelCategoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.channel_category_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelCategoryRowBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.cb_category_name;
      CheckBox cbCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (cbCategoryName == null) {
        break missingId;
      }

      // The root cast sits between the two lookups, so a wrong root type fails with
      // ClassCastException before iv_dot is checked.
      ConstraintLayout flCategoryContainer = (ConstraintLayout) rootView;

      id = R.id.iv_dot;
      ImageView ivDot = ViewBindings.findChildViewById(rootView, id);
      if (ivDot == null) {
        break missingId;
      }

      return new ChannelCategoryRowBinding((ConstraintLayout) rootView, cbCategoryName,
          flCategoryContainer, ivDot);
    }
    // Reached only through a break; getResourceName turns the failed id into a readable
    // package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
