/*
 * Binds the search layout, whose root FrameLayout is also the search fragment container. bind
 * looks up each of the three optional children by id and stores whatever it finds, null included,
 * so it never throws for a missing child. Callers must null-check fragmentDropTargets, pager and
 * pagerSlidingTabs before using them. The two root fields refer to the same view.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fi.lanrovia.hbx.api.client.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootFrameLayout;

  /**
   * Nullable because bind keeps a failed lookup as null instead of throwing.
   */
  @Nullable
  public final FrameLayout fragmentDropTargets;

  @Nullable
  public final ViewPager pager;

  @Nullable
  public final TabLayout pagerSlidingTabs;

  @NonNull
  public final FrameLayout searchFragmentContainer;

  public ActivitySearchBinding(@NonNull FrameLayout rootView,
      @Nullable FrameLayout fragmentDropTargets, @Nullable ViewPager pager,
      @Nullable TabLayout pagerSlidingTabs, @NonNull FrameLayout searchFragmentContainer) {
    this.rootFrameLayout = rootView;
    this.fragmentDropTargets = fragmentDropTargets;
    this.pager = pager;
    this.pagerSlidingTabs = pagerSlidingTabs;
    this.searchFragmentContainer = searchFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrameLayout;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching is explicit and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // These views exist only in some layout variants, so they may be null.
    FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, R.id.fragmentDropTargets);

    ViewPager pager = ViewBindings.findChildViewById(rootView, R.id.pager);

    TabLayout pagerSlidingTabs = ViewBindings.findChildViewById(rootView, R.id.pager_sliding_tabs);

    // There is no lookup here: the root is the container, so this field and rootFrameLayout are
    // one object. A root that is not a FrameLayout throws ClassCastException.
    FrameLayout searchFragmentContainer = (FrameLayout) rootView;

    // Always returns a holder for a FrameLayout root, whatever mix of the optional views this
    // variant of the layout contains.
    return new ActivitySearchBinding((FrameLayout) rootView, fragmentDropTargets, pager,
        pagerSlidingTabs, searchFragmentContainer);
  }
}
