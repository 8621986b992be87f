/*
 * Wraps the cast_action_provider layout, whose FrameLayout root must contain an ImageView with the
 * cast_button id. inflate creates the tree and bind checks for that one view, returning a binding
 * or throwing if it is absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class CastActionProviderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView castButton;

  public CastActionProviderBinding(@NonNull FrameLayout rootView, @NonNull ImageView castButton) {
    this.rootView = rootView;
    this.castButton = castButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastActionProviderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true calls addView on parent, so parent must then be non-null.
   */
  @NonNull
  public static CastActionProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cast_action_provider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one view to resolve no labeled block is needed: a null lookup throws at once with
   * the id's resource name, and otherwise the root is cast to FrameLayout, which throws
   * ClassCastException if it is another type.
   */
  @NonNull
  public static CastActionProviderBinding bind(@NonNull View rootView) {
    int id = R.id.cast_button;
    ImageView castButton = ViewBindings.findChildViewById(rootView, id);
    if (castButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CastActionProviderBinding((FrameLayout) rootView, castButton);
  }
}
