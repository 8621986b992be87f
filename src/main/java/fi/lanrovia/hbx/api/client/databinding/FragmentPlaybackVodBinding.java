/*
 * Binds the VOD playback layout to typed fields: inflate builds the view tree and passes its root
 * to bind, which looks up two FrameLayout containers by id and returns them along with the
 * RelativeLayout root. Both containers are required. If either is missing, bind throws with that
 * view's resource name instead of returning a partial binding.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentPlaybackVodBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout playbackOptionsContainer;

  @NonNull
  public final FrameLayout vodInfoBarContainer;

  public FragmentPlaybackVodBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout playbackOptionsContainer, @NonNull FrameLayout vodInfoBarContainer) {
    this.rootView = rootView;
    this.playbackOptionsContainer = playbackOptionsContainer;
    this.vodInfoBarContainer = vodInfoBarContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaybackVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaybackVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root fitting layout params.
    // attachToParent true then adds it by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_playback_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaybackVodBinding bind(@NonNull View rootView) {
    // Each required lookup records its id so a missing view can be reported below.
    int id;
    // Lookups run in this order, and the first null breaks to the throw with id still set to that
    // lookup. For example, if vod_info_bar_container is missing, id is R.id.vod_info_bar_container
    // when the message is built.
    missingId: {
      id = R.id.playback_options_container;
      FrameLayout playbackOptionsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.playback_options_container);
      if (playbackOptionsContainer == null) {
        break missingId;
      }

      id = R.id.vod_info_bar_container;
      FrameLayout vodInfoBarContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.vod_info_bar_container);
      if (vodInfoBarContainer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentPlaybackVodBinding((RelativeLayout) rootView, playbackOptionsContainer,
          vodInfoBarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
