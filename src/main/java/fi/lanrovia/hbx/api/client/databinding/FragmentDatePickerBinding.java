/*
 * Binds the fragment_date_picker layout: a RelativeLayout root with an ImageView and a
 * CalendarView. inflate creates the tree, and bind resolves both children by id, in that order,
 * before constructing the holder. If either is missing, binding stops with a NullPointerException
 * naming the id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentDatePickerBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Typed as ImageView rather than a button class; the layout may use any ImageView subclass for
   * bt_cancel, since the assignment in bind accepts subclasses.
   */
  @NonNull
  public final ImageView btCancel;

  @NonNull
  public final CalendarView datePicker;

  public FragmentDatePickerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btCancel,
      @NonNull CalendarView datePicker) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.datePicker = datePicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view as this layout's root for bind. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatePickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.bt_cancel;
      ImageView btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      // This lookup runs only after bt_cancel is found, so with both children absent the message
      // names bt_cancel alone.
      id = R.id.date_picker;
      CalendarView datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other type throws ClassCastException here.
      return new FragmentDatePickerBinding((RelativeLayout) rootView, btCancel, datePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
