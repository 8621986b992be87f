/*
 * Holds the fragment_channel_category_switcher view tree, whose FrameLayout root is the only bound
 * view. inflate builds the tree, optionally adds it to a parent, and hands the root to bind, which
 * rejects null and casts it. With no child lookups, bind fails only on a null root or one that is
 * not a FrameLayout.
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

public final class FragmentChannelCategorySwitcherBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public FragmentChannelCategorySwitcherBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelCategorySwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelCategorySwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_channel_category_switcher, parent, false);
    // The view is added only after inflation, so the inflater returns the root, not parent. parent
    // must be non-null when this flag is set.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelCategorySwitcherBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentChannelCategorySwitcherBinding((FrameLayout) rootView);
  }
}
