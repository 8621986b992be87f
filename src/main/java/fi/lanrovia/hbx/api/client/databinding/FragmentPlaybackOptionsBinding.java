/*
 * Binds the playback options layout, a FrameLayout root with one required FrameLayout child, to
 * typed fields. inflate builds the tree and passes its root to bind, which looks up the grid by id
 * and throws, naming that id, if the grid is absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentPlaybackOptionsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout playbackOptionsGrid;

  public FragmentPlaybackOptionsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout playbackOptionsGrid) {
    this.rootView = rootView;
    this.playbackOptionsGrid = playbackOptionsGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaybackOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaybackOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; addView below attaches it when asked,
    // and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_playback_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaybackOptionsBinding bind(@NonNull View rootView) {
    // Each required lookup records its id so a missing view can be reported below.
    int id;
    // With a single lookup, the throw after this block can only ever name playback_options_grid.
    missingId: {
      id = R.id.playback_options_grid;
      FrameLayout playbackOptionsGrid = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.playback_options_grid);
      if (playbackOptionsGrid == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentPlaybackOptionsBinding((FrameLayout) rootView, playbackOptionsGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
