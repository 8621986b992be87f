/*
 * Binds the fragment_channel_selector_base layout: a ConstraintLayout root with two RecyclerViews
 * and an AppCompat SearchView. inflate produces the tree, and bind resolves the three children by
 * id in a fixed order before building the holder. All three are required. The first one not found
 * aborts binding with a NullPointerException naming its resource.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentChannelSelectorBaseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvMediaChannels;

  /**
   * The field is typed as the androidx.appcompat SearchView, so the layout must use that class. A
   * platform android.widget.SearchView under sv_search throws ClassCastException in bind.
   */
  @NonNull
  public final SearchView svSearch;

  public FragmentChannelSelectorBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvMediaChannels,
      @NonNull SearchView svSearch) {
    this.rootView = rootView;
    this.rvCategories = rvCategories;
    this.rvMediaChannels = rvMediaChannels;
    this.svSearch = svSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelSelectorBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelSelectorBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root for bind. If
    // attachToParent is true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_channel_selector_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelSelectorBaseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // The lookup order decides which id is reported. If both rv_categories and sv_search are
      // missing, only rv_categories is named, because the first break skips the later checks.
      id = R.id.rv_categories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rv_media_channels;
      RecyclerView rvMediaChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvMediaChannels == null) {
        break missingId;
      }

      id = R.id.sv_search;
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even after all
      // three children were found.
      return new FragmentChannelSelectorBaseBinding((ConstraintLayout) rootView, rvCategories,
          rvMediaChannels, svSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
