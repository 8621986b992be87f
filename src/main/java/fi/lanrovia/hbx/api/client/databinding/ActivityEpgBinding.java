/*
 * Binds the activity_epg layout: a RelativeLayout root holding a background image, a container
 * frame, a ServerTextView title and a logo image. bind finds the four children in that order and
 * stops at the first absent one with a NullPointerException that names its resource. The root is
 * exposed twice, as rootView and epgRoot. inflate only creates the tree and hands it to bind.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class ActivityEpgBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView epgBackground;

  @NonNull
  public final FrameLayout epgContainer;

  @NonNull
  public final RelativeLayout epgRoot;

  @NonNull
  public final ServerTextView epgTitle;

  @NonNull
  public final ImageView logoDummy;

  public ActivityEpgBinding(@NonNull RelativeLayout rootView, @NonNull ImageView epgBackground,
      @NonNull FrameLayout epgContainer, @NonNull RelativeLayout epgRoot,
      @NonNull ServerTextView epgTitle, @NonNull ImageView logoDummy) {
    this.rootView = rootView;
    this.epgBackground = epgBackground;
    this.epgContainer = epgContainer;
    this.epgRoot = epgRoot;
    this.epgTitle = epgTitle;
    this.logoDummy = logoDummy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEpgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add the root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached even when attachToParent is true, so it passes through bind
    // the same way in both cases; parent must be non-null for attaching.
    View root = inflater.inflate(R.layout.activity_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEpgBinding bind(@NonNull View rootView) {
    // Children are looked up one by one; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.epg_background;
      ImageView epgBackground = ViewBindings.findChildViewById(rootView, id);
      if (epgBackground == null) {
        break missingId;
      }

      id = R.id.epg_container;
      FrameLayout epgContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgContainer == null) {
        break missingId;
      }

      // epgRoot is the root cast to RelativeLayout, not a searched child; a root of another type
      // fails here with ClassCastException after the first two lookups succeeded.
      RelativeLayout epgRoot = (RelativeLayout) rootView;

      id = R.id.epg_title;
      // The generic lookup takes its return type from this assignment, so a view with this id of
      // another class fails with ClassCastException here rather than yielding null.
      ServerTextView epgTitle = ViewBindings.findChildViewById(rootView, id);
      if (epgTitle == null) {
        break missingId;
      }

      id = R.id.logo_dummy;
      ImageView logoDummy = ViewBindings.findChildViewById(rootView, id);
      if (logoDummy == null) {
        break missingId;
      }

      return new ActivityEpgBinding((RelativeLayout) rootView, epgBackground, epgContainer, epgRoot,
          epgTitle, logoDummy);
    }
    // Only a break reaches here, so id names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
