/*
 * Wraps the activity_catchup layout, exposing its ConstraintLayout root and four views beneath it
 * as final fields that the constructor sets once. Both inflate overloads build the view tree and
 * pass it to bind. bind looks up the categories frame, the drop target frame, the pager and the
 * tab strip in that order, and throws a NullPointerException naming the first one that is absent.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityCatchupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  @NonNull
  public final FrameLayout fragmentDropTargets;

  /**
   * Holds the same object as rootView, because bind fills it by casting the root instead of
   * searching for a child.
   */
  @NonNull
  public final ConstraintLayout llPagerContainer;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout pagerSlidingTabs;

  public ActivityCatchupBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout channelCategoriesContainer, @NonNull FrameLayout fragmentDropTargets,
      @NonNull ConstraintLayout llPagerContainer, @NonNull ViewPager2 pager,
      @NonNull TabLayout pagerSlidingTabs) {
    this.rootView = rootView;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.fragmentDropTargets = fragmentDropTargets;
    this.llPagerContainer = llPagerContainer;
    this.pager = pager;
    this.pagerSlidingTabs = pagerSlidingTabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCatchupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCatchupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is present, the inflater uses it to build layout parameters of the right type
    // while attaching waits for the flag below; attachToParent true with a null parent throws in
    // addView.
    View root = inflater.inflate(R.layout.activity_catchup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCatchupBinding bind(@NonNull View rootView) {
    // Children are looked up one by one; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.channel_categories_container;
      FrameLayout channelCategoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelCategoriesContainer == null) {
        break missingId;
      }

      id = R.id.fragmentDropTargets;
      FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDropTargets == null) {
        break missingId;
      }

      // The root is cast only after both frames were found, so a root that is not a
      // ConstraintLayout fails with ClassCastException instead of the missing-view message.
      ConstraintLayout llPagerContainer = (ConstraintLayout) rootView;

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pager_sliding_tabs;
      TabLayout pagerSlidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (pagerSlidingTabs == null) {
        break missingId;
      }

      return new ActivityCatchupBinding((ConstraintLayout) rootView, channelCategoriesContainer,
          fragmentDropTargets, llPagerContainer, pager, pagerSlidingTabs);
    }
    // Only a break reaches here, so id holds the last value assigned, which is the id of the
    // absent view; getResourceName expands it to a full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
