/*
 * Binds the PIN dialog layout to typed fields: inflate builds the view tree from the layout
 * resource and passes its root to bind, which finds each child by id and returns one object
 * holding them all. Four views are required, and bind throws if any of them is missing. The two OK
 * buttons are optional and stay null when the layout lacks them. Callers reach the widgets through
 * the public fields and the whole tree through getRoot.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerButton;

public final class FragmentPinDialogBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Null whenever the inflated layout has no view with this id, so callers must check it before
   * use; the same holds for pinDialogButtonOk1.
   */
  @Nullable
  public final ServerButton pinDialogButtonOk;

  @Nullable
  public final ServerButton pinDialogButtonOk1;

  @NonNull
  public final ServerButton pinDialogButtonVoucher;

  @NonNull
  public final EditText pinDialogInput;

  @NonNull
  public final TextView pinDialogTitle;

  @NonNull
  public final TextView pinDialogTitleSub;

  /**
   * Stores the views as given without any check; bind is the path that verifies the required ones
   * exist.
   */
  public FragmentPinDialogBinding(@NonNull RelativeLayout rootView,
      @Nullable ServerButton pinDialogButtonOk, @Nullable ServerButton pinDialogButtonOk1,
      @NonNull ServerButton pinDialogButtonVoucher, @NonNull EditText pinDialogInput,
      @NonNull TextView pinDialogTitle, @NonNull TextView pinDialogTitleSub) {
    this.rootView = rootView;
    this.pinDialogButtonOk = pinDialogButtonOk;
    this.pinDialogButtonOk1 = pinDialogButtonOk1;
    this.pinDialogButtonVoucher = pinDialogButtonVoucher;
    this.pinDialogInput = pinDialogInput;
    this.pinDialogTitle = pinDialogTitle;
    this.pinDialogTitleSub = pinDialogTitleSub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater give the root layout params that suit
    // that parent; attaching, when asked, is done by hand on the next line. With attachToParent
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_pin_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinDialogBinding bind(@NonNull View rootView) {
    // Each required lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      // These two lookups set no id and have no null check, so a missing OK button never makes
      // binding fail.
      ServerButton pinDialogButtonOk = (ServerButton) ViewBindings.findChildViewById(rootView, R.id.pin_dialog_button_ok);
      ServerButton pinDialogButtonOk1 = (ServerButton) ViewBindings.findChildViewById(rootView, R.id.pin_dialog_button_ok1);
      id = R.id.pin_dialog_button_voucher;
      ServerButton pinDialogButtonVoucher = (ServerButton) ViewBindings.findChildViewById(rootView, R.id.pin_dialog_button_voucher);
      if (pinDialogButtonVoucher == null) {
        break missingId;
      }

      id = R.id.pin_dialog_input;
      EditText pinDialogInput = (EditText) ViewBindings.findChildViewById(rootView, R.id.pin_dialog_input);
      if (pinDialogInput == null) {
        break missingId;
      }

      id = R.id.pin_dialog_title;
      TextView pinDialogTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.pin_dialog_title);
      if (pinDialogTitle == null) {
        break missingId;
      }

      id = R.id.pin_dialog_title_sub;
      TextView pinDialogTitleSub = (TextView) ViewBindings.findChildViewById(rootView, R.id.pin_dialog_title_sub);
      if (pinDialogTitleSub == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentPinDialogBinding((RelativeLayout) rootView, pinDialogButtonOk,
          pinDialogButtonOk1, pinDialogButtonVoucher, pinDialogInput, pinDialogTitle,
          pinDialogTitleSub);
    }
    // This is reached only through a break, so id holds the lookup that returned null; for
    // example, a missing title leaves id at R.id.pin_dialog_title, and its resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
