/*
 * Binds the menu item layout: a logo image and a title text are looked up by ID under a
 * LinearLayout root. The root also serves as mediaItem, so through bind the two fields hold the
 * same view. Both inflate overloads hand off to bind, which throws on the first child it cannot
 * find and names that child's ID.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class MenuItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView logo;

  /**
   * Set from the root cast in bind; the public constructor does not check that it matches
   * rootView.
   */
  @NonNull
  public final LinearLayout mediaItem;

  @NonNull
  public final TextView menuTitle;

  public MenuItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView logo,
      @NonNull LinearLayout mediaItem, @NonNull TextView menuTitle) {
    this.rootView = rootView;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.menuTitle = menuTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only builds layout params from parent; attaching, when
    // asked, needs a non-null parent.
    View root = inflater.inflate(R.layout.menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Reusing the root means this field can never be reported as missing.
      LinearLayout mediaItem = (LinearLayout) rootView;

      id = R.id.menu_title;
      TextView menuTitle = ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new MenuItemBinding((LinearLayout) rootView, logo, mediaItem, menuTitle);
    }
    // Example: logo found, title missing; id is R.id.menu_title, whose resource name goes into the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
