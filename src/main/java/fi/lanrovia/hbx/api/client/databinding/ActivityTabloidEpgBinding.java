/*
 * Gives typed access to the views of the tabloid EPG layout: a fragment drop-target frame, a
 * ViewPager from the older androidx.viewpager library, and the root ConstraintLayout, which is
 * stored twice, as root and relativeLayout4. inflate builds the view tree and delegates to bind,
 * which throws a NullPointerException naming the first missing id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import fi.lanrovia.hbx.api.client.R;

/**
 * A view binding implementation for {@code layout/activity_tabloid_epg.xml} layout file.
 */
@SuppressWarnings("unused")
public final class ActivityTabloidEpgBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout fragmentDropTargets;

  @NonNull
  public final ViewPager pager;

  /**
   * Same object as root. bind takes it from the root view by cast, not by id lookup.
   */
  @NonNull
  public final ConstraintLayout relativeLayout4;

  public ActivityTabloidEpgBinding(@NonNull ConstraintLayout root,
      @NonNull FrameLayout fragmentDropTargets, @NonNull ViewPager pager,
      @NonNull ConstraintLayout relativeLayout4) {
    this.root = root;
    this.fragmentDropTargets = fragmentDropTargets;
    this.pager = pager;
    this.relativeLayout4 = relativeLayout4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityTabloidEpgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabloidEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand rather than through the inflater. Passing true with a null parent makes
    // parent.addView throw.
    View root = inflater.inflate(R.layout.activity_tabloid_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTabloidEpgBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it holding the missing view's id.
    // fragmentDropTargets is checked first, then pager.
    missingId: {
      id = R.id.fragmentDropTargets;
      FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDropTargets == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Not checked against any id, so a wrong root type ends in ClassCastException rather than
      // the missing-view message.
      ConstraintLayout relativeLayout4 = (ConstraintLayout) rootView;

      return new ActivityTabloidEpgBinding((ConstraintLayout) rootView, fragmentDropTargets, pager,
          relativeLayout4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
