/*
 * Wraps the warning title layout, whose root is itself a WarningTitleView, so getRoot and
 * browseTitleGroup return the same view. The inflate methods build the layout and hand it to bind,
 * which only checks the root and casts it.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.WarningTitleView;

public final class WarningTitleViewBinding implements ViewBinding {
  @NonNull
  public final WarningTitleView rootView;

  @NonNull
  public final WarningTitleView browseTitleGroup;

  public WarningTitleViewBinding(@NonNull WarningTitleView rootView,
      @NonNull WarningTitleView browseTitleGroup) {
    this.rootView = rootView;
    this.browseTitleGroup = browseTitleGroup;
  }

  @Override
  @NonNull
  public WarningTitleView getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningTitleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent needs a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.warning_title_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningTitleViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup takes place: the root is cast and stored in both fields, so a root of any
    // other type throws ClassCastException.
    WarningTitleView browseTitleGroup = (WarningTitleView) rootView;

    return new WarningTitleViewBinding((WarningTitleView) rootView, browseTitleGroup);
  }
}
