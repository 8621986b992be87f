/*
 * Gives typed, non-null references to the views of the playback_live_controls layout that the live
 * playback controls need. inflate builds the tree from R.layout.playback_live_controls and hands
 * its root to bind. bind looks up each required child by id in a fixed order and stops at the
 * first one it cannot find, throwing a NullPointerException that names it; otherwise it passes
 * every view to the constructor. The root must itself be a ConstraintLayout, and it is stored
 * twice, as rootView and as playbackControlsLive.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

/**
 * Every field is final and assigned once in the constructor, so a binding stays tied to the view
 * tree it was built from and must be rebuilt after re-inflating.
 */
public final class PlaybackLiveControlsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btAudioAsset;

  @NonNull
  public final ImageView btSubtitleAsset;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  /**
   * Not a view but the nested binding for the included channel logo layout, built by
   * ChannelItemLogoBinding.bind from the include's root view.
   */
  @NonNull
  public final ChannelItemLogoBinding channelLogoInclude;

  @NonNull
  public final ConstraintLayout descriptionHeader;

  @NonNull
  public final FrameLayout extraOverlayDismissArea;

  @NonNull
  public final ImageView ivPauseLive;

  /**
   * The same object as rootView, because bind casts the root instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout playbackControlsLive;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressBarGroup;

  @NonNull
  public final Flow streamSelector;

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

  public PlaybackLiveControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btAudioAsset, @NonNull ImageView btSubtitleAsset,
      @NonNull FrameLayout channelCategoriesContainer,
      @NonNull ChannelItemLogoBinding channelLogoInclude,
      @NonNull ConstraintLayout descriptionHeader,
      @NonNull FrameLayout extraOverlayDismissArea, @NonNull ImageView ivPauseLive,
      @NonNull ConstraintLayout playbackControlsLive, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressBarGroup, @NonNull Flow streamSelector,
      @NonNull TextView tvCurrentChannel, @NonNull TextView tvCurrentProgramDetail,
      @NonNull TextView tvCurrentProgramTitle, @NonNull TextView tvProgramStart,
      @NonNull TextView tvProgramStop) {
    this.rootView = rootView;
    this.btAudioAsset = btAudioAsset;
    this.btSubtitleAsset = btSubtitleAsset;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.channelLogoInclude = channelLogoInclude;
    this.descriptionHeader = descriptionHeader;
    this.extraOverlayDismissArea = extraOverlayDismissArea;
    this.ivPauseLive = ivPauseLive;
    this.playbackControlsLive = playbackControlsLive;
    this.progressBar = progressBar;
    this.progressBarGroup = progressBarGroup;
    this.streamSelector = streamSelector;
    this.tvCurrentChannel = tvCurrentChannel;
    this.tvCurrentProgramDetail = tvCurrentProgramDetail;
    this.tvCurrentProgramTitle = tvCurrentProgramTitle;
    this.tvProgramStart = tvProgramStart;
    this.tvProgramStop = tvProgramStop;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackLiveControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent, so the root's layout_* attributes are not turned into
    // LayoutParams and nothing is added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaybackLiveControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build LayoutParams for the root; attaching is left
    // to the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.playback_live_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the returned binding points at the views that are now inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static PlaybackLiveControlsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Each lookup writes id before it searches, so a break out of this block leaves id holding the
    // first missing view, and later views are not searched. For example, if progress_bar is absent
    // the chain stops there, and the message names it even when tv_program_stop is also absent.
    missingId: {
      id = R.id.btAudioAsset;
      // findChildViewById returns null when no view under rootView carries the id, and that null
      // is the only signal that a required view is missing.
      ImageView btAudioAsset = ViewBindings.findChildViewById(rootView, id);
      if (btAudioAsset == null) {
        break missingId;
      }

      id = R.id.btSubtitleAsset;
      ImageView btSubtitleAsset = ViewBindings.findChildViewById(rootView, id);
      if (btSubtitleAsset == null) {
        break missingId;
      }

      id = R.id.channel_categories_container;
      FrameLayout channelCategoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelCategoriesContainer == null) {
        break missingId;
      }

      id = R.id.channel_logo_include;
      View channelLogoInclude = ViewBindings.findChildViewById(rootView, id);
      if (channelLogoInclude == null) {
        break missingId;
      }
      // The include is resolved by its own binding before the remaining lookups, so anything
      // ChannelItemLogoBinding.bind throws surfaces ahead of the checks on the views below.
      ChannelItemLogoBinding binding_channelLogoInclude = ChannelItemLogoBinding.bind(channelLogoInclude);

      id = R.id.description_header;
      ConstraintLayout descriptionHeader = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHeader == null) {
        break missingId;
      }

      id = R.id.extra_overlay_dismiss_area;
      FrameLayout extraOverlayDismissArea = ViewBindings.findChildViewById(rootView, id);
      if (extraOverlayDismissArea == null) {
        break missingId;
      }

      id = R.id.iv_pause_live;
      ImageView ivPauseLive = ViewBindings.findChildViewById(rootView, id);
      if (ivPauseLive == null) {
        break missingId;
      }

      // There is no lookup here, because the root is the live controls container; a root that is
      // not a ConstraintLayout fails with ClassCastException at this cast.
      ConstraintLayout playbackControlsLive = (ConstraintLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_group;
      LinearLayout progressBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGroup == null) {
        break missingId;
      }

      id = R.id.stream_selector;
      Flow streamSelector = ViewBindings.findChildViewById(rootView, id);
      if (streamSelector == null) {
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

      // The same cast root fills both rootView and playbackControlsLive.
      return new PlaybackLiveControlsBinding((ConstraintLayout) rootView, btAudioAsset,
          btSubtitleAsset, channelCategoriesContainer, binding_channelLogoInclude,
          descriptionHeader, extraOverlayDismissArea, ivPauseLive, playbackControlsLive,
          progressBar, progressBarGroup, streamSelector, tvCurrentChannel, tvCurrentProgramDetail,
          tvCurrentProgramTitle, tvProgramStart, tvProgramStop);
    }
    // Reached only through a break; the numeric id is turned into its resource name, of the form
    // package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning a partial binding, so every field of a returned
    // binding is non-null, as the annotations promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
