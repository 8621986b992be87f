/*
 * Wraps a layout whose root is itself a ListView, exposing that one view as both root and list.
 * bind looks up no children. It rejects a null root and casts, so a root of another type throws
 * ClassCastException.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

/**
 * A view binding implementation for {@code layout/bootstrap.xml} layout file.
 */
@SuppressWarnings("unused")
public final class BootstrapBinding implements ViewBinding {
  @NonNull
  public final ListView root;

  @NonNull
  public final ListView list;

  public BootstrapBinding(@NonNull ListView root, @NonNull ListView list) {
    this.root = root;
    this.list = list;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return root;
  }

  @NonNull
  public static BootstrapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BootstrapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done manually. A null parent
    // with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.bootstrap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BootstrapBinding bind(@NonNull View rootView) {
    // Needed because no lookup touches rootView before the cast. A null would pass the cast and
    // produce a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as root, since the layout has no children to look up.
    ListView list = (ListView) rootView;

    return new BootstrapBinding((ListView) rootView, list);
  }
}
