/*
 * Binds the main layout, keeping its root as a plain View together with an optional section label
 * that may be null.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @Nullable
  public final TextView sectionLabel;

  /**
   * Takes the label first and the root second, the reverse of the field order, so direct callers
   * must pass arguments in this order.
   */
  public FragmentMainBinding(@Nullable TextView sectionLabel, @NonNull View rootView) {
    this.rootView = rootView;
    this.sectionLabel = sectionLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Typed as View rather than a concrete layout, because bind never casts the root.
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // The section label is optional, so a missing view is not an error
    TextView sectionLabel = ViewBindings.findChildViewById(rootView, R.id.section_label);
    // No missing-view exception is raised here, so callers must check sectionLabel for null before
    // using it.
    return new FragmentMainBinding(sectionLabel, rootView);
  }
}
