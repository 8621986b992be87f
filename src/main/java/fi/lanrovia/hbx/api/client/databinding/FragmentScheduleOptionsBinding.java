/*
 * Gives typed access to the fragment_schedule_options layout: three ServerTextView views, two
 * TextViews and a RecyclerView under a root LinearLayout. The inflate overloads and direct callers
 * all go through bind, which looks up six children in a fixed order and fails on the first one
 * missing. rootView and llOptionsContainer are the same LinearLayout.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class FragmentScheduleOptionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ServerTextView btCancel;

  @NonNull
  public final ServerTextView btSave;

  @NonNull
  public final LinearLayout llOptionsContainer;

  @NonNull
  public final RecyclerView lvOptions;

  @NonNull
  public final TextView mediaDescription;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final ServerTextView scheduleToTarget;

  /**
   * Stores the references as given without checks; bind is what guarantees that the non-null
   * annotations hold for the instances it returns.
   */
  public FragmentScheduleOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull ServerTextView btCancel, @NonNull ServerTextView btSave,
      @NonNull LinearLayout llOptionsContainer, @NonNull RecyclerView lvOptions,
      @NonNull TextView mediaDescription, @NonNull TextView mediaTitle,
      @NonNull ServerTextView scheduleToTarget) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btSave = btSave;
    this.llOptionsContainer = llOptionsContainer;
    this.lvOptions = lvOptions;
    this.mediaDescription = mediaDescription;
    this.mediaTitle = mediaTitle;
    this.scheduleToTarget = scheduleToTarget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_schedule_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order cancel, save, options, description, title, target. If several views
    // are missing, only the first in that order is reported, because id is overwritten just before
    // each search.
    missingId: {
      id = R.id.bt_cancel;
      ServerTextView btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.bt_save;
      ServerTextView btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      // This is not a lookup: the root itself is the options container, so it can never be
      // missing. The cast fails only if the root is not a LinearLayout.
      LinearLayout llOptionsContainer = (LinearLayout) rootView;

      id = R.id.lv_options;
      RecyclerView lvOptions = ViewBindings.findChildViewById(rootView, id);
      if (lvOptions == null) {
        break missingId;
      }

      id = R.id.media_description;
      TextView mediaDescription = ViewBindings.findChildViewById(rootView, id);
      if (mediaDescription == null) {
        break missingId;
      }

      id = R.id.media_title;
      TextView mediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.schedule_to_target;
      ServerTextView scheduleToTarget = ViewBindings.findChildViewById(rootView, id);
      if (scheduleToTarget == null) {
        break missingId;
      }

      return new FragmentScheduleOptionsBinding((LinearLayout) rootView, btCancel, btSave,
          llOptionsContainer, lvOptions, mediaDescription, mediaTitle, scheduleToTarget);
    }
    // For example, if media_title is absent while the four views before it exist, id still holds
    // R.id.media_title here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
