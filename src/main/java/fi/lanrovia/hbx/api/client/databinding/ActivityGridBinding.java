/*
 * Typed wrapper for the activity_grid layout, whose root FrameLayout is also handed out as
 * gridFragmentContainer. There are no child lookups, so bind fails only on a null root or one of
 * another type.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityGridBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout gridFragmentContainer;

  public ActivityGridBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout gridFragmentContainer) {
    this.rootView = rootView;
    this.gridFragmentContainer = gridFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so the root still goes through bind; with attachToParent
    // true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up as this one cast object; a root that is not a FrameLayout throws
    // ClassCastException.
    FrameLayout gridFragmentContainer = (FrameLayout) rootView;

    return new ActivityGridBinding((FrameLayout) rootView, gridFragmentContainer);
  }
}
