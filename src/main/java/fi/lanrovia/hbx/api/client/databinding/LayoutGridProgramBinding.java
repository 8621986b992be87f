/*
 * Binds layout_grid_program, a RelativeLayout root holding five TextViews found by id. inflate
 * creates the view without attaching it, adds it to parent when asked, and calls bind. bind looks
 * up the five children one after another and throws for the first one missing.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class LayoutGridProgramBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView programCardDescription;

  @NonNull
  public final TextView programCardTimeSeparator;

  @NonNull
  public final TextView programCardTimeStart;

  @NonNull
  public final TextView programCardTimeStop;

  @NonNull
  public final TextView programCardTitle;

  /**
   * Stores the views as given without checking them. bind is the path that guarantees each one was
   * found.
   */
  public LayoutGridProgramBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView programCardDescription, @NonNull TextView programCardTimeSeparator,
      @NonNull TextView programCardTimeStart, @NonNull TextView programCardTimeStop,
      @NonNull TextView programCardTitle) {
    this.rootView = rootView;
    this.programCardDescription = programCardDescription;
    this.programCardTimeSeparator = programCardTimeSeparator;
    this.programCardTimeStart = programCardTimeStart;
    this.programCardTimeStop = programCardTimeStop;
    this.programCardTitle = programCardTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGridProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGridProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only lends layout parameters. addView attaches the view when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_grid_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGridProgramBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so when the block is left through a break it still holds
    // the id that was not found.
    int id;
    // Lookups run in alphabetical field order. If several views are missing, only the first in
    // this order is reported.
    missingId: {
      id = R.id.program_card_description;
      TextView programCardDescription = ViewBindings.findChildViewById(rootView, id);
      if (programCardDescription == null) {
        break missingId;
      }

      id = R.id.program_card_time_separator;
      TextView programCardTimeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (programCardTimeSeparator == null) {
        break missingId;
      }

      id = R.id.program_card_time_start;
      TextView programCardTimeStart = ViewBindings.findChildViewById(rootView, id);
      if (programCardTimeStart == null) {
        break missingId;
      }

      id = R.id.program_card_time_stop;
      TextView programCardTimeStop = ViewBindings.findChildViewById(rootView, id);
      if (programCardTimeStop == null) {
        break missingId;
      }

      id = R.id.program_card_title;
      TextView programCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (programCardTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views. If the root is not a RelativeLayout,
      // the cast throws ClassCastException.
      return new LayoutGridProgramBinding((RelativeLayout) rootView, programCardDescription,
          programCardTimeSeparator, programCardTimeStart, programCardTimeStop, programCardTitle);
    }
    // For example, if program_card_time_stop is absent, the message is the fixed prefix followed
    // by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
