/*
 * View binding for the program start-stop layout. bind looks up the start, stop and dash text
 * views under the root LinearLayout, which also serves as the container field. inflate creates the
 * layout and then binds it. The lookups run in a fixed order, and the first one that fails decides
 * the id named in the NullPointerException.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ProgramStartStopBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llStartStopContainer;

  @NonNull
  public final TextView programStart;

  @NonNull
  public final TextView programStop;

  @NonNull
  public final TextView tvDash;

  public ProgramStartStopBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llStartStopContainer, @NonNull TextView programStart,
      @NonNull TextView programStop, @NonNull TextView tvDash) {
    this.rootView = rootView;
    this.llStartStopContainer = llStartStopContainer;
    this.programStart = programStart;
    this.programStop = programStop;
    this.tvDash = tvDash;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramStartStopBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached view with no parent, so the inflater has no parent layout parameters to
    // apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramStartStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters here. Attaching, if requested, is done by addView
    // below.
    View root = inflater.inflate(R.layout.program_start_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramStartStopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container field and the root are one and the same view.
      LinearLayout llStartStopContainer = (LinearLayout) rootView;

      // Each lookup sets id before searching, so when a break leaves this block, id names the view
      // that was missing.
      id = R.id.program_start;
      TextView programStart = ViewBindings.findChildViewById(rootView, id);
      if (programStart == null) {
        break missingId;
      }

      id = R.id.program_stop;
      TextView programStop = ViewBindings.findChildViewById(rootView, id);
      if (programStop == null) {
        break missingId;
      }

      // Example: if start and stop are found but tvDash is not, id equals R.id.tvDash at the
      // break, and the thrown message ends with that id's resource name.
      id = R.id.tvDash;
      TextView tvDash = ViewBindings.findChildViewById(rootView, id);
      if (tvDash == null) {
        break missingId;
      }

      // Reached only when all three text views are present. The root is cast to LinearLayout
      // without a check.
      return new ProgramStartStopBinding((LinearLayout) rootView, llStartStopContainer,
          programStart, programStop, tvDash);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
