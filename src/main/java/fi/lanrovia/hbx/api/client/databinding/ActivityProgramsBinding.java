/*
 * Wraps the programs layout, whose root FrameLayout is itself the fragment container, so the
 * holder exposes one view under two names. Both inflate methods end in bind, which does no lookups
 * and only casts the root.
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

public final class ActivityProgramsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootFrameLayout;

  @NonNull
  public final FrameLayout programsFragmentContainer;

  public ActivityProgramsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout programsFragmentContainer) {
    this.rootFrameLayout = rootView;
    this.programsFragmentContainer = programsFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrameLayout;
  }

  @NonNull
  public static ActivityProgramsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProgramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Gives the parent so layout parameters are built from it, but attaches only when asked. In
    // that case parent must not be null.
    View root = inflater.inflate(R.layout.activity_programs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProgramsBinding bind(@NonNull View rootView) {
    // Casting null succeeds, so without this check the holder would be built with null fields. The
    // explicit throw stops that and names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root view itself, so this field and rootFrameLayout are one object. A
    // root that is not a FrameLayout throws ClassCastException.
    FrameLayout programsFragmentContainer = (FrameLayout) rootView;

    return new ActivityProgramsBinding((FrameLayout) rootView, programsFragmentContainer);
  }
}
