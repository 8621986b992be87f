/*
 * Binds the number dialog layout: two text views, button1 and button2, and a NumberPicker are
 * looked up by ID under a RelativeLayout root. Both inflate overloads inflate the layout and pass
 * the root to bind. bind checks the children in order and builds the binding only when all three
 * are found; otherwise it throws a NullPointerException naming the first ID that is absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class NumberDialogBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Typed as TextView, so the view under this ID must be a TextView or a subclass.
   */
  @NonNull
  public final TextView button1;

  @NonNull
  public final TextView button2;

  @NonNull
  public final NumberPicker numberPicker1;

  public NumberDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView button1,
      @NonNull TextView button2, @NonNull NumberPicker numberPicker1) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.numberPicker1 = numberPicker1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumberDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent;
    // addView below attaches only on request and needs parent to be non-null.
    View root = inflater.inflate(R.layout.number_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumberDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Order is button1, button2, number picker; the first absent one is the one reported.
      id = R.id.button1;
      TextView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      TextView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.numberPicker1;
      NumberPicker numberPicker1 = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker1 == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new NumberDialogBinding((RelativeLayout) rootView, button1, button2, numberPicker1);
    }
    // Example: both buttons found, picker missing; id holds R.id.numberPicker1 and its resource
    // name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
