/*
 * Binds the media bucket item layout: the logo image and poster title text are looked up by ID and
 * kept with the ConstraintLayout root. mediaItem is not searched for; bind takes it from the root
 * itself, so through bind it is the same view as rootView. Lookups run in a fixed order, and the
 * first missing view stops binding with a NullPointerException naming its ID.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class MediaBucketItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  /**
   * Only the root cast in bind sets this, so it matches rootView there; the public constructor
   * accepts any view.
   */
  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final TextView moviePosterTitle;

  public MediaBucketItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
      @NonNull ConstraintLayout mediaItem, @NonNull TextView moviePosterTitle) {
    this.rootView = rootView;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.moviePosterTitle = moviePosterTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaBucketItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is done by addView below, and it needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.media_bucket_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaBucketItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it cannot be missing and id keeps its last
      // value.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      id = R.id.movie_poster_title;
      TextView moviePosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterTitle == null) {
        break missingId;
      }

      return new MediaBucketItemBinding((ConstraintLayout) rootView, logo, mediaItem,
          moviePosterTitle);
    }
    // Example: logo found, title missing; id holds R.id.movie_poster_title and its resource name
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
