/*
 * Binds the component_radio_list layout: a LinearLayout root with a FrameLayout under
 * channel_categories_container and a RecyclerView under hlist_radio. inflate builds the tree and
 * hands its root to bind. bind checks both children in that order and throws a
 * NullPointerException naming the first absent one. componentRadioList is the root itself, not a
 * looked-up child.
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

public final class ComponentRadioListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  /**
   * Same object as rootView, assigned from the cast root inside bind.
   */
  @NonNull
  public final LinearLayout componentRadioList;

  @NonNull
  public final RecyclerView hlistRadio;

  public ComponentRadioListBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout channelCategoriesContainer, @NonNull LinearLayout componentRadioList,
      @NonNull RecyclerView hlistRadio) {
    this.rootView = rootView;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.componentRadioList = componentRadioList;
    this.hlistRadio = hlistRadio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentRadioListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root gets no LayoutParams from its layout_
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentRadioListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Passing attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.component_radio_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentRadioListBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    int id;
    // If both children are absent, the break after channel_categories_container leaves id on that
    // entry, so hlist_radio is never checked or reported.
    missingId: {
      id = R.id.channel_categories_container;
      FrameLayout channelCategoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelCategoriesContainer == null) {
        break missingId;
      }

      // The cast comes after the first lookup. A missing channel_categories_container is therefore
      // reported even when the root is not a LinearLayout. Otherwise a wrong root type throws
      // ClassCastException here.
      LinearLayout componentRadioList = (LinearLayout) rootView;

      id = R.id.hlist_radio;
      RecyclerView hlistRadio = ViewBindings.findChildViewById(rootView, id);
      if (hlistRadio == null) {
        break missingId;
      }

      return new ComponentRadioListBinding((LinearLayout) rootView, channelCategoriesContainer,
          componentRadioList, hlistRadio);
    }
    // Only reached by a break, with id naming the child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
