/*
 * Gathers the views of the tabloid channel-date layout into final fields, so screen code can reach
 * the pager, its tabs, the video view and the containers around them without repeated lookups.
 * Both inflate overloads build the view tree and end in bind, and bind also accepts a root
 * inflated elsewhere. bind resolves eight children by id in field order. If any of them is absent,
 * it throws with the resource name of the first one missing. Otherwise it passes every view to the
 * constructor, and the fields then stay fixed for the life of the binding.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import fi.lanrovia.hbx.api.client.R;

/**
 * A view binding implementation for {@code layout/activity_tabloid_channel_date.xml} layout file.
 */
@SuppressWarnings("unused")
public final class ActivityTabloidChannelDateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final FrameLayout fragmentDropTargets;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout llCurrentProgram;

  /**
   * bind does not look this up by id. It fills it with the root view itself, so it is the same
   * object as root.
   */
  @NonNull
  public final ConstraintLayout llPagerContainer;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout pagerSlidingTabs;

  @NonNull
  public final VideoView videoView;

  public ActivityTabloidChannelDateBinding(@NonNull ConstraintLayout root,
      @NonNull FrameLayout channelCategoriesContainer, @NonNull RelativeLayout container,
      @NonNull FrameLayout fragmentDropTargets, @NonNull ImageView imageView,
      @NonNull LinearLayout llCurrentProgram, @NonNull ConstraintLayout llPagerContainer,
      @NonNull ViewPager2 pager, @NonNull TabLayout pagerSlidingTabs,
      @NonNull VideoView videoView) {
    this.root = root;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.container = container;
    this.fragmentDropTargets = fragmentDropTargets;
    this.imageView = imageView;
    this.llCurrentProgram = llCurrentProgram;
    this.llPagerContainer = llPagerContainer;
    this.pager = pager;
    this.pagerSlidingTabs = pagerSlidingTabs;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityTabloidChannelDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabloidChannelDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so it can supply layout params, and attaching is done
    // by hand below. Passing attachToParent true with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.activity_tabloid_channel_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTabloidChannelDateBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break out of this block leaves id holding the view
    // that was not found. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.channel_categories_container;
      FrameLayout channelCategoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelCategoriesContainer == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fragmentDropTargets;
      FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDropTargets == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.llCurrentProgram;
      LinearLayout llCurrentProgram = ViewBindings.findChildViewById(rootView, id);
      if (llCurrentProgram == null) {
        break missingId;
      }

      // Taken by cast because findChildViewById searches below rootView, not rootView itself. A
      // root of another type throws ClassCastException here, with id still holding the previous
      // lookup's value.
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

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new ActivityTabloidChannelDateBinding((ConstraintLayout) rootView,
          channelCategoriesContainer, container, fragmentDropTargets, imageView, llCurrentProgram,
          llPagerContainer, pager, pagerSlidingTabs, videoView);
    }
    // Turns the numeric id into a name of the form package:id/entry, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
