/*
 * Binds the vod_media_item layout: a ConstraintLayout that holds a logo image, title, genre and
 * year text views, a progress bar and an inner LinearLayout. Both inflate overloads lead to bind.
 * bind finds the children by id and returns a binding only when all six are present; otherwise it
 * throws a NullPointerException that names the first missing id. The root is used twice, as
 * rootView and as mediaItem.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class VodMediaItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  /**
   * Padding, listeners or other changes made through this field also affect rootView, because both
   * refer to one object.
   */
  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final TextView moviePosterGenre;

  @NonNull
  public final TextView moviePosterTitle;

  @NonNull
  public final TextView moviePosterYear;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final LinearLayout vodMediaItem;

  public VodMediaItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
      @NonNull ConstraintLayout mediaItem, @NonNull TextView moviePosterGenre,
      @NonNull TextView moviePosterTitle, @NonNull TextView moviePosterYear,
      @NonNull ProgressBar programProgress, @NonNull LinearLayout vodMediaItem) {
    this.rootView = rootView;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.moviePosterGenre = moviePosterGenre;
    this.moviePosterTitle = moviePosterTitle;
    this.moviePosterYear = moviePosterYear;
    this.programProgress = programProgress;
    this.vodMediaItem = vodMediaItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied so the root's layout attributes are resolved for that parent type,
    // but the view is not attached here. The addView call below attaches it when asked and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.vod_media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodMediaItemBinding bind(@NonNull View rootView) {
    // id holds the id of the latest lookup, so after a break it names the view that was not found.
    // Lookups run in the order logo, genre, title, year, progress bar, inner layout. If both title
    // and year were missing, only title would be reported.
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The cast comes after logo is found. A root of another type therefore fails with
      // ClassCastException only when logo exists; if logo is missing, that is reported first.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      id = R.id.movie_poster_genre;
      TextView moviePosterGenre = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterGenre == null) {
        break missingId;
      }

      id = R.id.movie_poster_title;
      TextView moviePosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterTitle == null) {
        break missingId;
      }

      id = R.id.movie_poster_year;
      TextView moviePosterYear = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterYear == null) {
        break missingId;
      }

      id = R.id.program_progress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      id = R.id.vod_media_item;
      LinearLayout vodMediaItem = ViewBindings.findChildViewById(rootView, id);
      if (vodMediaItem == null) {
        break missingId;
      }

      return new VodMediaItemBinding((ConstraintLayout) rootView, logo, mediaItem, moviePosterGenre,
          moviePosterTitle, moviePosterYear, programProgress, vodMediaItem);
    }
    // The numeric id is turned into its resource name, so the exception message shows a readable
    // identifier rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
