/*
 * Binds the osd layout, a FrameLayout root holding a single required TextView. bind finds the text
 * field by id and throws with that id's name when it is absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentOsdBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView textField;

  public FragmentOsdBinding(@NonNull FrameLayout rootView, @NonNull TextView textField) {
    this.rootView = rootView;
    this.textField = textField;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOsdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOsdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; with attachToParent true, the view is added
    // afterwards and parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_osd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOsdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_field;
      TextView textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after the text field was found; a different root type
      // throws ClassCastException here.
      return new FragmentOsdBinding((FrameLayout) rootView, textField);
    }
    // Only one lookup can fail in the block, so id is always text_field at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
