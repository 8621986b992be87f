/*
 * Binds the radio screen layout, rooted at a LinearLayout, to typed fields for its text, image,
 * progress and container views and two ConstraintLayout Flow helpers. Both inflate methods inflate
 * the layout and hand the result to bind. bind looks up all eleven children by id in declaration
 * order. It returns a holder only if every lookup succeeds, and otherwise reports the first
 * missing id by resource name in a NullPointerException.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityRadioViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLinearLayout;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelProgram;

  @NonNull
  public final TextView channelProgramNext;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView logo;

  /**
   * Flow is found by id like any other child, so the layout must give it an id inside this tree or
   * bind fails.
   */
  @NonNull
  public final Flow programInfo;

  @NonNull
  public final ProgressBar programProgressBar;

  @NonNull
  public final TextView programStart;

  @NonNull
  public final TextView programStartNext;

  @NonNull
  public final FrameLayout radioChannelsContainer;

  @NonNull
  public final Flow topHeader;

  /**
   * Keeps the given references without checking them. The not-null guarantee comes only from going
   * through bind.
   */
  public ActivityRadioViewBinding(@NonNull LinearLayout rootView, @NonNull TextView channelName,
      @NonNull TextView channelProgram, @NonNull TextView channelProgramNext,
      @NonNull ImageView ivPlayPause, @NonNull ImageView logo, @NonNull Flow programInfo,
      @NonNull ProgressBar programProgressBar, @NonNull TextView programStart,
      @NonNull TextView programStartNext, @NonNull FrameLayout radioChannelsContainer,
      @NonNull Flow topHeader) {
    this.rootLinearLayout = rootView;
    this.channelName = channelName;
    this.channelProgram = channelProgram;
    this.channelProgramNext = channelProgramNext;
    this.ivPlayPause = ivPlayPause;
    this.logo = logo;
    this.programInfo = programInfo;
    this.programProgressBar = programProgressBar;
    this.programStart = programStart;
    this.programStartNext = programStartNext;
    this.radioChannelsContainer = radioChannelsContainer;
    this.topHeader = topHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLinearLayout;
  }

  @NonNull
  public static ActivityRadioViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form with no parent and no attaching, so the root's layout parameters are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRadioViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout parameters and attaches by hand afterwards. attachToParent
    // set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_radio_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRadioViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id still holding the view being searched. For
    // example, if only program_info is absent, the error message names R.id.program_info and the
    // five later lookups are skipped.
    missingId: {
      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channel_program;
      TextView channelProgram = ViewBindings.findChildViewById(rootView, id);
      if (channelProgram == null) {
        break missingId;
      }

      id = R.id.channel_program_next;
      TextView channelProgramNext = ViewBindings.findChildViewById(rootView, id);
      if (channelProgramNext == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.program_info;
      // The lookup is generic, so the result takes the type of the local variable. A view of
      // another class under this id throws ClassCastException at this assignment instead of the
      // missing-view error.
      Flow programInfo = ViewBindings.findChildViewById(rootView, id);
      if (programInfo == null) {
        break missingId;
      }

      id = R.id.program_progress_bar;
      ProgressBar programProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (programProgressBar == null) {
        break missingId;
      }

      id = R.id.program_start;
      TextView programStart = ViewBindings.findChildViewById(rootView, id);
      if (programStart == null) {
        break missingId;
      }

      id = R.id.program_start_next;
      TextView programStartNext = ViewBindings.findChildViewById(rootView, id);
      if (programStartNext == null) {
        break missingId;
      }

      id = R.id.radio_channels_container;
      FrameLayout radioChannelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (radioChannelsContainer == null) {
        break missingId;
      }

      id = R.id.top_header;
      Flow topHeader = ViewBindings.findChildViewById(rootView, id);
      if (topHeader == null) {
        break missingId;
      }

      // The root is cast here, not looked up. A root of another class throws ClassCastException
      // even after all eleven lookups have succeeded.
      return new ActivityRadioViewBinding((LinearLayout) rootView, channelName, channelProgram,
          channelProgramNext, ivPlayPause, logo, programInfo, programProgressBar, programStart,
          programStartNext, radioChannelsContainer, topHeader);
    }
    // Converts the stored id to its resource name for the message. getResourceName throws
    // Resources.NotFoundException for an id with no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
