/*
 * Holds direct references to the views of the channel_item_logo_wide layout: a RelativeLayout root
 * with a channel name, a channel number and a logo. Both inflate overloads inflate the layout and
 * hand the root to bind, which also serves callers with an existing view. bind resolves each child
 * by id in a fixed order and constructs the holder only when all three are found.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ChannelItemLogoWideBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mediaItem;

  public ChannelItemLogoWideBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView channelName, @NonNull TextView channelNumber, @NonNull ImageView logo,
      @NonNull RelativeLayout mediaItem) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.channelNumber = channelNumber;
    this.logo = logo;
    this.mediaItem = mediaItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelItemLogoWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelItemLogoWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; when attachToParent is true the root is added to parent
    // afterwards, so parent must not be null then.
    View root = inflater.inflate(R.layout.channel_item_logo_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelItemLogoWideBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run name, number, logo; the first one that returns null breaks out, and id then
    // names the view reported in the exception.
    missingId: {
      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channel_number;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root itself is exposed as mediaItem, so both fields point to one RelativeLayout.
      RelativeLayout mediaItem = (RelativeLayout) rootView;

      return new ChannelItemLogoWideBinding((RelativeLayout) rootView, channelName, channelNumber,
          logo, mediaItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
