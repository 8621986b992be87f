/*
 * Binds the activity_live_tv_list layout: a ConstraintLayout root with a background image and
 * three frames, for channel categories, a fragment and drop targets. bind searches for each child
 * in turn and throws a NullPointerException naming the resource of the first one missing. Only
 * when all four are found does it build the binding. The root appears twice, as rootView and
 * container, because bind assigns the same cast object to both.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityLiveTvListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView activityBackground;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout fragmentDropTargets;

  public ActivityLiveTvListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView activityBackground,
      @NonNull FrameLayout channelCategoriesContainer, @NonNull ConstraintLayout container,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout fragmentDropTargets) {
    this.rootView = rootView;
    this.activityBackground = activityBackground;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.container = container;
    this.fragmentContainer = fragmentContainer;
    this.fragmentDropTargets = fragmentDropTargets;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveTvListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveTvListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it shape the root's layout parameters while
    // attaching stays under the flag below; a true flag with a null parent throws in addView.
    View root = inflater.inflate(R.layout.activity_live_tv_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveTvListBinding bind(@NonNull View rootView) {
    // Children are looked up one by one; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.activity_background;
      // If the root is not a ViewGroup, this lookup finds nothing and activity_background is
      // reported as missing.
      ImageView activityBackground = ViewBindings.findChildViewById(rootView, id);
      if (activityBackground == null) {
        break missingId;
      }

      id = R.id.channel_categories_container;
      FrameLayout channelCategoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelCategoriesContainer == null) {
        break missingId;
      }

      // The cast comes after two successful lookups, so a root that is not a ConstraintLayout
      // fails with ClassCastException rather than the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragmentDropTargets;
      FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDropTargets == null) {
        break missingId;
      }

      return new ActivityLiveTvListBinding((ConstraintLayout) rootView, activityBackground,
          channelCategoriesContainer, container, fragmentContainer, fragmentDropTargets);
    }
    // id holds the value set just before the failed lookup; for example, if only
    // fragment_container is absent, the message ends in its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
