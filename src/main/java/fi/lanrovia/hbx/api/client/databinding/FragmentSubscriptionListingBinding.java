/*
 * Gives typed access to the fragment_subscription_listing layout, a root ConstraintLayout with one
 * RecyclerView, subscriptionList. Both inflate overloads pass the inflated root to bind, which
 * throws if the list is absent and otherwise wraps the two views.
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

public final class FragmentSubscriptionListingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView subscriptionList;

  public FragmentSubscriptionListingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView subscriptionList) {
    this.rootView = rootView;
    this.subscriptionList = subscriptionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionListingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; it is added below only when requested, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_subscription_listing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionListingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.subscription_list;
      RecyclerView subscriptionList = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionList == null) {
        break missingId;
      }

      // The root is cast only here, after the lookup, so a root that is not a ConstraintLayout
      // fails with ClassCastException, not the missing-view error.
      return new FragmentSubscriptionListingBinding((ConstraintLayout) rootView, subscriptionList);
    }
    // With a single lookup, the message can only name subscription_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
