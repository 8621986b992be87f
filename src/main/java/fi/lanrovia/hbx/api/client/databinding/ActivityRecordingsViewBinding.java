/*
 * Binds the recordings layout, rooted at a ConstraintLayout that holds a warning text and two
 * frame containers. Both inflate methods end in bind. bind checks the three children by id in a
 * fixed order and then uses the root itself for relativeLayout3. It throws a NullPointerException
 * naming the first id it could not find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityRecordingsViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootConstraintLayout;

  @NonNull
  public final TextView activityWarning;

  @NonNull
  public final FrameLayout fragmentDropTargets;

  @NonNull
  public final FrameLayout itemListContainer;

  /**
   * Same object as rootConstraintLayout, because bind fills it from the root view and not from a
   * child lookup.
   */
  @NonNull
  public final ConstraintLayout relativeLayout3;

  public ActivityRecordingsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView activityWarning, @NonNull FrameLayout fragmentDropTargets,
      @NonNull FrameLayout itemListContainer, @NonNull ConstraintLayout relativeLayout3) {
    this.rootConstraintLayout = rootView;
    this.activityWarning = activityWarning;
    this.fragmentDropTargets = fragmentDropTargets;
    this.itemListContainer = itemListContainer;
    this.relativeLayout3 = relativeLayout3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootConstraintLayout;
  }

  @NonNull
  public static ActivityRecordingsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordingsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, and attaching is done separately, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recordings_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordingsViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup exits this block with id still set to the view being searched. For example,
    // if only item_list_container is absent, id ends as R.id.item_list_container and that name
    // goes into the error.
    missingId: {
      id = R.id.activity_warning;
      TextView activityWarning = ViewBindings.findChildViewById(rootView, id);
      if (activityWarning == null) {
        break missingId;
      }

      id = R.id.fragmentDropTargets;
      FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDropTargets == null) {
        break missingId;
      }

      id = R.id.item_list_container;
      FrameLayout itemListContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemListContainer == null) {
        break missingId;
      }

      // The cast happens only after the three lookups succeed. A root of another class then throws
      // ClassCastException, not the missing-view error.
      ConstraintLayout relativeLayout3 = (ConstraintLayout) rootView;

      return new ActivityRecordingsViewBinding((ConstraintLayout) rootView, activityWarning,
          fragmentDropTargets, itemListContainer, relativeLayout3);
    }
    // Maps the id to its resource name so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
