/*
 * Gives typed access to the views of the fragment_retv_channel_date layout. Both inflate overloads
 * inflate the layout and hand the root to bind, which looks up the required RecyclerView and
 * builds the instance; bind can also wrap a view inflated elsewhere. rootView and
 * fragmentCatchupChannelDate refer to the same root ConstraintLayout.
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

public final class FragmentRetvChannelDateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentCatchupChannelDate;

  @NonNull
  public final RecyclerView itemListContainer;

  public FragmentRetvChannelDateBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentRetvChannelDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRetvChannelDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout parameters apply, while false leaves attaching to the step
    // below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_retv_channel_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRetvChannelDateBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup means a break leaves id holding the view that was not found.
    missingId: {
      ConstraintLayout fragmentCatchupChannelDate = (ConstraintLayout) rootView;

      id = R.id.item_list_container;
      RecyclerView itemListContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemListContainer == null) {
        break missingId;
      }

      return new FragmentRetvChannelDateBinding((ConstraintLayout) rootView,
          fragmentCatchupChannelDate, itemListContainer);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
