/*
 * Binds the four children of the programs layout, namely three FrameLayout containers and a
 * ProgressBar, beneath a LinearLayout root. inflate inflates R.layout.fragment_programs and hands
 * the root to bind. bind looks up each child by id in order and throws, naming the first absent
 * id, before any binding is built.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentProgramsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout programsChannelContainer;

  @NonNull
  public final FrameLayout programsDateContainer;

  @NonNull
  public final FrameLayout programsGridContainer;

  @NonNull
  public final ProgressBar programsProgressBar;

  /**
   * Stores the views as given without checking them; bind is the path that guarantees they are
   * non-null.
   */
  public FragmentProgramsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout programsChannelContainer,
      @NonNull FrameLayout programsDateContainer, @NonNull FrameLayout programsGridContainer,
      @NonNull ProgressBar programsProgressBar) {
    this.rootView = rootView;
    this.programsChannelContainer = programsChannelContainer;
    this.programsDateContainer = programsDateContainer;
    this.programsGridContainer = programsGridContainer;
    this.programsProgressBar = programsProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgramsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment: the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root, not parent. parent
    // only supplies layout params, and it must be non-null when attachToParent is true, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_programs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgramsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that on a break it holds the missing view's id. If the
      // channel container is present but the date and grid containers are absent, the message
      // names programs_date_container, the earlier of the two lookups.
      id = R.id.programs_channel_container;
      FrameLayout programsChannelContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsChannelContainer == null) {
        break missingId;
      }

      id = R.id.programs_date_container;
      FrameLayout programsDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsDateContainer == null) {
        break missingId;
      }

      id = R.id.programs_grid_container;
      FrameLayout programsGridContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsGridContainer == null) {
        break missingId;
      }

      id = R.id.programs_progress_bar;
      ProgressBar programsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (programsProgressBar == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when bind is given a view that is not a
      // LinearLayout, and only after all four lookups have succeeded.
      return new FragmentProgramsBinding((LinearLayout) rootView, programsChannelContainer,
          programsDateContainer, programsGridContainer, programsProgressBar);
    }
    // Converts the stored id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
