/*
 * Collects the ten views of the tabloid on-now layout into final fields: the pager, its
 * ChannelSlidingTabLayout tabs, the video view and the surrounding containers. Both inflate
 * overloads inflate the layout and finish in bind, and bind can also be given a root inflated
 * elsewhere. bind looks up eight children by id in field order and throws a NullPointerException
 * naming the first one that is missing. It reuses the root ConstraintLayout for both root and
 * relativeLayout5.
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

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ChannelSlidingTabLayout;

/**
 * A view binding implementation for {@code layout/activity_tabloid_epg_on_now.xml} layout file.
 */
@SuppressWarnings("unused")
public final class ActivityTabloidEpgOnNowBinding implements ViewBinding {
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

  @NonNull
  public final ViewPager2 pager;

  /**
   * The lookup in bind is generic, so a view of another type under pager_sliding_tabs causes a
   * ClassCastException at the assignment, not a null result.
   */
  @NonNull
  public final ChannelSlidingTabLayout pagerSlidingTabs;

  /**
   * Same object as root, filled by casting the root view in bind.
   */
  @NonNull
  public final ConstraintLayout relativeLayout5;

  @NonNull
  public final VideoView videoView;

  public ActivityTabloidEpgOnNowBinding(@NonNull ConstraintLayout root,
      @NonNull FrameLayout channelCategoriesContainer, @NonNull RelativeLayout container,
      @NonNull FrameLayout fragmentDropTargets, @NonNull ImageView imageView,
      @NonNull LinearLayout llCurrentProgram, @NonNull ViewPager2 pager,
      @NonNull ChannelSlidingTabLayout pagerSlidingTabs, @NonNull ConstraintLayout relativeLayout5,
      @NonNull VideoView videoView) {
    this.root = root;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.container = container;
    this.fragmentDropTargets = fragmentDropTargets;
    this.imageView = imageView;
    this.llCurrentProgram = llCurrentProgram;
    this.pager = pager;
    this.pagerSlidingTabs = pagerSlidingTabs;
    this.relativeLayout5 = relativeLayout5;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityTabloidEpgOnNowBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither attaches the root nor gives it parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabloidEpgOnNowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the optional parent still shapes the layout params.
    // attachToParent true requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_tabloid_epg_on_now, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTabloidEpgOnNowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, so breaking out leaves id naming the view that was not
    // found, and the later lookups are skipped.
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

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pager_sliding_tabs;
      ChannelSlidingTabLayout pagerSlidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (pagerSlidingTabs == null) {
        break missingId;
      }

      // Found by cast rather than lookup, because the child search does not match rootView itself.
      // It throws ClassCastException if the root is not a ConstraintLayout, and id is left
      // unchanged.
      ConstraintLayout relativeLayout5 = (ConstraintLayout) rootView;

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new ActivityTabloidEpgOnNowBinding((ConstraintLayout) rootView,
          channelCategoriesContainer, container, fragmentDropTargets, imageView, llCurrentProgram,
          pager, pagerSlidingTabs, relativeLayout5, videoView);
    }
    // getResourceName gives a package:id/entry name for the id kept from the failed step, so the
    // exception text says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
