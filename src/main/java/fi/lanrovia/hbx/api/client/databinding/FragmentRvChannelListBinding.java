/*
 * Gives typed access to the views of the fragment_rv_channel_list layout, whose root is a
 * RelativeLayout holding the RecyclerView hlistLiveTv. The inflate overloads inflate the layout
 * and pass its root to bind, which checks the child and builds the instance; rootView and
 * fragmentRvChannelList name the same root.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentRvChannelListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fragmentRvChannelList;

  @NonNull
  public final RecyclerView hlistLiveTv;

  public FragmentRvChannelListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fragmentRvChannelList, @NonNull RecyclerView hlistLiveTv) {
    this.rootView = rootView;
    this.fragmentRvChannelList = fragmentRvChannelList;
    this.hlistLiveTv = hlistLiveTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRvChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRvChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching happens just below only on request,
    // and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_rv_channel_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRvChannelListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as this field, and the cast throws ClassCastException if the inflated
      // root is not a RelativeLayout.
      RelativeLayout fragmentRvChannelList = (RelativeLayout) rootView;

      id = R.id.hlist_live_tv;
      RecyclerView hlistLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (hlistLiveTv == null) {
        break missingId;
      }

      return new FragmentRvChannelListBinding((RelativeLayout) rootView, fragmentRvChannelList,
          hlistLiveTv);
    }
    // Reached only through the break above, with id still set to hlist_live_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
