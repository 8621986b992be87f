/*
 * View binding for the program start layout. inflate creates the layout and hands it to bind. bind
 * checks that the program start text view exists under the root, then returns a holder whose
 * container field is the root LinearLayout itself. If the text view is absent, bind throws
 * NullPointerException naming the missing id.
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

public final class ProgramStartBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llStartStopContainer;

  @NonNull
  public final TextView programStart;

  public ProgramStartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llStartStopContainer, @NonNull TextView programStart) {
    this.rootView = rootView;
    this.llStartStopContainer = llStartStopContainer;
    this.programStart = programStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout parameters. The view is
    // attached explicitly afterwards when requested.
    View root = inflater.inflate(R.layout.program_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramStartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root view itself, so rootView and llStartStopContainer refer to the
      // same LinearLayout.
      LinearLayout llStartStopContainer = (LinearLayout) rootView;

      id = R.id.program_start;
      TextView programStart = ViewBindings.findChildViewById(rootView, id);
      if (programStart == null) {
        // Leaves the labeled block with id still holding the id that was not found. The code after
        // the block turns it into the error message.
        break missingId;
      }

      return new ProgramStartBinding((LinearLayout) rootView, llStartStopContainer, programStart);
    }
    // Reached only on a failed lookup. The numeric id is converted to its resource name so the
    // message identifies which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
