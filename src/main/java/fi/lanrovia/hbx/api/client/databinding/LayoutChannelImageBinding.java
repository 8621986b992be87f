/*
 * Wraps layout_channel_image, a FrameLayout holding an ImageView and a TextView found by id.
 * inflate creates the view detached and attaches it only on request. bind looks up both children
 * and throws if either is absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class LayoutChannelImageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView channelImageView;

  @NonNull
  public final TextView channelTextView;

  public LayoutChannelImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView channelImageView, @NonNull TextView channelTextView) {
    this.rootView = rootView;
    this.channelImageView = channelImageView;
    this.channelTextView = channelTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChannelImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChannelImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_channel_image, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChannelImageBinding bind(@NonNull View rootView) {
    int id;
    // The image is looked up first, then the text. id tracks the current lookup so the failure
    // message can name it.
    missingId: {
      id = R.id.channel_image_view;
      ImageView channelImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelImageView == null) {
        break missingId;
      }

      id = R.id.channel_text_view;
      TextView channelTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelTextView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after both children are found. A root of another type
      // throws ClassCastException here.
      return new LayoutChannelImageBinding((FrameLayout) rootView, channelImageView,
          channelTextView);
    }
    // Turns the missing id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
