/*
 * Binds the settings screen layout: a FrameLayout root holding a logout ServerTextView and a
 * FrameLayout container. The view is inflated detached, attached to the parent only on request,
 * and then bind looks up the two children by id in order. The first one missing aborts with a
 * NullPointerException naming its resource. bind returns a binding only after both children were
 * found.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class SettingsPreferenceActivityBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ServerTextView buttonLogout;

  @NonNull
  public final FrameLayout settingsPreference;

  public SettingsPreferenceActivityBinding(@NonNull FrameLayout rootView,
      @NonNull ServerTextView buttonLogout, @NonNull FrameLayout settingsPreference) {
    this.rootView = rootView;
    this.buttonLogout = buttonLogout;
    this.settingsPreference = settingsPreference;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view the FrameLayout root that bind casts; attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.settings_preference_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsPreferenceActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump to one shared error path, with id left at the
    // id of the view that failed.
    missingId: {
      id = R.id.button_logout;
      ServerTextView buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.settings_preference;
      FrameLayout settingsPreference = ViewBindings.findChildViewById(rootView, id);
      if (settingsPreference == null) {
        break missingId;
      }

      return new SettingsPreferenceActivityBinding((FrameLayout) rootView, buttonLogout,
          settingsPreference);
    }
    // For example, if button_logout is found but settings_preference is not, id is
    // R.id.settings_preference and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
