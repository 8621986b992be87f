/*
 * Holds the views of recording_media_list_item: a ConstraintLayout root with two Flow helpers, two
 * logos, five text fields, a progress bar, a FrameLayout and an inner ConstraintLayout. inflate
 * inflates the layout and passes the root to bind. bind resolves the children in a fixed order and
 * throws on the first one missing, naming its resource. The mediaItem field is the root itself
 * rather than a looked-up child, so it and rootView are the same view.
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
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class RecordingMediaListItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final Flow detailsFlow;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final TextView programAiredOnChannel;

  @NonNull
  public final Flow programDescription;

  @NonNull
  public final TextView programDuration;

  @NonNull
  public final TextView programPosterAired;

  @NonNull
  public final TextView programPosterDescription;

  @NonNull
  public final TextView programPosterTitle;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final ConstraintLayout recordingLogoContainer;

  public RecordingMediaListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView channelLogo, @NonNull Flow detailsFlow,
      @NonNull FrameLayout frameLayout, @NonNull ImageView logo,
      @NonNull ConstraintLayout mediaItem, @NonNull TextView programAiredOnChannel,
      @NonNull Flow programDescription, @NonNull TextView programDuration,
      @NonNull TextView programPosterAired, @NonNull TextView programPosterDescription,
      @NonNull TextView programPosterTitle, @NonNull ProgressBar programProgress,
      @NonNull ConstraintLayout recordingLogoContainer) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.detailsFlow = detailsFlow;
    this.frameLayout = frameLayout;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programAiredOnChannel = programAiredOnChannel;
    this.programDescription = programDescription;
    this.programDuration = programDuration;
    this.programPosterAired = programPosterAired;
    this.programPosterDescription = programPosterDescription;
    this.programPosterTitle = programPosterTitle;
    this.programProgress = programProgress;
    this.recordingLogoContainer = recordingLogoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingMediaListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingMediaListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters here. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.recording_media_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingMediaListItemBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing child view to report its ID.
    int id;
    // Each id is assigned before its lookup so a break leaves it naming the failed view. For
    // example, if details_flow is missing, the message names details_flow and frameLayout and the
    // later ids are never checked.
    missingId: {
      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.details_flow;
      // Flow is a ConstraintLayout helper and itself a View, so it is found by id like the other
      // children.
      Flow detailsFlow = ViewBindings.findChildViewById(rootView, id);
      if (detailsFlow == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // No lookup is done for mediaItem: the root is cast, and a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      id = R.id.program_aired_on_channel;
      TextView programAiredOnChannel = ViewBindings.findChildViewById(rootView, id);
      if (programAiredOnChannel == null) {
        break missingId;
      }

      // This id and frameLayout use camel case while the others use underscores; lookups use each
      // name exactly as it stands.
      id = R.id.programDescription;
      Flow programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.program_duration;
      TextView programDuration = ViewBindings.findChildViewById(rootView, id);
      if (programDuration == null) {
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
      ConstraintLayout recordingLogoContainer = ViewBindings.findChildViewById(rootView, id);
      // This is the last lookup; reaching the return means all twelve looked-up children were
      // found.
      if (recordingLogoContainer == null) {
        break missingId;
      }

      return new RecordingMediaListItemBinding((ConstraintLayout) rootView, channelLogo,
          detailsFlow, frameLayout, logo, mediaItem, programAiredOnChannel, programDescription,
          programDuration, programPosterAired, programPosterDescription, programPosterTitle,
          programProgress, recordingLogoContainer);
    }
    // getResourceName turns the id of the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
