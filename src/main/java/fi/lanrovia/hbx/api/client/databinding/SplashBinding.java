/*
 * Binds the splash layout, a ConstraintLayout root that contains a login logo image. bind requires
 * the logo child and reuses the root as the splash field. The view is inflated detached first and
 * attached to the parent only on request.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class SplashBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView loginLogo;

  @NonNull
  public final ConstraintLayout splash;

  public SplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView loginLogo, @NonNull ConstraintLayout splash) {
    this.rootView = rootView;
    this.loginLogo = loginLogo;
    this.splash = splash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach false keeps the returned view the ConstraintLayout root that bind casts;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id = R.id.login_logo;
    AppCompatImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
    // The logo is the only child looked up, so one check is enough without a labeled block.
    if (loginLogo == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }

    // splash and rootView refer to the same ConstraintLayout.
    ConstraintLayout splash = (ConstraintLayout) rootView;
    return new SplashBinding((ConstraintLayout) rootView, loginLogo, splash);
  }
}
