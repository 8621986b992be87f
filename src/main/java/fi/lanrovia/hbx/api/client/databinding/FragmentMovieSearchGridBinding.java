/*
 * Binds the movie search grid layout, a LinearLayout root holding a ServerTextView under the
 * platform empty id and three RecyclerViews. bind requires all four children, resolves them in
 * order, and throws with the name of the first missing id. Only after all four are found is the
 * root cast and the binding built.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class FragmentMovieSearchGridBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Looked up by the platform id android.R.id.empty, not an app id, so the layout must give this
   * view that id.
   */
  @NonNull
  public final ServerTextView empty;

  @NonNull
  public final RecyclerView gridView;

  @NonNull
  public final RecyclerView hlvMediaProviders;

  @NonNull
  public final RecyclerView mssFilterCategories;

  public FragmentMovieSearchGridBinding(@NonNull LinearLayout rootView,
      @NonNull ServerTextView empty, @NonNull RecyclerView gridView,
      @NonNull RecyclerView hlvMediaProviders, @NonNull RecyclerView mssFilterCategories) {
    this.rootView = rootView;
    this.empty = empty;
    this.gridView = gridView;
    this.hlvMediaProviders = hlvMediaProviders;
    this.mssFilterCategories = mssFilterCategories;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMovieSearchGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMovieSearchGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView means parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_movie_search_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMovieSearchGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Because this id belongs to the android package, a failure here produces a message with the
      // android package prefix rather than the app's.
      id = android.R.id.empty;
      ServerTextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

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
      RecyclerView mssFilterCategories = ViewBindings.findChildViewById(rootView, id);
      if (mssFilterCategories == null) {
        break missingId;
      }

      // The LinearLayout cast is the last step, so a wrong root type shows up only after every
      // child was found.
      return new FragmentMovieSearchGridBinding((LinearLayout) rootView, empty, gridView,
          hlvMediaProviders, mssFilterCategories);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
