/*
 * Binds the grid row layout, which holds a header text view and a list view under a RelativeLayout
 * root. Both inflate overloads inflate that layout and pass its root to bind. bind looks up each
 * child by ID, stores them with the root in final fields, and fails with the resource name of the
 * first child it cannot find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class LayoutGridRowBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView gridRowHeader;

  @NonNull
  public final RecyclerView gridRowList;

  public LayoutGridRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView gridRowHeader,
      @NonNull RecyclerView gridRowList) {
    this.rootView = rootView;
    this.gridRowHeader = gridRowHeader;
    this.gridRowList = gridRowList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGridRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGridRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build the root's layout params
    // from parent without adding it; adding happens only in the step below.
    View root = inflater.inflate(R.layout.layout_grid_row, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGridRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.grid_row_header;
      TextView gridRowHeader = ViewBindings.findChildViewById(rootView, id);
      if (gridRowHeader == null) {
        break missingId;
      }

      id = R.id.grid_row_list;
      RecyclerView gridRowList = ViewBindings.findChildViewById(rootView, id);
      if (gridRowList == null) {
        break missingId;
      }

      // rootView is cast here, so a root that is not a RelativeLayout ends in ClassCastException.
      return new LayoutGridRowBinding((RelativeLayout) rootView, gridRowHeader, gridRowList);
    }
    // Reached only through a break. For example, if the header is found and the list is not, id
    // still holds R.id.grid_row_list, so that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
