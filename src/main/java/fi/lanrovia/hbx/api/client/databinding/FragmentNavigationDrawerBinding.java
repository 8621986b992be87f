/*
 * Binds the navigation drawer layout, a ConstraintLayout root holding one ListView. The root is
 * cast before any lookup, then the list is found by id, and the binding stores the root under both
 * rootView and fragmentNavigationDrawer.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentNavigationDrawerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentNavigationDrawer;

  @NonNull
  public final ListView navigationDrawerList;

  public FragmentNavigationDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentNavigationDrawer, @NonNull ListView navigationDrawerList) {
    this.rootView = rootView;
    this.fragmentNavigationDrawer = fragmentNavigationDrawer;
    this.navigationDrawerList = navigationDrawerList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding bind(@NonNull View rootView) {
    // Unlike the other bindings, the cast comes first here, so a root of the wrong type throws
    // ClassCastException even when the list is present.
    ConstraintLayout fragmentNavigationDrawer = (ConstraintLayout) rootView;

    // Only one view is checked, so when the block breaks, id is always navigation_drawer_list.
    int id;
    missingId: {
      id = R.id.navigation_drawer_list;
      ListView navigationDrawerList = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawerList == null) {
        break missingId;
      }

      // The cast root is passed twice, filling both the root field and the named layout field.
      return new FragmentNavigationDrawerBinding(fragmentNavigationDrawer,
          fragmentNavigationDrawer, navigationDrawerList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
