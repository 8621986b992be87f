/*
 * Holds typed references to the views of the box_dlx_item layout, built once in the constructor
 * and read through public final fields. inflate creates the tree from that layout and passes its
 * root to bind, which looks up each required child by id, casts the root as the container, and
 * throws naming the first id it cannot find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class BoxDlxItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout boxDlxItem;

  @NonNull
  public final FrameLayout container;

  /**
   * bind assigns the looked-up view straight to this type, so a view of another class under the
   * description id fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ServerTextView description;

  @NonNull
  public final ImageView deviceIcon;

  @NonNull
  public final TextView title;

  public BoxDlxItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout boxDlxItem,
      @NonNull FrameLayout container, @NonNull ServerTextView description,
      @NonNull ImageView deviceIcon, @NonNull TextView title) {
    this.rootView = rootView;
    this.boxDlxItem = boxDlxItem;
    this.container = container;
    this.description = description;
    this.deviceIcon = deviceIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxDlxItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false the root is returned detached, though passing parent still lets the
   * inflater build its layout params; true adds it via addView and so needs a non-null parent.
   */
  @NonNull
  public static BoxDlxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.box_dlx_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxDlxItemBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.box_dlx_item;
      LinearLayout boxDlxItem = ViewBindings.findChildViewById(rootView, id);
      if (boxDlxItem == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout, or this cast throws ClassCastException before the
      // remaining lookups run.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.description;
      ServerTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.device_icon;
      ImageView deviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BoxDlxItemBinding((FrameLayout) rootView, boxDlxItem, container, description,
          deviceIcon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
