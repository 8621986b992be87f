/*
 * Binds the media item layout: a play image, a logo image and a progress bar, all looked up by ID
 * under a ConstraintLayout root. Both inflate overloads end in bind, so every path runs the same
 * checks. bind uses mediaItem as the root itself. It stops at the first missing child and reports
 * that child's resource name in a NullPointerException.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class MediaItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageButtonPlay;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final ProgressBar programProgress;

  public MediaItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageButtonPlay, @NonNull ImageView logo,
      @NonNull ConstraintLayout mediaItem, @NonNull ProgressBar programProgress) {
    this.rootView = rootView;
    this.imageButtonPlay = imageButtonPlay;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programProgress = programProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent; addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run in the order play image, logo, progress bar; if several are missing, only the
      // first of these is reported.
      id = R.id.image_button_play;
      ImageView imageButtonPlay = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonPlay == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // This is the root itself, not a lookup, so no null check is needed and id is left
      // unchanged.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      id = R.id.program_progress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      // Both casts require a ConstraintLayout root; other root types raise ClassCastException.
      return new MediaItemBinding((ConstraintLayout) rootView, imageButtonPlay, logo, mediaItem,
          programProgress);
    }
    // Example: play image and logo present, progress bar absent; id was last set to
    // R.id.program_progress, so getResourceName returns that ID's full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
