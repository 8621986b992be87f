/*
 * Binds the component_programs layout: a LinearLayout root with one required RecyclerView under
 * hlist_popular_most_recorded. inflate builds the tree and passes its root to bind. bind casts the
 * root, looks up the list, and fails with a NullPointerException naming the id when the list is
 * missing. componentPrograms and rootView are the same object.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ComponentProgramsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView, taken from the cast root rather than from an id lookup.
   */
  @NonNull
  public final LinearLayout componentPrograms;

  @NonNull
  public final RecyclerView hlistPopularMostRecorded;

  public ComponentProgramsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout componentPrograms, @NonNull RecyclerView hlistPopularMostRecorded) {
    this.rootView = rootView;
    this.componentPrograms = componentPrograms;
    this.hlistPopularMostRecorded = hlistPopularMostRecorded;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentProgramsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached and gets no LayoutParams from its layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentProgramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. Asking to attach with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.component_programs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentProgramsBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    LinearLayout componentPrograms = (LinearLayout) rootView;

    int id;
    // The cast before this block runs first, so a root of the wrong type throws ClassCastException
    // before the list is looked up.
    missingId: {
      id = R.id.hlist_popular_most_recorded;
      RecyclerView hlistPopularMostRecorded = ViewBindings.findChildViewById(rootView, id);
      if (hlistPopularMostRecorded == null) {
        break missingId;
      }

      return new ComponentProgramsBinding((LinearLayout) rootView, componentPrograms,
          hlistPopularMostRecorded);
    }
    // With a single lookup, a break here always leaves id at R.id.hlist_popular_most_recorded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
