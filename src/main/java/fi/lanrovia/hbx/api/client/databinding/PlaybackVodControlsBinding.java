/*
 * Gives typed, non-null references to the views of the playback_vod_controls layout, which holds
 * the on-demand playback controls: play/pause, step buttons, a seek bar and program text. inflate
 * builds the tree from R.layout.playback_vod_controls and passes its root to bind. bind looks up
 * each required child in a fixed order, throws a NullPointerException naming the first id it
 * cannot find, and otherwise passes every view to the constructor. The root must be a
 * ConstraintLayout and is stored both as rootView and as playbackControlsVod.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

/**
 * All fields are final and set once, so the binding is valid only for the tree it was built from.
 */
public final class PlaybackVodControlsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btAudioAsset;

  @NonNull
  public final ImageView btSubtitleAsset;

  @NonNull
  public final FrameLayout extraOverlayDismissArea;

  @NonNull
  public final ImageView ivLive;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final FrameLayout playbackControlsBackground;

  /**
   * The same object as rootView, because bind casts the root instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout playbackControlsVod;

  @NonNull
  public final Flow programInfo;

  /**
   * Typed as a Flow here, unlike the LinearLayout with the same id in the live controls binding,
   * so code shared between the two bindings cannot treat this field as one type.
   */
  @NonNull
  public final Flow progressBarGroup;

  /**
   * An AppCompatSeekBar rather than a plain ProgressBar, so the user can drag the playback
   * position.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final ImageView stepBackward;

  @NonNull
  public final ImageView stepForward;

  @NonNull
  public final TextView tvCurrentChannel;

  @NonNull
  public final TextView tvCurrentProgramDetail;

  @NonNull
  public final TextView tvCurrentProgramTitle;

  @NonNull
  public final TextView tvProgramStart;

  @NonNull
  public final TextView tvProgramStop;

  public PlaybackVodControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btAudioAsset, @NonNull ImageView btSubtitleAsset,
      @NonNull FrameLayout extraOverlayDismissArea, @NonNull ImageView ivLive,
      @NonNull ImageView ivPlayPause, @NonNull FrameLayout playbackControlsBackground,
      @NonNull ConstraintLayout playbackControlsVod, @NonNull Flow programInfo,
      @NonNull Flow progressBarGroup, @NonNull AppCompatSeekBar seekBar,
      @NonNull ImageView stepBackward, @NonNull ImageView stepForward,
      @NonNull TextView tvCurrentChannel, @NonNull TextView tvCurrentProgramDetail,
      @NonNull TextView tvCurrentProgramTitle, @NonNull TextView tvProgramStart,
      @NonNull TextView tvProgramStop) {
    this.rootView = rootView;
    this.btAudioAsset = btAudioAsset;
    this.btSubtitleAsset = btSubtitleAsset;
    this.extraOverlayDismissArea = extraOverlayDismissArea;
    this.ivLive = ivLive;
    this.ivPlayPause = ivPlayPause;
    this.playbackControlsBackground = playbackControlsBackground;
    this.playbackControlsVod = playbackControlsVod;
    this.programInfo = programInfo;
    this.progressBarGroup = progressBarGroup;
    this.seekBar = seekBar;
    this.stepBackward = stepBackward;
    this.stepForward = stepForward;
    this.tvCurrentChannel = tvCurrentChannel;
    this.tvCurrentProgramDetail = tvCurrentProgramDetail;
    this.tvCurrentProgramTitle = tvCurrentProgramTitle;
    this.tvProgramStart = tvProgramStart;
    this.tvProgramStop = tvProgramStop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackVodControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached tree: no parent is given, so no LayoutParams are built for the root
    // and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaybackVodControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater in every case, and the attach happens manually below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.playback_vod_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView, so the fields refer to the views now placed in parent.
    return bind(root);
  }

  @NonNull
  public static PlaybackVodControlsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // id is reassigned before each search, so when a null forces a break, id names the first view
    // missing in this order, and no later view is checked.
    missingId: {
      id = R.id.btAudioAsset;
      // findChildViewById yields null when no view under rootView has this id; that null is what
      // triggers the break.
      ImageView btAudioAsset = ViewBindings.findChildViewById(rootView, id);
      if (btAudioAsset == null) {
        break missingId;
      }

      id = R.id.btSubtitleAsset;
      ImageView btSubtitleAsset = ViewBindings.findChildViewById(rootView, id);
      if (btSubtitleAsset == null) {
        break missingId;
      }

      id = R.id.extra_overlay_dismiss_area;
      FrameLayout extraOverlayDismissArea = ViewBindings.findChildViewById(rootView, id);
      if (extraOverlayDismissArea == null) {
        break missingId;
      }

      id = R.id.iv_live;
      ImageView ivLive = ViewBindings.findChildViewById(rootView, id);
      if (ivLive == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.playback_controls_background;
      FrameLayout playbackControlsBackground = ViewBindings.findChildViewById(rootView, id);
      if (playbackControlsBackground == null) {
        break missingId;
      }

      // The root is taken as the VOD controls container without any lookup; a root of another type
      // fails here with ClassCastException.
      ConstraintLayout playbackControlsVod = (ConstraintLayout) rootView;

      id = R.id.program_info;
      Flow programInfo = ViewBindings.findChildViewById(rootView, id);
      if (programInfo == null) {
        break missingId;
      }

      id = R.id.progress_bar_group;
      Flow progressBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGroup == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.step_backward;
      ImageView stepBackward = ViewBindings.findChildViewById(rootView, id);
      if (stepBackward == null) {
        break missingId;
      }

      id = R.id.step_forward;
      ImageView stepForward = ViewBindings.findChildViewById(rootView, id);
      if (stepForward == null) {
        break missingId;
      }

      id = R.id.tv_current_channel;
      TextView tvCurrentChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentChannel == null) {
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

      // The root is cast again for rootView, so rootView and playbackControlsVod hold the same
      // instance.
      return new PlaybackVodControlsBinding((ConstraintLayout) rootView, btAudioAsset,
          btSubtitleAsset, extraOverlayDismissArea, ivLive, ivPlayPause, playbackControlsBackground,
          playbackControlsVod, programInfo, progressBarGroup, seekBar, stepBackward, stepForward,
          tvCurrentChannel, tvCurrentProgramDetail, tvCurrentProgramTitle, tvProgramStart,
          tvProgramStop);
    }
    // Only a break reaches this point; the id is converted to its resource name, of the form
    // package:id/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning means a binding never exists with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
