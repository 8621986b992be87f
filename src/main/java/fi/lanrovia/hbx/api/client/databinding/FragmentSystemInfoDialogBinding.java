/*
 * Gives typed access to the fragment_system_info_dialog layout: a root RelativeLayout holding a
 * ServerTextView, a LinearLayout and six TextViews. The inflate overloads inflate the layout and
 * hand it to bind, which runs eight lookups in field order and builds the instance only when all
 * of them succeed.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class FragmentSystemInfoDialogBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ServerTextView appName;

  @NonNull
  public final LinearLayout infoKeys;

  @NonNull
  public final TextView systemAccountEmail;

  @NonNull
  public final TextView systemAccountFullName;

  @NonNull
  public final TextView systemAccountUsername;

  @NonNull
  public final TextView systemRelease;

  @NonNull
  public final TextView systemServer;

  @NonNull
  public final TextView systemVersion;

  /**
   * Performs no checks; instances from bind have every field non-null because bind calls this only
   * after all lookups succeed.
   */
  public FragmentSystemInfoDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ServerTextView appName, @NonNull LinearLayout infoKeys,
      @NonNull TextView systemAccountEmail, @NonNull TextView systemAccountFullName,
      @NonNull TextView systemAccountUsername, @NonNull TextView systemRelease,
      @NonNull TextView systemServer, @NonNull TextView systemVersion) {
    this.rootView = rootView;
    this.appName = appName;
    this.infoKeys = infoKeys;
    this.systemAccountEmail = systemAccountEmail;
    this.systemAccountFullName = systemAccountFullName;
    this.systemAccountUsername = systemAccountUsername;
    this.systemRelease = systemRelease;
    this.systemServer = systemServer;
    this.systemVersion = systemVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSystemInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout parameters declared on the XML root are not applied
    // and the result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSystemInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters and never attaches the view; attaching
    // is done below on request, so parent must be non-null then.
    View root = inflater.inflate(R.layout.fragment_system_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSystemInfoDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id, searches the root's descendants for it and breaks out on null, so the
    // first absent view in field order is the one reported.
    missingId: {
      id = R.id.app_name;
      ServerTextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.info_keys;
      // The generic lookup result is assigned as a LinearLayout, so a view of another class with
      // this id throws ClassCastException instead of breaking out.
      LinearLayout infoKeys = ViewBindings.findChildViewById(rootView, id);
      if (infoKeys == null) {
        break missingId;
      }

      id = R.id.system_account_email;
      TextView systemAccountEmail = ViewBindings.findChildViewById(rootView, id);
      if (systemAccountEmail == null) {
        break missingId;
      }

      id = R.id.system_account_full_name;
      TextView systemAccountFullName = ViewBindings.findChildViewById(rootView, id);
      if (systemAccountFullName == null) {
        break missingId;
      }

      id = R.id.system_account_username;
      TextView systemAccountUsername = ViewBindings.findChildViewById(rootView, id);
      if (systemAccountUsername == null) {
        break missingId;
      }

      id = R.id.system_release;
      TextView systemRelease = ViewBindings.findChildViewById(rootView, id);
      if (systemRelease == null) {
        break missingId;
      }

      id = R.id.system_server;
      TextView systemServer = ViewBindings.findChildViewById(rootView, id);
      if (systemServer == null) {
        break missingId;
      }

      id = R.id.system_version;
      TextView systemVersion = ViewBindings.findChildViewById(rootView, id);
      if (systemVersion == null) {
        break missingId;
      }

      // The root cast to RelativeLayout comes only after all eight lookups, so a wrong root type
      // fails here with ClassCastException.
      return new FragmentSystemInfoDialogBinding((RelativeLayout) rootView, appName, infoKeys,
          systemAccountEmail, systemAccountFullName, systemAccountUsername, systemRelease,
          systemServer, systemVersion);
    }
    // For example, if system_server is missing but the six views before it are present, id still
    // holds R.id.system_server and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
