/*
 * Binds the views of the channel_category_check_box layout, rooted at a ConstraintLayout, into
 * public final fields. inflate builds the tree and passes the root to bind, which looks up
 * category_color, cb_category_name and underline, casts the root in as flCategoryContainer, and
 * throws naming the first id not found.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ChannelCategoryCheckBoxBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout categoryColor;

  @NonNull
  public final CheckBox cbCategoryName;

  /**
   * Holds the root itself, the same object as rootView, since bind casts rather than searches for
   * it.
   */
  @NonNull
  public final ConstraintLayout flCategoryContainer;

  @NonNull
  public final FrameLayout underline;

  public ChannelCategoryCheckBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout categoryColor, @NonNull CheckBox cbCategoryName,
      @NonNull ConstraintLayout flCategoryContainer, @NonNull FrameLayout underline) {
    this.rootView = rootView;
    this.categoryColor = categoryColor;
    this.cbCategoryName = cbCategoryName;
    this.flCategoryContainer = flCategoryContainer;
    this.underline = underline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelCategoryCheckBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false so the inflater only uses parent for layout params; the explicit
   * addView on true needs a non-null parent.
   */
  @NonNull
  public static ChannelCategoryCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.channel_category_check_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelCategoryCheckBoxBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in order and break out on the first null; for instance, a layout lacking
    // underline passes the first two checks and then reports underline.
    missingId: {
      id = R.id.category_color;
      FrameLayout categoryColor = ViewBindings.findChildViewById(rootView, id);
      if (categoryColor == null) {
        break missingId;
      }

      id = R.id.cb_category_name;
      CheckBox cbCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (cbCategoryName == null) {
        break missingId;
      }

      // Cast between lookups: a root that is not a ConstraintLayout throws ClassCastException
      // here, before underline is checked.
      ConstraintLayout flCategoryContainer = (ConstraintLayout) rootView;

      id = R.id.underline;
      FrameLayout underline = ViewBindings.findChildViewById(rootView, id);
      if (underline == null) {
        break missingId;
      }

      return new ChannelCategoryCheckBoxBinding((ConstraintLayout) rootView, categoryColor,
          cbCategoryName, flCategoryContainer, underline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
