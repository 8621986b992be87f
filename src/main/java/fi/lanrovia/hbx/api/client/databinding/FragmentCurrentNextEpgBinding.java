/*
 * Binds the fragment_current_next_epg layout: a LinearLayout root holding two RecyclerViews and a
 * HorizontalScrollView. inflate creates the tree, and bind looks up the three views by id, then
 * stores them with the root in a holder of final fields. ViewBindings.findChildViewById searches
 * each child's subtree, so these views may sit at any depth below the root, though the root itself
 * is never matched.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentCurrentNextEpgBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView currentNextChannelView;

  @NonNull
  public final RecyclerView currentNextEpgView;

  @NonNull
  public final HorizontalScrollView currentNextScrollView;

  public FragmentCurrentNextEpgBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView currentNextChannelView, @NonNull RecyclerView currentNextEpgView,
      @NonNull HorizontalScrollView currentNextScrollView) {
    this.rootView = rootView;
    this.currentNextChannelView = currentNextChannelView;
    this.currentNextEpgView = currentNextEpgView;
    this.currentNextScrollView = currentNextScrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCurrentNextEpgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCurrentNextEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return this layout's root; parent, when
    // given, only shapes the layout params until addView runs.
    View root = inflater.inflate(R.layout.fragment_current_next_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCurrentNextEpgBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // The channel view is checked first, so when several of these ids are absent,
      // current_next_channel_view is the one reported.
      id = R.id.current_next_channel_view;
      RecyclerView currentNextChannelView = ViewBindings.findChildViewById(rootView, id);
      if (currentNextChannelView == null) {
        break missingId;
      }

      id = R.id.current_next_epg_view;
      RecyclerView currentNextEpgView = ViewBindings.findChildViewById(rootView, id);
      if (currentNextEpgView == null) {
        break missingId;
      }

      id = R.id.current_next_scroll_view;
      // The variable is a HorizontalScrollView, so a view of another class under this id throws
      // ClassCastException rather than breaking to the missing-id path.
      HorizontalScrollView currentNextScrollView = ViewBindings.findChildViewById(rootView, id);
      if (currentNextScrollView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentCurrentNextEpgBinding((LinearLayout) rootView, currentNextChannelView,
          currentNextEpgView, currentNextScrollView);
    }
    // getResourceName turns the integer id into its package:type/name form. A missing
    // current_next_epg_view yields a message ending in id/current_next_epg_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
