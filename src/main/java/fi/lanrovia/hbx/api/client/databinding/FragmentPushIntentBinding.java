/*
 * Binds the push-intent layout's two children, the drop_targets LinearLayout and a TextView,
 * beneath a LinearLayout root. inflate inflates R.layout.fragment_push_intent and passes the root
 * to bind. bind returns a binding only if both lookups succeed; otherwise it throws with the
 * resource name of the first missing id.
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

public final class FragmentPushIntentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout dropTargets;

  @NonNull
  public final TextView textView;

  public FragmentPushIntentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dropTargets, @NonNull TextView textView) {
    this.rootView = rootView;
    this.dropTargets = dropTargets;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPushIntentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPushIntentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here. Passing attachToParent as true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_push_intent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPushIntentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned first so that a failed lookup leaves it naming the missing view.
      id = R.id.drop_targets;
      LinearLayout dropTargets = ViewBindings.findChildViewById(rootView, id);
      if (dropTargets == null) {
        break missingId;
      }

      // If drop_targets is found but textView is not, id now holds R.id.textView, so the exception
      // names textView.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentPushIntentBinding((LinearLayout) rootView, dropTargets, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
