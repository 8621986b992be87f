/*
 * Binds the component_channel_listing layout the same way ComponentChannelListBinding binds its
 * layout: a root LinearLayout, a FrameLayout container for channel categories and a RecyclerView
 * channel list. Both inflate overloads end in bind, which resolves the children by id and either
 * returns a binding holding all three views or throws.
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

public final class ComponentChannelListingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  @NonNull
  public final RecyclerView channelList;

  public ComponentChannelListingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout channelCategoriesContainer, @NonNull RecyclerView channelList) {
    this.rootView = rootView;
    this.channelCategoriesContainer = channelCategoriesContainer;
    this.channelList = channelList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChannelListingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentChannelListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is done separately with addView
    // before bind runs.
    View root = inflater.inflate(R.layout.component_channel_listing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentChannelListingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, so when both views are absent the error names
    // channel_categories_container.
    missingId: {
      id = R.id.channel_categories_container;
      FrameLayout channelCategoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelCategoriesContainer == null) {
        break missingId;
      }

      id = R.id.channel_list;
      RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      return new ComponentChannelListingBinding((LinearLayout) rootView,
          channelCategoriesContainer, channelList);
    }
    // getResourceName turns the numeric id into its full resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
