/*
 * Holds the activity_devices layout: a LinearLayout root with a device ListView and an icon
 * ImageView beneath it. bind looks up both children, and only when both are found does it cast the
 * root and build the binding. Otherwise it throws a NullPointerException naming the resource of
 * the missing child. Both inflate overloads create the tree and then go through bind.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityDevicesBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ListView deviceList;

  @NonNull
  public final ImageView icIconDevices;

  public ActivityDevicesBinding(@NonNull LinearLayout rootView, @NonNull ListView deviceList,
      @NonNull ImageView icIconDevices) {
    this.rootView = rootView;
    this.deviceList = deviceList;
    this.icIconDevices = icIconDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root while attaching is left to the check
    // below; attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevicesBinding bind(@NonNull View rootView) {
    // Children are looked up one by one; the id of the first missing one is reported.
    int id;
    missingId: {
      // The order decides the message: if both children are absent, device_list is the one
      // reported.
      id = R.id.device_list;
      ListView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.ic_icon_devices;
      ImageView icIconDevices = ViewBindings.findChildViewById(rootView, id);
      if (icIconDevices == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of the wrong type raises
      // ClassCastException rather than the missing-view error.
      return new ActivityDevicesBinding((LinearLayout) rootView, deviceList, icIconDevices);
    }
    // id still holds the value assigned just before the failing lookup, and getResourceName
    // resolves it to a full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
