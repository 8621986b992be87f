/*
 * Holds typed references to the views of the playback layout, so callers use fields instead of
 * repeated id lookups. Both inflate methods inflate the layout and end in bind, and bind can also
 * be called on an existing view tree. bind finds each required child by id in a fixed order and
 * builds the holder only when all of them are found. Otherwise it throws, naming the first id it
 * could not find. The root is a RelativeLayout, returned by getRoot and also stored in the
 * playbackRoot field.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityPlaybackBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootRelativeLayout;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final SurfaceView fullscreenContent;

  @NonNull
  public final FrameLayout fullscreenContentControlsFrame;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout osdContainer;

  /**
   * Same object as rootRelativeLayout: bind puts the root view itself in this slot instead of
   * looking up a child.
   */
  @NonNull
  public final RelativeLayout playbackRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarGroup;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvCurrentProgramDetail;

  @NonNull
  public final TextView tvCurrentProgramTitle;

  @NonNull
  public final TextView tvProgramStart;

  @NonNull
  public final TextView tvProgramStop;

  @NonNull
  public final TextView videoActivityDescription;

  @NonNull
  public final FrameLayout videoActivityFrame;

  /**
   * Stores the references as given and checks none of them. The not-null guarantee on these fields
   * comes from bind, so a direct caller must supply every view.
   */
  public ActivityPlaybackBinding(@NonNull RelativeLayout rootView, @NonNull TextView channelNumber,
      @NonNull SurfaceView fullscreenContent,
      @NonNull FrameLayout fullscreenContentControlsFrame, @NonNull ImageView ivPlaceholder,
      @NonNull ImageView ivPlayPause, @NonNull ImageView logo,
      @NonNull FrameLayout osdContainer, @NonNull RelativeLayout playbackRoot,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout progressBarGroup,
      @NonNull SeekBar seekBar, @NonNull TextView tvCurrentProgramDetail,
      @NonNull TextView tvCurrentProgramTitle, @NonNull TextView tvProgramStart,
      @NonNull TextView tvProgramStop, @NonNull TextView videoActivityDescription,
      @NonNull FrameLayout videoActivityFrame) {
    this.rootRelativeLayout = rootView;
    this.channelNumber = channelNumber;
    this.fullscreenContent = fullscreenContent;
    this.fullscreenContentControlsFrame = fullscreenContentControlsFrame;
    this.ivPlaceholder = ivPlaceholder;
    this.ivPlayPause = ivPlayPause;
    this.logo = logo;
    this.osdContainer = osdContainer;
    this.playbackRoot = playbackRoot;
    this.progressBar = progressBar;
    this.progressBarGroup = progressBarGroup;
    this.seekBar = seekBar;
    this.tvCurrentProgramDetail = tvCurrentProgramDetail;
    this.tvCurrentProgramTitle = tvCurrentProgramTitle;
    this.tvProgramStart = tvProgramStart;
    this.tvProgramStop = tvProgramStop;
    this.videoActivityDescription = videoActivityDescription;
    this.videoActivityFrame = videoActivityFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the outermost view of the bound tree, the same instance that is held in
    // playbackRoot.
    return rootRelativeLayout;
  }

  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters are not resolved against any container
    // and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from the parent without
    // attaching. Attaching is then done by hand, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflating and binding share one path, so a layout that lacks a required view fails here in
    // the same way as a direct bind call.
    return bind(root);
  }

  @NonNull
  public static ActivityPlaybackBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, and a failed search breaks out of this labelled
    // block, so id names the first missing view in this order. For example, if channel_number is
    // found but fullscreen_content is not, the block exits with id equal to
    // R.id.fullscreen_content and the later ids are never checked.
    missingId: {
      id = R.id.channel_number;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.fullscreen_content;
      SurfaceView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls_frame;
      FrameLayout fullscreenContentControlsFrame = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControlsFrame == null) {
        break missingId;
      }

      id = R.id.iv_placeholder;
      ImageView ivPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.osd_container;
      FrameLayout osdContainer = ViewBindings.findChildViewById(rootView, id);
      if (osdContainer == null) {
        break missingId;
      }

      // There is no lookup here: the root fills this slot. If the root is not a RelativeLayout,
      // the cast throws ClassCastException instead of the missing-view error.
      RelativeLayout playbackRoot = (RelativeLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_group;
      FrameLayout progressBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGroup == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tv_current_program_detail;
      TextView tvCurrentProgramDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentProgramDetail == null) {
        break missingId;
      }

      id = R.id.tv_current_program_title;
      TextView tvCurrentProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentProgramTitle == null) {
        break missingId;
      }

      id = R.id.tv_program_start;
      TextView tvProgramStart = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramStart == null) {
        break missingId;
      }

      id = R.id.tv_program_stop;
      TextView tvProgramStop = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramStop == null) {
        break missingId;
      }

      id = R.id.video_activity_description;
      TextView videoActivityDescription = ViewBindings.findChildViewById(rootView, id);
      if (videoActivityDescription == null) {
        break missingId;
      }

      id = R.id.video_activity_frame;
      FrameLayout videoActivityFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoActivityFrame == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is passed twice, once as the root and
      // once, already cast, as playbackRoot.
      return new ActivityPlaybackBinding((RelativeLayout) rootView, channelNumber,
          fullscreenContent, fullscreenContentControlsFrame, ivPlaceholder, ivPlayPause, logo,
          osdContainer, playbackRoot, progressBar, progressBarGroup, seekBar,
          tvCurrentProgramDetail, tvCurrentProgramTitle, tvProgramStart, tvProgramStop,
          videoActivityDescription, videoActivityFrame);
    }
    // Turns the numeric id into its resource name so the message says which view is absent.
    // getResourceName throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout without a required view fails here, at bind time, instead of at the first use of
    // the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
