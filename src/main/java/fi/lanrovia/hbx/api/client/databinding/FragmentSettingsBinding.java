/*
 * Gives typed access to the fragment_settings layout: three ServerTextView views and a TableLayout
 * under a root LinearLayout. Both inflate overloads end in bind, which looks up the four children
 * in field order and either builds the instance or throws an error naming the first one that is
 * absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ServerTextView buttonLogout;

  @NonNull
  public final ServerTextView buttonSendLogcat;

  @NonNull
  public final ServerTextView pageHeader;

  @NonNull
  public final TableLayout tableSettings;

  /**
   * Assigns without checking; bind is what makes the non-null annotations true for the instances
   * it returns.
   */
  public FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ServerTextView buttonLogout, @NonNull ServerTextView buttonSendLogcat,
      @NonNull ServerTextView pageHeader, @NonNull TableLayout tableSettings) {
    this.rootView = rootView;
    this.buttonLogout = buttonLogout;
    this.buttonSendLogcat = buttonSendLogcat;
    this.pageHeader = pageHeader;
    this.tableSettings = tableSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters and does not attach the view; attaching
    // is done below only on request, so parent must be non-null then.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below, with id
    // still set to the id that was searched for.
    missingId: {
      id = R.id.button_logout;
      ServerTextView buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.button_send_logcat;
      ServerTextView buttonSendLogcat = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendLogcat == null) {
        break missingId;
      }

      id = R.id.page_header;
      ServerTextView pageHeader = ViewBindings.findChildViewById(rootView, id);
      if (pageHeader == null) {
        break missingId;
      }

      id = R.id.table_settings;
      TableLayout tableSettings = ViewBindings.findChildViewById(rootView, id);
      if (tableSettings == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all four lookups succeed, so a wrong root type
      // shows up as ClassCastException rather than as the missing-view error.
      return new FragmentSettingsBinding((LinearLayout) rootView, buttonLogout, buttonSendLogcat,
          pageHeader, tableSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
