/*
 * Binds the movie grid layout, whose ConstraintLayout root holds a Flow helper and three
 * RecyclerViews. Lookups run in a fixed order, and the first absent view stops binding with an
 * exception naming its id. The root is stored in two fields, rootView and fragmentMovieGrid, which
 * point to the same view.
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

public final class FragmentMovieGridBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Flow filterFlow;

  @NonNull
  public final ConstraintLayout fragmentMovieGrid;

  @NonNull
  public final RecyclerView gridView;

  @NonNull
  public final RecyclerView hlvMediaProviders;

  @NonNull
  public final RecyclerView mssFilterCategories;

  public FragmentMovieGridBinding(@NonNull ConstraintLayout rootView, @NonNull Flow filterFlow,
      @NonNull ConstraintLayout fragmentMovieGrid, @NonNull RecyclerView gridView,
      @NonNull RecyclerView hlvMediaProviders, @NonNull RecyclerView mssFilterCategories) {
    this.rootView = rootView;
    this.filterFlow = filterFlow;
    this.fragmentMovieGrid = fragmentMovieGrid;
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
  public static FragmentMovieGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMovieGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching is done separately below, and
    // a null parent with attachToParent true throws from addView.
    View root = inflater.inflate(R.layout.fragment_movie_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMovieGridBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block avoids nested ifs: any failed lookup breaks out to the shared error path
    // below and skips the constructor.
    missingId: {
      id = R.id.filter_flow;
      Flow filterFlow = ViewBindings.findChildViewById(rootView, id);
      if (filterFlow == null) {
        break missingId;
      }

      // The cast comes after the Flow lookup succeeds; if the root is not a ConstraintLayout, this
      // throws ClassCastException rather than the missing-view error.
      ConstraintLayout fragmentMovieGrid = (ConstraintLayout) rootView;

      id = R.id.gridView;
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
      // Checked last, so this view is reported missing only when the three earlier lookups all
      // succeeded.
      RecyclerView mssFilterCategories = ViewBindings.findChildViewById(rootView, id);
      if (mssFilterCategories == null) {
        break missingId;
      }

      return new FragmentMovieGridBinding(fragmentMovieGrid, filterFlow,
          fragmentMovieGrid, gridView, hlvMediaProviders, mssFilterCategories);
    }
    // getResourceName gives the package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
