/*
 * Binds the views of the video layout: two separate progress indicators for buffering and loading,
 * a message text, a placeholder image, the fullscreen controls frame, the video and overlay
 * frames, and a fragment drop-target frame. The root ConstraintLayout is kept twice, as root and
 * videoActivityFrame. inflate creates the view tree and hands it to bind. bind looks up the eight
 * children in field order and throws a NullPointerException carrying the resource name of the
 * first one it cannot find.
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

/**
 * A view binding implementation for {@code layout/activity_video.xml} layout file.
 */
@SuppressWarnings("unused")
public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * A separate view from loadingIndicator, resolved from its own id.
   */
  @NonNull
  public final ProgressBar bufferingIndicator;

  @NonNull
  public final TextView channelMessage;

  @NonNull
  public final FrameLayout fragmentDropTargets;

  /**
   * Found as a descendant by id, so it is a different ConstraintLayout from root.
   */
  @NonNull
  public final ConstraintLayout fullscreenContentControlsFrame;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * Same object as root. bind fills it by casting the root view.
   */
  @NonNull
  public final ConstraintLayout videoActivityFrame;

  @NonNull
  public final FrameLayout videoFrameContainer;

  @NonNull
  public final FrameLayout videoOverlayFrame;

  /**
   * Only assigns fields. Nothing here checks for null, so bind is the way to get a binding whose
   * views all exist.
   */
  public ActivityVideoBinding(@NonNull ConstraintLayout root,
      @NonNull ProgressBar bufferingIndicator, @NonNull TextView channelMessage,
      @NonNull FrameLayout fragmentDropTargets,
      @NonNull ConstraintLayout fullscreenContentControlsFrame, @NonNull ImageView ivPlaceholder,
      @NonNull ProgressBar loadingIndicator, @NonNull ConstraintLayout videoActivityFrame,
      @NonNull FrameLayout videoFrameContainer, @NonNull FrameLayout videoOverlayFrame) {
    this.root = root;
    this.bufferingIndicator = bufferingIndicator;
    this.channelMessage = channelMessage;
    this.fragmentDropTargets = fragmentDropTargets;
    this.fullscreenContentControlsFrame = fullscreenContentControlsFrame;
    this.ivPlaceholder = ivPlaceholder;
    this.loadingIndicator = loadingIndicator;
    this.videoActivityFrame = videoActivityFrame;
    this.videoFrameContainer = videoFrameContainer;
    this.videoOverlayFrame = videoOverlayFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets its layout params apply, and adding is
    // done below only when asked. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a break leaves this block it still holds the id of
    // the missing view. For example, if iv_placeholder is absent, the three views after it are
    // never looked up.
    missingId: {
      id = R.id.buffering_indicator;
      ProgressBar bufferingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bufferingIndicator == null) {
        break missingId;
      }

      id = R.id.channel_message;
      TextView channelMessage = ViewBindings.findChildViewById(rootView, id);
      if (channelMessage == null) {
        break missingId;
      }

      id = R.id.fragmentDropTargets;
      FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDropTargets == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls_frame;
      ConstraintLayout fullscreenContentControlsFrame = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControlsFrame == null) {
        break missingId;
      }

      id = R.id.iv_placeholder;
      ImageView ivPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Not a lookup, so id keeps R.id.loading_indicator here. A root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view error.
      ConstraintLayout videoActivityFrame = (ConstraintLayout) rootView;

      id = R.id.video_frame_container;
      FrameLayout videoFrameContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoFrameContainer == null) {
        break missingId;
      }

      id = R.id.video_overlay_frame;
      FrameLayout videoOverlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlayFrame == null) {
        break missingId;
      }

      return new ActivityVideoBinding((ConstraintLayout) rootView, bufferingIndicator,
          channelMessage, fragmentDropTargets, fullscreenContentControlsFrame, ivPlaceholder,
          loadingIndicator, videoActivityFrame, videoFrameContainer, videoOverlayFrame);
    }
    // The exception message uses the resource name, such as package:id/entry, rather than the raw
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
