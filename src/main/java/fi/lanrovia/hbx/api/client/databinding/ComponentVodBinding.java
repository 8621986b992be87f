/*
 * Binds the component_vod layout: a LinearLayout root with one RecyclerView under hlist_vod.
 * inflate builds the tree and calls bind. bind casts the root, finds the list, and throws a
 * NullPointerException naming hlist_vod when it is missing. componentVod and rootView are the same
 * object.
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

public final class ComponentVodBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView, assigned from the cast root rather than looked up.
   */
  @NonNull
  public final LinearLayout componentVod;

  @NonNull
  public final RecyclerView hlistVod;

  public ComponentVodBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout componentVod,
      @NonNull RecyclerView hlistVod) {
    this.rootView = rootView;
    this.componentVod = componentVod;
    this.hlistVod = hlistVod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. Attaching is done below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.component_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentVodBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    LinearLayout componentVod = (LinearLayout) rootView;

    int id;
    // With a single lookup, the message always names hlist_vod. The cast above runs first, so a
    // root of the wrong type throws ClassCastException before this.
    missingId: {
      id = R.id.hlist_vod;
      RecyclerView hlistVod = ViewBindings.findChildViewById(rootView, id);
      if (hlistVod == null) {
        break missingId;
      }

      return new ComponentVodBinding((LinearLayout) rootView, componentVod, hlistVod);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
