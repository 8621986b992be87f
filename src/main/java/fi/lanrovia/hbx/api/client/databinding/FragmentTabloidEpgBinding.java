/*
 * Wraps the tabloid EPG layout, freshly inflated or already inflated, in an object whose final
 * fields hold its root ConstraintLayout and seven child views found by resource id. Both inflate
 * overloads end in bind. Bind does every lookup before it constructs the object, so a returned
 * instance never carries a null field. getRoot gives the view that a fragment returns or that a
 * caller attaches elsewhere.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentTabloidEpgBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView epgTabloidContainer;

  /**
   * Same object as rootView, because bind fills both from the one root view, so changes made
   * through either field affect a single view.
   */
  @NonNull
  public final ConstraintLayout fragmentTabloidEpg;

  @NonNull
  public final ImageView ivTabloidLeft;

  @NonNull
  public final ImageView ivTabloidRight;

  @NonNull
  public final LinearLayout llTabloidEpgStickyPrograms;

  @NonNull
  public final LinearLayout tabloidEpgChannelLogos;

  @NonNull
  public final LinearLayout tabloidEpgProgramRowBackground;

  /**
   * Bound from the id tabloid_fragment_header, whose name differs in form from this field's name.
   */
  @NonNull
  public final Flow tabloidFragmentHeader;

  public FragmentTabloidEpgBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView epgTabloidContainer, @NonNull ConstraintLayout fragmentTabloidEpg,
      @NonNull ImageView ivTabloidLeft, @NonNull ImageView ivTabloidRight,
      @NonNull LinearLayout llTabloidEpgStickyPrograms, @NonNull LinearLayout tabloidEpgChannelLogos,
      @NonNull LinearLayout tabloidEpgProgramRowBackground, @NonNull Flow tabloidFragmentHeader) {
    this.rootView = rootView;
    this.epgTabloidContainer = epgTabloidContainer;
    this.fragmentTabloidEpg = fragmentTabloidEpg;
    this.ivTabloidLeft = ivTabloidLeft;
    this.ivTabloidRight = ivTabloidRight;
    this.llTabloidEpgStickyPrograms = llTabloidEpgStickyPrograms;
    this.tabloidEpgChannelLogos = tabloidEpgChannelLogos;
    this.tabloidEpgProgramRowBackground = tabloidEpgProgramRowBackground;
    this.tabloidFragmentHeader = tabloidFragmentHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabloidEpgBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabloidEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below. If
    // attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_tabloid_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabloidEpgBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so when a lookup fails and control leaves
    // the labeled block, the message below names exactly that view. The checks run in field order
    // and only the first missing view is reported. For example, with both ivTabloidLeft and
    // ivTabloidRight absent, the exception names ivTabloidLeft's resource.
    int id;
    missingId: {
      id = R.id.epgTabloidContainer;
      // Each cast throws ClassCastException if the view under that id is of another class. Only
      // absence turns into the NullPointerException at the end.
      RecyclerView epgTabloidContainer = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (epgTabloidContainer == null) {
        break missingId;
      }

      // The root itself is not looked up; it is cast directly and doubles as fragmentTabloidEpg. A
      // root that is not a ConstraintLayout throws ClassCastException here, after the first lookup
      // has already succeeded.
      ConstraintLayout fragmentTabloidEpg = (ConstraintLayout) rootView;

      id = R.id.ivTabloidLeft;
      ImageView ivTabloidLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTabloidLeft == null) {
        break missingId;
      }

      id = R.id.ivTabloidRight;
      ImageView ivTabloidRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTabloidRight == null) {
        break missingId;
      }

      id = R.id.llTabloidEpgStickyPrograms;
      LinearLayout llTabloidEpgStickyPrograms = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTabloidEpgStickyPrograms == null) {
        break missingId;
      }

      id = R.id.tabloidEpgChannelLogos;
      LinearLayout tabloidEpgChannelLogos = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabloidEpgChannelLogos == null) {
        break missingId;
      }

      id = R.id.tabloidEpgProgramRowBackground;
      LinearLayout tabloidEpgProgramRowBackground = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabloidEpgProgramRowBackground == null) {
        break missingId;
      }

      id = R.id.tabloid_fragment_header;
      Flow tabloidFragmentHeader = (Flow) ViewBindings.findChildViewById(rootView, id);
      if (tabloidFragmentHeader == null) {
        break missingId;
      }

      return new FragmentTabloidEpgBinding((ConstraintLayout) rootView, epgTabloidContainer,
          fragmentTabloidEpg, ivTabloidLeft, ivTabloidRight, llTabloidEpgStickyPrograms,
          tabloidEpgChannelLogos, tabloidEpgProgramRowBackground, tabloidFragmentHeader);
    }
    // Reached only by a break. getResourceName turns the int id into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
