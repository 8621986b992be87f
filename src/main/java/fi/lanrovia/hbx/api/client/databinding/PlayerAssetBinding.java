/*
 * Gives typed references to the player_asset layout, a LinearLayout with audio, subtitle and video
 * radio groups inside a scroll view, plus cancel and commit buttons. inflate builds the tree from
 * R.layout.player_asset and passes its root to bind. bind finds the six required views in order
 * and throws a NullPointerException naming the first one that is missing.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

/**
 * The fields are final and set once, so a new binding is needed after re-inflating the layout.
 */
public final class PlayerAssetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCommit;

  @NonNull
  public final RadioGroup rgAudio;

  @NonNull
  public final RadioGroup rgSubtitle;

  @NonNull
  public final RadioGroup rgVideo;

  @NonNull
  public final ScrollView sclvPlayerAsset;

  public PlayerAssetBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnCommit, @NonNull RadioGroup rgAudio, @NonNull RadioGroup rgSubtitle,
      @NonNull RadioGroup rgVideo, @NonNull ScrollView sclvPlayerAsset) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCommit = btnCommit;
    this.rgAudio = rgAudio;
    this.rgSubtitle = rgSubtitle;
    this.rgVideo = rgVideo;
    this.sclvPlayerAsset = sclvPlayerAsset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerAssetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies LayoutParams, and attachToParent true
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.player_asset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerAssetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // id is set before each search, so a break leaves it on the first missing view, and the
    // exception reports that view even if later ones are also absent.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCommit;
      Button btnCommit = ViewBindings.findChildViewById(rootView, id);
      if (btnCommit == null) {
        break missingId;
      }

      id = R.id.rgAudio;
      RadioGroup rgAudio = ViewBindings.findChildViewById(rootView, id);
      if (rgAudio == null) {
        break missingId;
      }

      id = R.id.rgSubtitle;
      RadioGroup rgSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (rgSubtitle == null) {
        break missingId;
      }

      id = R.id.rgVideo;
      RadioGroup rgVideo = ViewBindings.findChildViewById(rootView, id);
      if (rgVideo == null) {
        break missingId;
      }

      id = R.id.sclvPlayerAsset;
      ScrollView sclvPlayerAsset = ViewBindings.findChildViewById(rootView, id);
      if (sclvPlayerAsset == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a lookup; a root of another type fails with
      // ClassCastException.
      return new PlayerAssetBinding((LinearLayout) rootView, btnCancel, btnCommit, rgAudio,
          rgSubtitle, rgVideo, sclvPlayerAsset);
    }
    // Only a break reaches this point; the numeric id becomes a resource name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
