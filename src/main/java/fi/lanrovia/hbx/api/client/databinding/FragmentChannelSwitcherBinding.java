/*
 * Wraps the fragment_channel_switcher view tree, with its FrameLayout root as the only bound view.
 * inflate builds the tree, and bind null-checks that root and casts it into the holder. With no
 * child lookups, the only failures are a null root, a root of another type, or a null parent when
 * attachment is requested.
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

public final class FragmentChannelSwitcherBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public FragmentChannelSwitcherBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_channel_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelSwitcherBinding bind(@NonNull View rootView) {
    // Null is rejected here because the cast below would let it through into the holder.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentChannelSwitcherBinding((FrameLayout) rootView);
  }
}
