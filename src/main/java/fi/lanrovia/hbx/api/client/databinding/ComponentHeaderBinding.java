/*
 * Binds the component_header layout: a RelativeLayout root holding two ServerTextView labels, a
 * warning TextView, an inner ConstraintLayout and two Guidelines. inflate builds the tree and
 * delegates to bind. bind looks up each child by id in a fixed order and stops at the first absent
 * one with a NullPointerException naming it. ComponentContinueWatchingBinding runs this same bind
 * on the child it finds under header_container, so the same checks hold there.
 * llComponentHeaderContainer and rootView are one object.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class ComponentHeaderBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ServerTextView componentHeadline;

  @NonNull
  public final ServerTextView componentMore;

  @NonNull
  public final TextView componentWarning;

  @NonNull
  public final ConstraintLayout headerConstraintsContainer;

  @NonNull
  public final Guideline leftGuideline;

  /**
   * Same object as rootView. bind casts the root instead of finding a child with this name.
   */
  @NonNull
  public final RelativeLayout llComponentHeaderContainer;

  @NonNull
  public final Guideline rightGuideline;

  public ComponentHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ServerTextView componentHeadline, @NonNull ServerTextView componentMore,
      @NonNull TextView componentWarning, @NonNull ConstraintLayout headerConstraintsContainer,
      @NonNull Guideline leftGuideline, @NonNull RelativeLayout llComponentHeaderContainer,
      @NonNull Guideline rightGuideline) {
    this.rootView = rootView;
    this.componentHeadline = componentHeadline;
    this.componentMore = componentMore;
    this.componentWarning = componentWarning;
    this.headerConstraintsContainer = headerConstraintsContainer;
    this.leftGuideline = leftGuideline;
    this.llComponentHeaderContainer = llComponentHeaderContainer;
    this.rightGuideline = rightGuideline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and its layout_ attributes yield no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. With attachToParent true it must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.component_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentHeaderBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    int id;
    // id is reassigned before every lookup, so after a break it names the missing child. For
    // example, a layout lacking only right_guideline reaches the throw with id equal to
    // R.id.right_guideline.
    missingId: {
      id = R.id.component_headline;
      ServerTextView componentHeadline = ViewBindings.findChildViewById(rootView, id);
      if (componentHeadline == null) {
        break missingId;
      }

      id = R.id.component_more;
      ServerTextView componentMore = ViewBindings.findChildViewById(rootView, id);
      if (componentMore == null) {
        break missingId;
      }

      id = R.id.component_warning;
      TextView componentWarning = ViewBindings.findChildViewById(rootView, id);
      if (componentWarning == null) {
        break missingId;
      }

      id = R.id.header_constraints_container;
      ConstraintLayout headerConstraintsContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerConstraintsContainer == null) {
        break missingId;
      }

      id = R.id.left_guideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root that is not a RelativeLayout throws
      // ClassCastException only after the first five children were found. If one of those is
      // missing, the missing-view exception is thrown instead.
      RelativeLayout llComponentHeaderContainer = (RelativeLayout) rootView;

      id = R.id.right_guideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      return new ComponentHeaderBinding((RelativeLayout) rootView, componentHeadline, componentMore,
          componentWarning, headerConstraintsContainer, leftGuideline, llComponentHeaderContainer,
          rightGuideline);
    }
    // Reached only through a break. The name comes from the root view's own Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
