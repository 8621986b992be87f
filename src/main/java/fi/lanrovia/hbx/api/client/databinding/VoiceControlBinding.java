/*
 * Holds direct references to the voice control layout's LinearLayout root, its device GridView and
 * its voice log ListView. Both inflate methods create the layout and pass it to bind, which looks
 * up the two children by id and throws with the missing id's resource name if either one is
 * absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class VoiceControlBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final GridView deviceGrid;

  @NonNull
  public final ListView lvVoiceLog;

  public VoiceControlBinding(@NonNull LinearLayout rootView, @NonNull GridView deviceGrid,
      @NonNull ListView lvVoiceLog) {
    this.rootView = rootView;
    this.deviceGrid = deviceGrid;
    this.lvVoiceLog = lvVoiceLog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoiceControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always runs on the root
    // view; passing true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.voice_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceControlBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out leaves id on the view that was
    // not found, and the exception names that view.
    missingId: {
      id = R.id.device_grid;
      GridView deviceGrid = ViewBindings.findChildViewById(rootView, id);
      if (deviceGrid == null) {
        break missingId;
      }

      id = R.id.lv_voice_log;
      ListView lvVoiceLog = ViewBindings.findChildViewById(rootView, id);
      if (lvVoiceLog == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new VoiceControlBinding((LinearLayout) rootView, deviceGrid, lvVoiceLog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
