/*
 * Binds the subscriptions layout, whose root ConstraintLayout is also exposed as
 * activitySubscriptions, plus one required fragment container found by id. Both inflate methods
 * pass the inflated view to bind. bind casts the root before looking up the container. So a root
 * of the wrong class fails with ClassCastException before any missing-view NullPointerException
 * can be raised.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivitySubscriptionsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootConstraintLayout;

  /**
   * Same object as rootConstraintLayout: bind fills it by casting the root view.
   */
  @NonNull
  public final ConstraintLayout activitySubscriptions;

  @NonNull
  public final FrameLayout subscriptionsFragmentContainer;

  public ActivitySubscriptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activitySubscriptions,
      @NonNull FrameLayout subscriptionsFragmentContainer) {
    this.rootConstraintLayout = rootView;
    this.activitySubscriptions = activitySubscriptions;
    this.subscriptionsFragmentContainer = subscriptionsFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootConstraintLayout;
  }

  @NonNull
  public static ActivitySubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching is done by hand and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before id is assigned. This compiles because no break can happen until the
      // lookup below has set id.
      ConstraintLayout activitySubscriptions = (ConstraintLayout) rootView;

      id = R.id.subscriptions_fragment_container;
      FrameLayout subscriptionsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsFragmentContainer == null) {
        break missingId;
      }

      return new ActivitySubscriptionsBinding((ConstraintLayout) rootView, activitySubscriptions,
          subscriptionsFragmentContainer);
    }
    // Reached only when the container lookup fails. The message then names
    // subscriptions_fragment_container by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
