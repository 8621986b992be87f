/*
 * Binds the channel playback layout to typed fields: inflate creates the view tree and hands its
 * root to bind, which finds five child views by id and wraps them together with the root. All five
 * are required, so a binding that is returned never holds a null field. The first lookup that
 * fails stops binding with an exception naming that id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentPlaybackChannelBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout channelInfoBarContainer;

  @NonNull
  public final TextView channelMessage;

  @NonNull
  public final FrameLayout channelShutter;

  @NonNull
  public final FrameLayout channelSwitcherContainer;

  @NonNull
  public final FrameLayout playbackOptionsContainer;

  /**
   * Stores the views unchecked; only bind guarantees that they are non-null.
   */
  public FragmentPlaybackChannelBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout channelInfoBarContainer, @NonNull TextView channelMessage,
      @NonNull FrameLayout channelShutter, @NonNull FrameLayout channelSwitcherContainer,
      @NonNull FrameLayout playbackOptionsContainer) {
    this.rootView = rootView;
    this.channelInfoBarContainer = channelInfoBarContainer;
    this.channelMessage = channelMessage;
    this.channelShutter = channelShutter;
    this.channelSwitcherContainer = channelSwitcherContainer;
    this.playbackOptionsContainer = playbackOptionsContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaybackChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaybackChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to size the root's layout params; attaching is done separately
    // below. It must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_playback_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaybackChannelBinding bind(@NonNull View rootView) {
    // Each required lookup records its id so a missing view can be reported below.
    int id;
    // Every failed check breaks out of this block to the throw below, skipping the return. The
    // lookups run in a fixed order, so only the first missing view is reported: if both
    // channel_info_bar_container and channel_shutter were absent, the message would name only the
    // info bar container.
    missingId: {
      id = R.id.channel_info_bar_container;
      FrameLayout channelInfoBarContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.channel_info_bar_container);
      if (channelInfoBarContainer == null) {
        break missingId;
      }

      id = R.id.channel_message;
      TextView channelMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.channel_message);
      if (channelMessage == null) {
        break missingId;
      }

      id = R.id.channel_shutter;
      FrameLayout channelShutter = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.channel_shutter);
      if (channelShutter == null) {
        break missingId;
      }

      id = R.id.channel_switcher_container;
      FrameLayout channelSwitcherContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.channel_switcher_container);
      if (channelSwitcherContainer == null) {
        break missingId;
      }

      id = R.id.playback_options_container;
      FrameLayout playbackOptionsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.playback_options_container);
      if (playbackOptionsContainer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentPlaybackChannelBinding((RelativeLayout) rootView, channelInfoBarContainer,
          channelMessage, channelShutter, channelSwitcherContainer, playbackOptionsContainer);
    }
    // Turns the recorded numeric id into its full resource name so that the message says which
    // view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
