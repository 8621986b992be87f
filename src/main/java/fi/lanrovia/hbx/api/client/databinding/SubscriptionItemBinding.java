/*
 * Binds one subscription row whose MotionLayout root holds two images, a frame for a recording
 * logo, a remove action text, and title and channel text views. inflate creates the view detached,
 * attaches it to the parent only on request, and then calls bind. bind resolves the six children
 * by id in a fixed order inside a labeled block. The first child that cannot be found breaks out,
 * and the shared tail throws a NullPointerException naming that id's resource, so bind never
 * builds a binding with a missing view.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class SubscriptionItemBinding implements ViewBinding {
  /**
   * bind casts the root to this type, so a layout whose root is not a MotionLayout fails with
   * ClassCastException.
   */
  @NonNull
  public final MotionLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout recordingLogoContainer;

  @NonNull
  public final ServerTextView tvRemoveSubscription;

  @NonNull
  public final TextView tvSubscriptionChannel;

  @NonNull
  public final TextView tvSubscriptionTitle;

  public SubscriptionItemBinding(@NonNull MotionLayout rootView, @NonNull ImageView channelLogo,
      @NonNull ImageView logo, @NonNull FrameLayout recordingLogoContainer,
      @NonNull ServerTextView tvRemoveSubscription, @NonNull TextView tvSubscriptionChannel,
      @NonNull TextView tvSubscriptionTitle) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.logo = logo;
    this.recordingLogoContainer = recordingLogoContainer;
    this.tvRemoveSubscription = tvRemoveSubscription;
    this.tvSubscriptionChannel = tvSubscriptionChannel;
    this.tvSubscriptionTitle = tvSubscriptionTitle;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the returned view the MotionLayout root itself; attachToParent true
    // requires a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.subscription_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order only matters for the error: when several views are missing, id holds the first
    // in this order, channel_logo before logo and so on.
    missingId: {
      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.recording_logo_container;
      FrameLayout recordingLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordingLogoContainer == null) {
        break missingId;
      }

      // Looked up as ServerTextView, so the view with this id must be of that type.
      id = R.id.tv_remove_subscription;
      ServerTextView tvRemoveSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveSubscription == null) {
        break missingId;
      }

      id = R.id.tv_subscription_channel;
      TextView tvSubscriptionChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionChannel == null) {
        break missingId;
      }

      id = R.id.tv_subscription_title;
      TextView tvSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new SubscriptionItemBinding((MotionLayout) rootView, channelLogo, logo,
          recordingLogoContainer, tvRemoveSubscription, tvSubscriptionChannel, tvSubscriptionTitle);
    }
    // getResourceName turns the numeric id left by the failed lookup into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
