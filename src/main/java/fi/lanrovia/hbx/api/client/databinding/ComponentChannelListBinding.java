/*
 * Gives typed access to the component_channel_list layout: a root LinearLayout with a FrameLayout
 * for channel categories and a RecyclerView for the channel list. inflate creates the view and
 * hands it to bind. bind looks up both children by id and throws if either is absent, so a
 * returned binding always holds non-null views.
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

public final class ComponentChannelListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout channelCategoriesContainer;

  @NonNull
  public final RecyclerView channelList;

  public ComponentChannelListBinding(@NonNull LinearLayout rootView,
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
  public static ComponentChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters with attach false; the view is added with
    // addView afterwards, so bind runs on the same root either way.
    View root = inflater.inflate(R.layout.component_channel_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentChannelListBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left at the first lookup that returns null, with id still holding that
    // view's id; success returns from inside the block.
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

      // rootView must be a LinearLayout, as the cast requires.
      return new ComponentChannelListBinding((LinearLayout) rootView, channelCategoriesContainer,
          channelList);
    }
    // Turns the id into its resource name for the message; a layout lacking channel_list, for
    // example, fails with that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
