/*
 * Binds the device_drop_target layout to typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up the image and text children by id and wraps them, with the root, in
 * a holder of final fields. Callers reach the children through those fields and get the tree for a
 * window or parent through getRoot. A root that is not a LinearLayout, or a layout lacking either
 * child, fails in bind rather than later when a field is used.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class DeviceDropTargetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivDropTarget;

  @NonNull
  public final TextView tvDeviceName;

  public DeviceDropTargetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivDropTarget, @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.ivDropTarget = ivDropTarget;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDropTargetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes get no container to supply layout params, and
    // the tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDropTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns this layout's root rather than parent;
    // attaching happens separately below. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.device_drop_target, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDropTargetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    // id always holds the last id tried. If tv_device_name is absent, id is R.id.tv_device_name
    // when the block exits, and that name goes into the message.
    missingId: {
      id = R.id.iv_drop_target;
      ImageView ivDropTarget = ViewBindings.findChildViewById(rootView, id);
      if (ivDropTarget == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new DeviceDropTargetBinding((LinearLayout) rootView, ivDropTarget, tvDeviceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
