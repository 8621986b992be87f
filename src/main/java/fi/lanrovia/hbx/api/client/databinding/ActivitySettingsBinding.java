/*
 * Binds the settings layout, a root FrameLayout holding one required child container. Both inflate
 * methods end in bind. bind looks up that child by id and throws a NullPointerException naming the
 * id if it is absent.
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

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootFrameLayout;

  /**
   * Found by a child lookup, not taken from the root, so this field and rootFrameLayout are
   * different views.
   */
  @NonNull
  public final FrameLayout settingsContainer;

  public ActivitySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingsContainer) {
    this.rootFrameLayout = rootView;
    this.settingsContainer = settingsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrameLayout;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens afterwards and needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup the labelled block has one way out. A missing child leaves id at
    // R.id.settings_container, and that name goes into the exception below.
    missingId: {
      id = R.id.settings_container;
      FrameLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((FrameLayout) rootView, settingsContainer);
    }
    // getResourceName turns the numeric id into a readable name and throws
    // Resources.NotFoundException if the id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
