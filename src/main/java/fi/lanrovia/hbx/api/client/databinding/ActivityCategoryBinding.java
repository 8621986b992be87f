/*
 * Wraps the activity_category layout, whose root FrameLayout is also exposed as
 * categoryFragmentContainer; inflate builds the tree and bind wraps an existing one.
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

public final class ActivityCategoryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout categoryFragmentContainer;

  public ActivityCategoryBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout categoryFragmentContainer) {
    this.rootView = rootView;
    this.categoryFragmentContainer = categoryFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater give the root layout parameters that
    // match the parent; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCategoryBinding bind(@NonNull View rootView) {
    // Rejects null before the casts and names the argument in the exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so both fields hold the same object; any root that is not
    // a FrameLayout fails this cast with ClassCastException.
    FrameLayout categoryFragmentContainer = (FrameLayout) rootView;

    return new ActivityCategoryBinding((FrameLayout) rootView, categoryFragmentContainer);
  }
}
