/*
 * Binds the component_recordings layout: a LinearLayout root with one RecyclerView under
 * hlist_archive. inflate builds the tree and calls bind. bind casts the root, looks up the list,
 * and throws a NullPointerException naming hlist_archive if it is absent. componentRecordings and
 * rootView are one object.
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

public final class ComponentRecordingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView, taken from the cast root.
   */
  @NonNull
  public final LinearLayout componentRecordings;

  @NonNull
  public final RecyclerView hlistArchive;

  public ComponentRecordingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout componentRecordings, @NonNull RecyclerView hlistArchive) {
    this.rootView = rootView;
    this.componentRecordings = componentRecordings;
    this.hlistArchive = hlistArchive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentRecordingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no LayoutParams from its layout_
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentRecordingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets up the root's layout params. A true attachToParent needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.component_recordings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentRecordingsBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    LinearLayout componentRecordings = (LinearLayout) rootView;

    int id;
    // Only one lookup, so a break here always leaves id at R.id.hlist_archive. A wrong root type
    // has already thrown ClassCastException in the cast above.
    missingId: {
      id = R.id.hlist_archive;
      RecyclerView hlistArchive = ViewBindings.findChildViewById(rootView, id);
      if (hlistArchive == null) {
        break missingId;
      }

      return new ComponentRecordingsBinding((LinearLayout) rootView, componentRecordings,
          hlistArchive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
