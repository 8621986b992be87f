/*
 * Holds the views of recording_media_card_item, a ConstraintLayout root with two logos, five text
 * fields, a progress bar, two frames and an inner container. inflate inflates the layout and
 * passes the root to bind. bind looks up each child in a fixed order and stops at the first one
 * not found, throwing with its resource name. mediaItem is not looked up: it is the root itself,
 * so mediaItem and rootView refer to the same view.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class RecordingMediaCardItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final ConstraintLayout mediaItemContainer;

  @NonNull
  public final TextView programAiredOnChannel;

  @NonNull
  public final TextView programPosterAired;

  @NonNull
  public final TextView programPosterDescription;

  @NonNull
  public final TextView programPosterLength;

  @NonNull
  public final TextView programPosterTitle;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final FrameLayout recordingLogoContainer;

  @NonNull
  public final FrameLayout textBackground;

  public RecordingMediaCardItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView channelLogo, @NonNull ImageView logo,
      @NonNull ConstraintLayout mediaItem, @NonNull ConstraintLayout mediaItemContainer,
      @NonNull TextView programAiredOnChannel, @NonNull TextView programPosterAired,
      @NonNull TextView programPosterDescription, @NonNull TextView programPosterLength,
      @NonNull TextView programPosterTitle, @NonNull ProgressBar programProgress,
      @NonNull FrameLayout recordingLogoContainer, @NonNull FrameLayout textBackground) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.mediaItemContainer = mediaItemContainer;
    this.programAiredOnChannel = programAiredOnChannel;
    this.programPosterAired = programPosterAired;
    this.programPosterDescription = programPosterDescription;
    this.programPosterLength = programPosterLength;
    this.programPosterTitle = programPosterTitle;
    this.programProgress = programProgress;
    this.recordingLogoContainer = recordingLogoContainer;
    this.textBackground = textBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingMediaCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingMediaCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters here. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.recording_media_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingMediaCardItemBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing child view to report its ID.
    int id;
    // Each id is stored before its lookup, so after a break id still names the view that failed.
    // For example, if channel_logo is found and logo is not, the message names logo and no later
    // ids are checked.
    missingId: {
      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root is taken as mediaItem without a lookup; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      id = R.id.media_item_container;
      // findChildViewById searches the views below rootView, not rootView itself, which is why
      // mediaItem comes from the cast above.
      ConstraintLayout mediaItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaItemContainer == null) {
        break missingId;
      }

      id = R.id.program_aired_on_channel;
      TextView programAiredOnChannel = ViewBindings.findChildViewById(rootView, id);
      if (programAiredOnChannel == null) {
        break missingId;
      }

      id = R.id.program_poster_aired;
      TextView programPosterAired = ViewBindings.findChildViewById(rootView, id);
      if (programPosterAired == null) {
        break missingId;
      }

      id = R.id.program_poster_description;
      TextView programPosterDescription = ViewBindings.findChildViewById(rootView, id);
      if (programPosterDescription == null) {
        break missingId;
      }

      id = R.id.program_poster_length;
      TextView programPosterLength = ViewBindings.findChildViewById(rootView, id);
      if (programPosterLength == null) {
        break missingId;
      }

      id = R.id.program_poster_title;
      TextView programPosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (programPosterTitle == null) {
        break missingId;
      }

      id = R.id.program_progress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      id = R.id.recording_logo_container;
      FrameLayout recordingLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordingLogoContainer == null) {
        break missingId;
      }

      id = R.id.text_background;
      // This is the last lookup; reaching the return means all eleven looked-up children were
      // found.
      FrameLayout textBackground = ViewBindings.findChildViewById(rootView, id);
      if (textBackground == null) {
        break missingId;
      }

      return new RecordingMediaCardItemBinding((ConstraintLayout) rootView, channelLogo, logo,
          mediaItem, mediaItemContainer, programAiredOnChannel, programPosterAired,
          programPosterDescription, programPosterLength, programPosterTitle, programProgress,
          recordingLogoContainer, textBackground);
    }
    // getResourceName turns the numeric id of the failed lookup into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
