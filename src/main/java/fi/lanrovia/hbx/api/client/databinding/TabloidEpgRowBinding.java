/*
 * Holds typed references to the views of the tabloid_epg_row layout: a ConstraintLayout root, a
 * LinearLayout that holds the program row, and two text views for the hour group and the hour
 * separator. Callers either go through an inflate overload, which ends in bind, or pass an already
 * inflated view straight to bind. bind finds each child by id and throws a NullPointerException
 * that names the first id it cannot find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class TabloidEpgRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout llEpgRow;

  @NonNull
  public final LinearLayout tabloidEpgProgramRow;

  @NonNull
  public final TextView tvHourGroupText;

  @NonNull
  public final TextView tvSeparatorHour;

  public TabloidEpgRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout llEpgRow, @NonNull LinearLayout tabloidEpgProgramRow,
      @NonNull TextView tvHourGroupText, @NonNull TextView tvSeparatorHour) {
    this.rootView = rootView;
    this.llEpgRow = llEpgRow;
    this.tabloidEpgProgramRow = tabloidEpgProgramRow;
    this.tvHourGroupText = tvHourGroupText;
    this.tvSeparatorHour = tvSeparatorHour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabloidEpgRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabloidEpgRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters for that parent type; attaching
    // happens separately below. When attachToParent is true, parent must not be null, or addView
    // throws.
    View root = inflater.inflate(R.layout.tabloid_epg_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabloidEpgRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast throws ClassCastException if the top view of the inflated layout is not a
      // ConstraintLayout, before any child lookup runs.
      ConstraintLayout llEpgRow = (ConstraintLayout) rootView;
      id = R.id.tabloidEpgProgramRow;
      LinearLayout tabloidEpgProgramRow = ViewBindings.findChildViewById(rootView, id);
      if (tabloidEpgProgramRow == null) {
        break missingId;
      }

      id = R.id.tvHourGroupText;
      TextView tvHourGroupText = ViewBindings.findChildViewById(rootView, id);
      if (tvHourGroupText == null) {
        break missingId;
      }

      id = R.id.tvSeparatorHour;
      TextView tvSeparatorHour = ViewBindings.findChildViewById(rootView, id);
      if (tvSeparatorHour == null) {
        break missingId;
      }

      return new TabloidEpgRowBinding((ConstraintLayout) rootView, llEpgRow, tabloidEpgProgramRow,
          tvHourGroupText, tvSeparatorHour);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
