/*
 * Binds the tv_activity_deprecated layout, which exposes no child views through the binding. The
 * binding therefore holds only the root view, whatever type the layout inflates to.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

public final class TvActivityDeprecatedBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public TvActivityDeprecatedBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TvActivityDeprecatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvActivityDeprecatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, the call fails at addView, because parent is
    // used without a check.
    View root = inflater.inflate(R.layout.tv_activity_deprecated, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvActivityDeprecatedBinding bind(@NonNull View rootView) {
    // This check makes a null root fail at once with the message rootView, instead of producing a
    // binding whose root is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TvActivityDeprecatedBinding(rootView);
  }
}
