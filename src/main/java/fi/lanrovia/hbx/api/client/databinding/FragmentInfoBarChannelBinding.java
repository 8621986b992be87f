/*
 * Binds the fragment_info_bar_channel layout: a FrameLayout root holding seven TextViews, an
 * ImageView, a ProgressBar and a TextClock. inflate builds the tree, and bind resolves those ten
 * children by id in field order, then passes them with the root to the constructor. Callers fill
 * the bar through the public final fields; the holder itself sets no text, image or progress. Any
 * child missing from the layout stops binding with a NullPointerException naming that id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentInfoBarChannelBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView channelBarCurrentProgram;

  @NonNull
  public final TextView channelBarCurrentProgramStart;

  @NonNull
  public final TextView channelBarCurrentProgramStop;

  @NonNull
  public final TextView channelBarDescription;

  @NonNull
  public final TextView channelBarDesignator;

  @NonNull
  public final ImageView channelBarLogo;

  @NonNull
  public final TextView channelBarNextProgram;

  /**
   * Binding leaves the ProgressBar's progress and max at the values in the layout; callers must
   * set them through this field.
   */
  @NonNull
  public final ProgressBar channelBarProgressBar;

  @NonNull
  public final TextView channelBarTitle;

  /**
   * A TextClock displays the system time and updates itself while attached, so unlike the other
   * text fields it needs no value from callers.
   */
  @NonNull
  public final TextClock currentTime;

  /**
   * Ten child parameters follow rootView, and seven share the TextView type. Swapping two of them
   * still compiles but binds the wrong views, so this order must match the call in bind exactly.
   */
  public FragmentInfoBarChannelBinding(@NonNull FrameLayout rootView,
      @NonNull TextView channelBarCurrentProgram, @NonNull TextView channelBarCurrentProgramStart,
      @NonNull TextView channelBarCurrentProgramStop, @NonNull TextView channelBarDescription,
      @NonNull TextView channelBarDesignator, @NonNull ImageView channelBarLogo,
      @NonNull TextView channelBarNextProgram, @NonNull ProgressBar channelBarProgressBar,
      @NonNull TextView channelBarTitle, @NonNull TextClock currentTime) {
    this.rootView = rootView;
    this.channelBarCurrentProgram = channelBarCurrentProgram;
    this.channelBarCurrentProgramStart = channelBarCurrentProgramStart;
    this.channelBarCurrentProgramStop = channelBarCurrentProgramStop;
    this.channelBarDescription = channelBarDescription;
    this.channelBarDesignator = channelBarDesignator;
    this.channelBarLogo = channelBarLogo;
    this.channelBarNextProgram = channelBarNextProgram;
    this.channelBarProgressBar = channelBarProgressBar;
    this.channelBarTitle = channelBarTitle;
    this.currentTime = currentTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBarChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBarChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, not parent. parent must be
    // non-null if attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_info_bar_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBarChannelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    // The ten lookups run in the order the fields are declared, and the first absent id ends the
    // block. A layout missing both channel_bar_logo and current_time therefore reports only
    // channel_bar_logo.
    missingId: {
      id = R.id.channel_bar_current_program;
      TextView channelBarCurrentProgram = ViewBindings.findChildViewById(rootView, id);
      if (channelBarCurrentProgram == null) {
        break missingId;
      }

      id = R.id.channel_bar_current_program_start;
      TextView channelBarCurrentProgramStart = ViewBindings.findChildViewById(rootView, id);
      if (channelBarCurrentProgramStart == null) {
        break missingId;
      }

      id = R.id.channel_bar_current_program_stop;
      TextView channelBarCurrentProgramStop = ViewBindings.findChildViewById(rootView, id);
      if (channelBarCurrentProgramStop == null) {
        break missingId;
      }

      id = R.id.channel_bar_description;
      TextView channelBarDescription = ViewBindings.findChildViewById(rootView, id);
      if (channelBarDescription == null) {
        break missingId;
      }

      id = R.id.channel_bar_designator;
      TextView channelBarDesignator = ViewBindings.findChildViewById(rootView, id);
      if (channelBarDesignator == null) {
        break missingId;
      }

      id = R.id.channel_bar_logo;
      // This is the only ImageView lookup; a view of another class under channel_bar_logo throws
      // ClassCastException instead of reaching the missing-view message.
      ImageView channelBarLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelBarLogo == null) {
        break missingId;
      }

      id = R.id.channel_bar_next_program;
      TextView channelBarNextProgram = ViewBindings.findChildViewById(rootView, id);
      if (channelBarNextProgram == null) {
        break missingId;
      }

      id = R.id.channel_bar_progress_bar;
      // The variable is a ProgressBar, so subclasses such as a SeekBar under this id are accepted,
      // while unrelated view types throw ClassCastException.
      ProgressBar channelBarProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (channelBarProgressBar == null) {
        break missingId;
      }

      id = R.id.channel_bar_title;
      TextView channelBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelBarTitle == null) {
        break missingId;
      }

      id = R.id.current_time;
      // The variable is a TextClock, so a plain TextView carrying current_time throws
      // ClassCastException here, not the missing-view exception.
      TextClock currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException after all
      // ten children were found.
      return new FragmentInfoBarChannelBinding((FrameLayout) rootView, channelBarCurrentProgram,
          channelBarCurrentProgramStart, channelBarCurrentProgramStop, channelBarDescription,
          channelBarDesignator, channelBarLogo, channelBarNextProgram, channelBarProgressBar,
          channelBarTitle, currentTime);
    }
    // This is reached only through a break, so id is always the id of a view that was not found.
    // getResourceName resolves it against the root's Resources to build the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
