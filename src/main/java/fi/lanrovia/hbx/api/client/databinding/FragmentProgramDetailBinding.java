/*
 * Holds typed references to the views of the program-detail layout, so callers reach them as
 * fields instead of looking each one up by id. Callers get an instance through inflate, which
 * inflates R.layout.fragment_program_detail and passes the result to bind, or they call bind on a
 * view already inflated from that layout. bind finds each child by id in a fixed order and stops
 * at the first one that is absent, throwing with that id's resource name. Only when every lookup
 * succeeds does it construct the binding, whose fields are all final and never change afterwards.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

/**
 * Implements ViewBinding so code that works with any binding can reach this layout's top view
 * through getRoot without knowing the concrete layout type.
 */
public final class FragmentProgramDetailBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. It is the same object as detailsFragmentRoot, because bind
   * passes rootView for both.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView airingOnChannel;

  @NonNull
  public final RelativeLayout backdropContainer;

  /**
   * Guidelines are found and held like any other child, so a layout without them fails bind just
   * as one missing a visible view would.
   */
  @NonNull
  public final Guideline backdropGuideline;

  @NonNull
  public final FrameLayout backdropOverlay;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final ServerTextView buttonRecordingRemove;

  @NonNull
  public final ServerTextView buttonRecordingSchedule;

  @NonNull
  public final ServerTextView buttonRecordingWatch;

  @NonNull
  public final ServerTextView buttonWatch;

  @NonNull
  public final FrameLayout detailControlsGradient1;

  @NonNull
  public final FrameLayout detailControlsGradient2;

  @NonNull
  public final FrameLayout detailGradientHalf;

  /**
   * Declared as ObservableScrollView. A view under detail_scroll_view of another class fails the
   * cast in bind with ClassCastException, not with the missing-view exception.
   */
  @NonNull
  public final ObservableScrollView detailScrollView;

  /**
   * Not looked up by id. bind casts rootView itself into this field, so it always refers to the
   * same view as rootView.
   */
  @NonNull
  public final ConstraintLayout detailsFragmentRoot;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView mediaActors;

  @NonNull
  public final TextView mediaActorsValue;

  @NonNull
  public final TextView mediaDescription;

  @NonNull
  public final ConstraintLayout mediaDescriptionControls;

  @NonNull
  public final ConstraintLayout mediaDetailContainer;

  @NonNull
  public final ServerTextView mediaDirector;

  @NonNull
  public final TextView mediaDirectorValue;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final TextView programPosterAiring;

  /**
   * Held as a plain View, so any view class under recording_indicator is accepted by bind.
   */
  @NonNull
  public final View recordingIndicator;

  @NonNull
  public final Guideline rightGuideline;

  public FragmentProgramDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView airingOnChannel, @NonNull RelativeLayout backdropContainer,
      @NonNull Guideline backdropGuideline, @NonNull FrameLayout backdropOverlay,
      @NonNull Guideline bottomGuideline, @NonNull ServerTextView buttonRecordingRemove,
      @NonNull ServerTextView buttonRecordingSchedule, @NonNull ServerTextView buttonRecordingWatch,
      @NonNull ServerTextView buttonWatch, @NonNull FrameLayout detailControlsGradient1,
      @NonNull FrameLayout detailControlsGradient2, @NonNull FrameLayout detailGradientHalf,
      @NonNull ObservableScrollView detailScrollView,
      @NonNull ConstraintLayout detailsFragmentRoot, @NonNull FrameLayout frameLayout3,
      @NonNull ImageView ivChannelLogo, @NonNull Guideline leftGuideline, @NonNull ImageView logo,
      @NonNull TextView mediaActors, @NonNull TextView mediaActorsValue,
      @NonNull TextView mediaDescription, @NonNull ConstraintLayout mediaDescriptionControls,
      @NonNull ConstraintLayout mediaDetailContainer, @NonNull ServerTextView mediaDirector,
      @NonNull TextView mediaDirectorValue, @NonNull TextView mediaTitle,
      @NonNull TextView programPosterAiring, @NonNull View recordingIndicator,
      @NonNull Guideline rightGuideline) {
    this.rootView = rootView;
    this.airingOnChannel = airingOnChannel;
    this.backdropContainer = backdropContainer;
    this.backdropGuideline = backdropGuideline;
    this.backdropOverlay = backdropOverlay;
    this.bottomGuideline = bottomGuideline;
    this.buttonRecordingRemove = buttonRecordingRemove;
    this.buttonRecordingSchedule = buttonRecordingSchedule;
    this.buttonRecordingWatch = buttonRecordingWatch;
    this.buttonWatch = buttonWatch;
    this.detailControlsGradient1 = detailControlsGradient1;
    this.detailControlsGradient2 = detailControlsGradient2;
    this.detailGradientHalf = detailGradientHalf;
    this.detailScrollView = detailScrollView;
    this.detailsFragmentRoot = detailsFragmentRoot;
    this.frameLayout3 = frameLayout3;
    this.ivChannelLogo = ivChannelLogo;
    this.leftGuideline = leftGuideline;
    this.logo = logo;
    this.mediaActors = mediaActors;
    this.mediaActorsValue = mediaActorsValue;
    this.mediaDescription = mediaDescription;
    this.mediaDescriptionControls = mediaDescriptionControls;
    this.mediaDetailContainer = mediaDetailContainer;
    this.mediaDirector = mediaDirector;
    this.mediaDirectorValue = mediaDirectorValue;
    this.mediaTitle = mediaTitle;
    this.programPosterAiring = programPosterAiring;
    this.recordingIndicator = recordingIndicator;
    this.rightGuideline = rightGuideline;
  }

  /**
   * Returns the view that bind received, already cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container.
   * The caller must place getRoot() into a hierarchy itself.
   */
  @NonNull
  public static FragmentProgramDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only lets LayoutInflater build the root's layout params; attaching happens separately
   * below. When attachToParent is true, parent must be non-null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentProgramDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than parent.
    // bind needs that root as the view to search and to cast.
    View root = inflater.inflate(R.layout.fragment_program_detail, parent, false);
    // Adding the root after inflation gives the same result as attaching during inflation, while
    // keeping root as the view handed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of a fragment_program_detail layout. It is cast to ConstraintLayout,
   * and every id below must resolve to one of its descendants.
   */
  @NonNull
  public static FragmentProgramDetailBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a lookup yields null and the block is left, id
    // still names the view that was missing.
    int id;
    // Labeled block: any break skips the return and lands on the throw at the end. Getting through
    // all lookups to the return is the only way to succeed.
    missingId: {
      id = R.id.airing_on_channel;
      // In each lookup the result is cast to the declared type. A view found under the id but of
      // another class fails with ClassCastException rather than the missing-view exception.
      TextView airingOnChannel = ViewBindings.findChildViewById(rootView, id);
      if (airingOnChannel == null) {
        break missingId;
      }

      id = R.id.backdrop_container;
      RelativeLayout backdropContainer = ViewBindings.findChildViewById(rootView, id);
      if (backdropContainer == null) {
        break missingId;
      }

      id = R.id.backdrop_guideline;
      Guideline backdropGuideline = ViewBindings.findChildViewById(rootView, id);
      if (backdropGuideline == null) {
        break missingId;
      }

      id = R.id.backdrop_overlay;
      FrameLayout backdropOverlay = ViewBindings.findChildViewById(rootView, id);
      if (backdropOverlay == null) {
        break missingId;
      }

      id = R.id.bottom_guideline;
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.button_recording_remove;
      ServerTextView buttonRecordingRemove = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecordingRemove == null) {
        break missingId;
      }

      id = R.id.button_recording_schedule;
      ServerTextView buttonRecordingSchedule = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecordingSchedule == null) {
        break missingId;
      }

      id = R.id.button_recording_watch;
      ServerTextView buttonRecordingWatch = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecordingWatch == null) {
        break missingId;
      }

      id = R.id.button_watch;
      ServerTextView buttonWatch = ViewBindings.findChildViewById(rootView, id);
      if (buttonWatch == null) {
        break missingId;
      }

      id = R.id.detail_controls_gradient1;
      FrameLayout detailControlsGradient1 = ViewBindings.findChildViewById(rootView, id);
      if (detailControlsGradient1 == null) {
        break missingId;
      }

      id = R.id.detail_controls_gradient2;
      FrameLayout detailControlsGradient2 = ViewBindings.findChildViewById(rootView, id);
      if (detailControlsGradient2 == null) {
        break missingId;
      }

      id = R.id.detail_gradient_half;
      FrameLayout detailGradientHalf = ViewBindings.findChildViewById(rootView, id);
      if (detailGradientHalf == null) {
        break missingId;
      }

      id = R.id.detail_scroll_view;
      ObservableScrollView detailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (detailScrollView == null) {
        break missingId;
      }

      // Uses the root directly instead of a lookup, so there is no null check. A root that is not
      // a ConstraintLayout throws ClassCastException here, but only after the earlier lookups have
      // all succeeded.
      ConstraintLayout detailsFragmentRoot = (ConstraintLayout) rootView;

      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.left_guideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.media_actors;
      TextView mediaActors = ViewBindings.findChildViewById(rootView, id);
      if (mediaActors == null) {
        break missingId;
      }

      id = R.id.media_actors_value;
      TextView mediaActorsValue = ViewBindings.findChildViewById(rootView, id);
      if (mediaActorsValue == null) {
        break missingId;
      }

      id = R.id.media_description;
      TextView mediaDescription = ViewBindings.findChildViewById(rootView, id);
      if (mediaDescription == null) {
        break missingId;
      }

      id = R.id.media_description_controls;
      ConstraintLayout mediaDescriptionControls = ViewBindings.findChildViewById(rootView, id);
      if (mediaDescriptionControls == null) {
        break missingId;
      }

      id = R.id.media_detail_container;
      ConstraintLayout mediaDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailContainer == null) {
        break missingId;
      }

      id = R.id.media_director;
      ServerTextView mediaDirector = ViewBindings.findChildViewById(rootView, id);
      if (mediaDirector == null) {
        break missingId;
      }

      id = R.id.media_director_value;
      TextView mediaDirectorValue = ViewBindings.findChildViewById(rootView, id);
      if (mediaDirectorValue == null) {
        break missingId;
      }

      id = R.id.media_title;
      TextView mediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.program_poster_airing;
      TextView programPosterAiring = ViewBindings.findChildViewById(rootView, id);
      if (programPosterAiring == null) {
        break missingId;
      }

      id = R.id.recording_indicator;
      View recordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      id = R.id.right_guideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // Reached only after all 28 lookups succeed. rootView is passed twice, once as the root and
      // once as detailsFragmentRoot.
      return new FragmentProgramDetailBinding((ConstraintLayout) rootView, airingOnChannel,
          backdropContainer, backdropGuideline, backdropOverlay, bottomGuideline,
          buttonRecordingRemove, buttonRecordingSchedule, buttonRecordingWatch, buttonWatch,
          detailControlsGradient1, detailControlsGradient2, detailGradientHalf, detailScrollView,
          detailsFragmentRoot, frameLayout3, ivChannelLogo, leftGuideline, logo, mediaActors,
          mediaActorsValue, mediaDescription, mediaDescriptionControls, mediaDetailContainer,
          mediaDirector, mediaDirectorValue, mediaTitle, programPosterAiring, recordingIndicator,
          rightGuideline);
    }
    // Turns the numeric id of the first missing view into its resource name. For example, if
    // backdrop_container is absent, id still holds R.id.backdrop_container, and the message names
    // it even when later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any required child ends here with an exception, so bind never returns a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
