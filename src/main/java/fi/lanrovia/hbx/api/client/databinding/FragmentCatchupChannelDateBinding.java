/*
 * Binds the fragment_catchup_channel_date layout: a ConstraintLayout root holding a RecyclerView.
 * inflate creates the tree, and bind resolves the RecyclerView by id. The holder records the root
 * twice, once as rootView for getRoot and once as fragmentCatchupChannelDate. The RecyclerView is
 * the only child whose absence makes bind throw.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentCatchupChannelDateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This is the same object as rootView; bind fills it from the root itself, not from a child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout fragmentCatchupChannelDate;

  @NonNull
  public final RecyclerView itemListContainer;

  public FragmentCatchupChannelDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentCatchupChannelDate,
      @NonNull RecyclerView itemListContainer) {
    this.rootView = rootView;
    this.fragmentCatchupChannelDate = fragmentCatchupChannelDate;
    this.itemListContainer = itemListContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatchupChannelDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatchupChannelDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, which bind expects; true
    // would return parent instead.
    View root = inflater.inflate(R.layout.fragment_catchup_channel_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatchupChannelDateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // Taken from the root itself, so it needs no null check. The cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      ConstraintLayout fragmentCatchupChannelDate = (ConstraintLayout) rootView;

      id = R.id.item_list_container;
      // Only item_list_container can send control to the missing-id path, so the message after the
      // block always names that id.
      RecyclerView itemListContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemListContainer == null) {
        break missingId;
      }

      return new FragmentCatchupChannelDateBinding((ConstraintLayout) rootView,
          fragmentCatchupChannelDate, itemListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
