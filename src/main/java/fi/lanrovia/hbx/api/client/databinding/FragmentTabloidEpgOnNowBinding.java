/*
 * Binds the on-now variant of the tabloid EPG layout, a LinearLayout root plus four child views
 * found by id and exposed as final fields. Inflation and binding take the same route as
 * FragmentTabloidEpgBinding: bind checks every view before the object is built.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentTabloidEpgOnNowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout buttonWatch;

  @NonNull
  public final RecyclerView epgTabloidContainer;

  @NonNull
  public final LinearLayout llTabloidEpgStickyPrograms;

  @NonNull
  public final LinearLayout tabloidEpgProgramRowBackground;

  public FragmentTabloidEpgOnNowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout buttonWatch, @NonNull RecyclerView epgTabloidContainer,
      @NonNull LinearLayout llTabloidEpgStickyPrograms,
      @NonNull LinearLayout tabloidEpgProgramRowBackground) {
    this.rootView = rootView;
    this.buttonWatch = buttonWatch;
    this.epgTabloidContainer = epgTabloidContainer;
    this.llTabloidEpgStickyPrograms = llTabloidEpgStickyPrograms;
    this.tabloidEpgProgramRowBackground = tabloidEpgProgramRowBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabloidEpgOnNowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent leaves the root detached and without layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabloidEpgOnNowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation. A true attachToParent with a null parent fails
    // with NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_tabloid_epg_on_now, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabloidEpgOnNowBinding bind(@NonNull View rootView) {
    // Lookups stop at the first null, with id still set to that view's id for the error message.
    // button_watch is checked first, so if it is missing, nothing after it is looked up.
    int id;
    missingId: {
      id = R.id.button_watch;
      // The cast throws ClassCastException if that id belongs to a view of another class.
      FrameLayout buttonWatch = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonWatch == null) {
        break missingId;
      }

      id = R.id.epgTabloidContainer;
      RecyclerView epgTabloidContainer = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (epgTabloidContainer == null) {
        break missingId;
      }

      id = R.id.llTabloidEpgStickyPrograms;
      LinearLayout llTabloidEpgStickyPrograms = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTabloidEpgStickyPrograms == null) {
        break missingId;
      }

      id = R.id.tabloidEpgProgramRowBackground;
      LinearLayout tabloidEpgProgramRowBackground = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabloidEpgProgramRowBackground == null) {
        break missingId;
      }

      // The root cast happens only here, once all four children were found. A root of another
      // class throws ClassCastException rather than the missing-view error.
      return new FragmentTabloidEpgOnNowBinding((LinearLayout) rootView, buttonWatch,
          epgTabloidContainer, llTabloidEpgStickyPrograms, tabloidEpgProgramRowBackground);
    }
    // Reached only through break missingId, and names the resource of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
