/*
 * Wraps generic_fragment_list, whose root is a RecyclerView, and exposes that view both as
 * rootView and as genericRecyclerView. Both inflate overloads end in bind, which only checks and
 * casts the root.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

public final class GenericFragmentListBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  @NonNull
  public final RecyclerView genericRecyclerView;

  public GenericFragmentListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView genericRecyclerView) {
    this.rootView = rootView;
    this.genericRecyclerView = genericRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericFragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericFragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout parameters, then added by hand when
    // attachToParent is true. The one-argument overload never attaches.
    View root = inflater.inflate(R.layout.generic_fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericFragmentListBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, hence this explicit check.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView genericRecyclerView = (RecyclerView) rootView;

    return new GenericFragmentListBinding((RecyclerView) rootView, genericRecyclerView);
  }
}
