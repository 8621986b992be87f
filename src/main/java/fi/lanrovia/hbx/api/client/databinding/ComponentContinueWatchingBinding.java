/*
 * Binds the views of the component_continue_watching layout to typed final fields, so callers
 * reach them without repeated id lookups. Either inflate overload builds the view tree and passes
 * its root to bind. bind finds each required child by id, wraps the nested divider and header
 * subtrees in their own binding classes, and throws on the first child that is absent. The result
 * only holds references and does not alter the views. componentContinueWatching and rootView are
 * the same object.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ComponentContinueWatchingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind takes it from the cast root rather than from an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout componentContinueWatching;

  /**
   * Built by ComponentDividerBinding.bind from the child found under component_divider, so that
   * class's FrameLayout cast also applies here.
   */
  @NonNull
  public final ComponentDividerBinding componentDivider;

  /**
   * Built by ComponentHeaderBinding.bind from the child under header_container, so all of that
   * binding's required children must also be present.
   */
  @NonNull
  public final ComponentHeaderBinding headerContainer;

  /**
   * Uses the same R.id.hlist_archive constant as ComponentRecordingsBinding, but each bind
   * searches only under its own root.
   */
  @NonNull
  public final RecyclerView hlistArchive;

  @NonNull
  public final RecyclerView hlistVod;

  public ComponentContinueWatchingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout componentContinueWatching,
      @NonNull ComponentDividerBinding componentDivider,
      @NonNull ComponentHeaderBinding headerContainer, @NonNull RecyclerView hlistArchive,
      @NonNull RecyclerView hlistVod) {
    this.rootView = rootView;
    this.componentContinueWatching = componentContinueWatching;
    this.componentDivider = componentDivider;
    this.headerContainer = headerContainer;
    this.hlistArchive = hlistArchive;
    this.hlistVod = hlistVod;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentContinueWatchingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot turn the root's layout_ attributes into LayoutParams,
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentContinueWatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here, and attaching is done separately below.
    // A true attachToParent with a null parent therefore fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.component_continue_watching, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentContinueWatchingBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    ConstraintLayout componentContinueWatching = (ConstraintLayout) rootView;

    int id;
    // Each failed lookup breaks out of this block with id still holding that child's id. For
    // example, a layout without hlist_archive leaves id at R.id.hlist_archive, and the message
    // below names that entry.
    missingId: {
      id = R.id.component_divider;
      View componentDivider = ViewBindings.findChildViewById(rootView, id);
      if (componentDivider == null) {
        break missingId;
      }
      // The nested binding is built at once, so its own checks run, and can throw, before the
      // remaining children are looked up.
      ComponentDividerBinding binding_componentDivider = ComponentDividerBinding.bind(componentDivider);

      id = R.id.header_container;
      View headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }
      ComponentHeaderBinding binding_headerContainer = ComponentHeaderBinding.bind(headerContainer);

      id = R.id.hlist_archive;
      RecyclerView hlistArchive = ViewBindings.findChildViewById(rootView, id);
      if (hlistArchive == null) {
        break missingId;
      }

      id = R.id.hlist_vod;
      RecyclerView hlistVod = ViewBindings.findChildViewById(rootView, id);
      if (hlistVod == null) {
        break missingId;
      }

      return new ComponentContinueWatchingBinding((ConstraintLayout) rootView,
          componentContinueWatching, binding_componentDivider, binding_headerContainer,
          hlistArchive, hlistVod);
    }
    // Reached only through a break. getResourceName turns the stored id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
