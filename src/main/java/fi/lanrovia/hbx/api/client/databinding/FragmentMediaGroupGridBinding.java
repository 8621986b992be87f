/*
 * Binds the media group grid layout, a ConstraintLayout root holding a Flow helper and three
 * RecyclerViews. bind looks up each required child in a fixed order and builds the binding only
 * when all are present; otherwise it throws with the name of the first missing id. The root is
 * exposed twice, as rootView and as fragmentMediaGroupGrid, and both refer to the same object.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentMediaGroupGridBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Flow filterFlow;

  @NonNull
  public final ConstraintLayout fragmentMediaGroupGrid;

  @NonNull
  public final RecyclerView gridView;

  @NonNull
  public final RecyclerView hlvMediaProviders;

  @NonNull
  public final RecyclerView mssFilterCategories;

  public FragmentMediaGroupGridBinding(@NonNull ConstraintLayout rootView,
      @NonNull Flow filterFlow, @NonNull ConstraintLayout fragmentMediaGroupGrid,
      @NonNull RecyclerView gridView, @NonNull RecyclerView hlvMediaProviders,
      @NonNull RecyclerView mssFilterCategories) {
    this.rootView = rootView;
    this.filterFlow = filterFlow;
    this.fragmentMediaGroupGrid = fragmentMediaGroupGrid;
    this.gridView = gridView;
    this.hlvMediaProviders = hlvMediaProviders;
    this.mssFilterCategories = mssFilterCategories;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaGroupGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaGroupGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media_group_grid, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaGroupGridBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so the error after a break names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.filter_flow;
      Flow filterFlow = ViewBindings.findChildViewById(rootView, id);
      if (filterFlow == null) {
        break missingId;
      }

      // The cast runs only after filter_flow was found, so a missing Flow is reported as a missing
      // id before a wrong root type could cause a ClassCastException.
      ConstraintLayout fragmentMediaGroupGrid = (ConstraintLayout) rootView;

      id = R.id.gridView;
      // Example: if this RecyclerView is absent, id is R.id.gridView at the break, and the message
      // ends with that resource name.
      RecyclerView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.hlv_media_providers;
      RecyclerView hlvMediaProviders = ViewBindings.findChildViewById(rootView, id);
      if (hlvMediaProviders == null) {
        break missingId;
      }

      id = R.id.mss_filter_categories;
      RecyclerView mssFilterCategories = ViewBindings.findChildViewById(rootView, id);
      if (mssFilterCategories == null) {
        break missingId;
      }

      // The same ConstraintLayout fills both the root parameter and the fragmentMediaGroupGrid
      // parameter.
      return new FragmentMediaGroupGridBinding(fragmentMediaGroupGrid, filterFlow,
          fragmentMediaGroupGrid, gridView, hlvMediaProviders, mssFilterCategories);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
