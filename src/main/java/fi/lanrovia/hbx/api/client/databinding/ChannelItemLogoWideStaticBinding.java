/*
 * Holds direct references to the views of the channel_item_logo_wide_static layout, a
 * RelativeLayout root with a channel name and a logo but, unlike the wide variant, no channel
 * number. Inflation goes through bind, which resolves the two children by id and fails with the
 * missing id's resource name.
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

public final class ChannelItemLogoWideStaticBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mediaItem;

  public ChannelItemLogoWideStaticBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView channelName, @NonNull ImageView logo, @NonNull RelativeLayout mediaItem) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.logo = logo;
    this.mediaItem = mediaItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelItemLogoWideStaticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelItemLogoWideStaticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only supplies layout params; attachment, if requested, happens through
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.channel_item_logo_wide_static, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelItemLogoWideStaticBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // mediaItem is the root cast a second time; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout mediaItem = (RelativeLayout) rootView;

      return new ChannelItemLogoWideStaticBinding((RelativeLayout) rootView, channelName, logo,
          mediaItem);
    }
    // getResourceName turns the numeric id into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
