/*
 * Holds typed references to the views of the category_item layout, rooted at a ConstraintLayout.
 * inflate builds the tree and hands its root to bind, which finds card_text_view,
 * category_poster_title and logo by id, reuses the root as mediaItem, and throws naming the first
 * id it cannot find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class CategoryItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cardTextView;

  @NonNull
  public final AppCompatTextView categoryPosterTitle;

  @NonNull
  public final ImageView logo;

  /**
   * Same object as rootView; bind casts the root into it instead of looking it up.
   */
  @NonNull
  public final ConstraintLayout mediaItem;

  public CategoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cardTextView, @NonNull AppCompatTextView categoryPosterTitle,
      @NonNull ImageView logo, @NonNull ConstraintLayout mediaItem) {
    this.rootView = rootView;
    this.cardTextView = cardTextView;
    this.categoryPosterTitle = categoryPosterTitle;
    this.logo = logo;
    this.mediaItem = mediaItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is created detached and added to parent only when attachToParent is true, in which
   * case parent must not be null.
   */
  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryItemBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // The first null lookup breaks here with id naming it; if logo alone is missing, both earlier
    // views are found and the message names logo.
    missingId: {
      id = R.id.card_text_view;
      LinearLayout cardTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardTextView == null) {
        break missingId;
      }

      id = R.id.category_poster_title;
      AppCompatTextView categoryPosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryPosterTitle == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Comes after all lookups, so a missing child is reported before a wrong root type causes a
      // ClassCastException.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      return new CategoryItemBinding((ConstraintLayout) rootView, cardTextView,
          categoryPosterTitle, logo, mediaItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
