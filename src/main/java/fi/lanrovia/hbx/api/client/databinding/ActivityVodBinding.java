/*
 * Binds the views of the VOD layout. It has the same shape as the video binding but without the
 * fragment drop-target frame and the placeholder image, so bind checks six ids instead of eight.
 * The root ConstraintLayout is exposed both as root and as videoActivityFrame. inflate builds the
 * view tree and passes it to bind, which throws a NullPointerException naming the first missing
 * id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

/**
 * A view binding implementation for {@code layout/activity_vod.xml} layout file.
 */
@SuppressWarnings("unused")
public final class ActivityVodBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ProgressBar bufferingIndicator;

  @NonNull
  public final TextView channelMessage;

  @NonNull
  public final ConstraintLayout fullscreenContentControlsFrame;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * Same object as root. It is assigned by casting the root view in bind.
   */
  @NonNull
  public final ConstraintLayout videoActivityFrame;

  @NonNull
  public final FrameLayout videoFrameContainer;

  @NonNull
  public final FrameLayout videoOverlayFrame;

  public ActivityVodBinding(@NonNull ConstraintLayout root,
      @NonNull ProgressBar bufferingIndicator, @NonNull TextView channelMessage,
      @NonNull ConstraintLayout fullscreenContentControlsFrame,
      @NonNull ProgressBar loadingIndicator, @NonNull ConstraintLayout videoActivityFrame,
      @NonNull FrameLayout videoFrameContainer, @NonNull FrameLayout videoOverlayFrame) {
    this.root = root;
    this.bufferingIndicator = bufferingIndicator;
    this.channelMessage = channelMessage;
    this.fullscreenContentControlsFrame = fullscreenContentControlsFrame;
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
  public static ActivityVodBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachment is done manually. attachToParent true
    // needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVodBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id first, so a break leaves id pointing at the missing view. Later
    // lookups in the list are then not run.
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

      id = R.id.fullscreen_content_controls_frame;
      ConstraintLayout fullscreenContentControlsFrame = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControlsFrame == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Taken by cast because the child search does not match the root itself. A root of another
      // type throws ClassCastException, and id still holds R.id.loading_indicator.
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

      return new ActivityVodBinding((ConstraintLayout) rootView, bufferingIndicator, channelMessage,
          fullscreenContentControlsFrame, loadingIndicator, videoActivityFrame, videoFrameContainer,
          videoOverlayFrame);
    }
    // Reports the missing view by its resource name in the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
