/*
 * Gives typed access to the activity_details layout, where the root FrameLayout doubles as
 * detailsContainer. No child lookups are needed, so bind can fail only on a null root or one of
 * the wrong type.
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

public final class ActivityDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout detailsContainer;

  public ActivityDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout detailsContainer) {
    this.rootView = rootView;
    this.detailsContainer = detailsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the root is added below only when asked, and then parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same object as the root, so detailsContainer and rootView are interchangeable.
    FrameLayout detailsContainer = (FrameLayout) rootView;

    return new ActivityDetailsBinding((FrameLayout) rootView, detailsContainer);
  }
}
