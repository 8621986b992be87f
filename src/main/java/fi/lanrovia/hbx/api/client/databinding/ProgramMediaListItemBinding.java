/*
 * Holds typed references to the views of program_media_list_item with no data binding: no
 * variables and no dirty tracking, only lookups. inflate builds the view tree and hands it to
 * bind. bind finds each required child by id and builds the binding, or throws naming the first id
 * it could not find. The root itself serves as both rootView and mediaItem.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

/**
 * Implements ViewBinding so that getRoot returns the inflated ConstraintLayout.
 */
public final class ProgramMediaListItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final TextView programAiredOnChannel;

  @NonNull
  public final LinearLayout programDescription;

  @NonNull
  public final TextView programPosterAired;

  @NonNull
  public final TextView programPosterDescription;

  @NonNull
  public final TextView programPosterTitle;

  @NonNull
  public final FrameLayout recordingLogoContainer;

  /**
   * Assigns every field once and checks nothing, so bind is the path that makes sure each view
   * exists.
   */
  public ProgramMediaListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView channelLogo, @NonNull ImageView logo, @NonNull ConstraintLayout mediaItem,
      @NonNull TextView programAiredOnChannel, @NonNull LinearLayout programDescription,
      @NonNull TextView programPosterAired, @NonNull TextView programPosterDescription,
      @NonNull TextView programPosterTitle, @NonNull FrameLayout recordingLogoContainer) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programAiredOnChannel = programAiredOnChannel;
    this.programDescription = programDescription;
    this.programPosterAired = programPosterAired;
    this.programPosterDescription = programPosterDescription;
    this.programPosterTitle = programPosterTitle;
    this.recordingLogoContainer = recordingLogoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramMediaListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no parent layout params are applied and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramMediaListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the inflater returns the layout's own root instead of
    // the parent, while a parent still supplies layout params. Attaching is then done by hand, and
    // attachToParent true with a null parent throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.program_media_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramMediaListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the missing view;
    // lookups run in a fixed order, so only the first missing view is reported.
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

      // The root is the media item itself; the cast throws ClassCastException if the layout's root
      // is not a ConstraintLayout.
      ConstraintLayout mediaItem = (ConstraintLayout) rootView;

      id = R.id.program_aired_on_channel;
      TextView programAiredOnChannel = ViewBindings.findChildViewById(rootView, id);
      if (programAiredOnChannel == null) {
        break missingId;
      }

      id = R.id.programDescription;
      LinearLayout programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.program_poster_aired;
      TextView programPosterAired = ViewBindings.findChildViewById(rootView, id);
      if (programPosterAired == null) {
        break missingId;
      }

      id = R.id.program_poster_description;
      TextView programPosterDescription = ViewBindings.findChildViewById(rootView, id);
      if (programPosterDescription == null) {
        break missingId;
      }

      id = R.id.program_poster_title;
      TextView programPosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (programPosterTitle == null) {
        break missingId;
      }

      id = R.id.recording_logo_container;
      FrameLayout recordingLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordingLogoContainer == null) {
        break missingId;
      }

      // Reached only when all eight child lookups found their views.
      return new ProgramMediaListItemBinding((ConstraintLayout) rootView, channelLogo, logo,
          mediaItem, programAiredOnChannel, programDescription, programPosterAired,
          programPosterDescription, programPosterTitle, recordingLogoContainer);
    }
    // getResourceName gives the full name in package:type/entry form, which goes into the
    // exception message in place of the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
