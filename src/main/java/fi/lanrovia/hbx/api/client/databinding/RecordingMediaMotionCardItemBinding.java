/*
 * Holds direct references to the views of the recording media motion card layout, whose root is a
 * MotionLayout. Both inflate methods inflate the layout and pass the root to bind. bind looks up
 * each required child by id and either builds an instance holding every view or throws with the
 * name of the first id it couldn't find. Instances keep no state beyond these final view
 * references, so a binding is only as current as the view tree it was built from.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

/**
 * View holder whose fields are filled once by the constructor and never reassigned.
 */
public final class RecordingMediaMotionCardItemBinding implements ViewBinding {
  @NonNull
  public final MotionLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final ImageView logo;

  /**
   * Same object as rootView, because bind casts the root itself for this field instead of
   * searching for a child.
   */
  @NonNull
  public final MotionLayout mediaItem;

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

  @NonNull
  public final ServerTextView tvRemoveRecordings;

  /**
   * Stores the views as given and checks nothing; bind is the path that confirms each one exists
   * before calling this.
   */
  public RecordingMediaMotionCardItemBinding(@NonNull MotionLayout rootView,
      @NonNull ImageView channelLogo, @NonNull Guideline endGuideline, @NonNull ImageView logo,
      @NonNull MotionLayout mediaItem, @NonNull ConstraintLayout mediaItemContainer,
      @NonNull TextView programAiredOnChannel, @NonNull TextView programPosterAired,
      @NonNull TextView programPosterDescription, @NonNull TextView programPosterLength,
      @NonNull TextView programPosterTitle, @NonNull ProgressBar programProgress,
      @NonNull FrameLayout recordingLogoContainer, @NonNull FrameLayout textBackground,
      @NonNull ServerTextView tvRemoveRecordings) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.endGuideline = endGuideline;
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
    this.tvRemoveRecordings = tvRemoveRecordings;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingMediaMotionCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingMediaMotionCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from it, while false keeps
    // inflate from attaching it; attachment happens below only when asked. parent must be non-null
    // whenever attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.recording_media_motion_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing child still throws even when the root was
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static RecordingMediaMotionCardItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor call and landing
    // on the throw below with id still holding the failed id. The checks run in order, so the
    // reported id is the first missing one.
    missingId: {
      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // No lookup is needed because the root is the media item itself, so this step can't fail and
      // leaves id unchanged.
      MotionLayout mediaItem = (MotionLayout) rootView;

      id = R.id.media_item_container;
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
      FrameLayout textBackground = ViewBindings.findChildViewById(rootView, id);
      if (textBackground == null) {
        break missingId;
      }

      id = R.id.tv_remove_recordings;
      ServerTextView tvRemoveRecordings = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveRecordings == null) {
        break missingId;
      }

      return new RecordingMediaMotionCardItemBinding((MotionLayout) rootView, channelLogo,
          endGuideline, logo, mediaItem, mediaItemContainer, programAiredOnChannel,
          programPosterAired, programPosterDescription, programPosterLength, programPosterTitle,
          programProgress, recordingLogoContainer, textBackground, tvRemoveRecordings);
    }
    // getResourceName gives the full package:type/name form of the id, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
