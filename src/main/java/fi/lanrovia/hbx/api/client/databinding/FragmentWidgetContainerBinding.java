/*
 * Gives typed access to fragment_widget_container, whose root LinearLayoutCompat is also the
 * widget container, so both fields hold the same view. inflate builds the view, adds it to parent
 * only on request, and passes it to bind.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentWidgetContainerBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat widgetContainer;

  public FragmentWidgetContainerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat widgetContainer) {
    this.rootView = rootView;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWidgetContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWidgetContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout parameters and attaching is left to
    // the step below.
    View root = inflater.inflate(R.layout.fragment_widget_container, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWidgetContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the container, and a root of any other type fails this cast.
    LinearLayoutCompat widgetContainer = (LinearLayoutCompat) rootView;

    return new FragmentWidgetContainerBinding((LinearLayoutCompat) rootView, widgetContainer);
  }
}
