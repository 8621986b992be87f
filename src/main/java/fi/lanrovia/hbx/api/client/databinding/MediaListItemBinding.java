/*
 * Binds the media list item layout: a count text, an image holder, a logo, description and title
 * texts and a progress bar are looked up by ID under a LinearLayout root. Both inflate overloads
 * inflate the layout and pass the root to bind. bind uses mediaItem as the root itself rather than
 * searching for it. bind checks each lookup in turn and throws on the first one that is null, so
 * an instance is built only when all six children are found.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class MediaListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView generalItemCount;

  @NonNull
  public final RelativeLayout imageHolder;

  @NonNull
  public final ImageView logo;

  /**
   * bind sets this to the root view cast to LinearLayout, so through bind it equals rootView.
   */
  @NonNull
  public final LinearLayout mediaItem;

  @NonNull
  public final TextView moviePosterDescription;

  @NonNull
  public final TextView moviePosterTitle;

  @NonNull
  public final ProgressBar programProgress;

  public MediaListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView generalItemCount,
      @NonNull RelativeLayout imageHolder, @NonNull ImageView logo,
      @NonNull LinearLayout mediaItem, @NonNull TextView moviePosterDescription,
      @NonNull TextView moviePosterTitle, @NonNull ProgressBar programProgress) {
    this.rootView = rootView;
    this.generalItemCount = generalItemCount;
    this.imageHolder = imageHolder;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.moviePosterDescription = moviePosterDescription;
    this.moviePosterTitle = moviePosterTitle;
    this.programProgress = programProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params; with attachToParent true it must be non-null,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.media_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The lookup order fixes which ID is reported when several children are absent: the earliest
      // in this sequence wins.
      id = R.id.general_item_count;
      TextView generalItemCount = ViewBindings.findChildViewById(rootView, id);
      if (generalItemCount == null) {
        break missingId;
      }

      id = R.id.image_holder;
      // The target must be a RelativeLayout or a subclass; a view of another type under this ID
      // fails the assignment with ClassCastException.
      RelativeLayout imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // No lookup and no null check: the root is reused, and id still holds R.id.logo until the
      // next assignment.
      LinearLayout mediaItem = (LinearLayout) rootView;

      id = R.id.movie_poster_description;
      TextView moviePosterDescription = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterDescription == null) {
        break missingId;
      }

      id = R.id.movie_poster_title;
      TextView moviePosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterTitle == null) {
        break missingId;
      }

      id = R.id.program_progress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      // Casting rootView requires the layout root to be a LinearLayout.
      return new MediaListItemBinding((LinearLayout) rootView, generalItemCount, imageHolder, logo,
          mediaItem, moviePosterDescription, moviePosterTitle, programProgress);
    }
    // Example: the first five lookups succeed and the progress bar is missing; id is
    // R.id.program_progress, so the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
