/*
 * Binds the item detail layout, whose root is itself a single TextView, so rootView and itemDetail
 * are the same object and no child lookup is needed.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentItemDetailBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView itemDetail;

  public FragmentItemDetailBinding(@NonNull TextView rootView, @NonNull TextView itemDetail) {
    this.rootView = rootView;
    this.itemDetail = itemDetail;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemDetailBinding bind(@NonNull View rootView) {
    // This explicit null check stands in for the child lookups, which are the checks that would
    // otherwise reject a bad root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView; any other view type throws ClassCastException.
    TextView itemDetail = (TextView) rootView;

    // The same view is passed twice, once as the root and once as the named field.
    return new FragmentItemDetailBinding(itemDetail, itemDetail);
  }
}
