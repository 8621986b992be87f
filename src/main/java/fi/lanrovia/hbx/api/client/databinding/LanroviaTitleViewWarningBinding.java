/*
 * Looks up a SearchOrbView and two TextViews by id under a given view and keeps them as fields. It
 * fails fast, naming the first view it cannot find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.SearchOrbView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

/**
 * View binding for lanrovia_title_view_warning. The layout is inflated straight into parent, and
 * parent becomes the root view.
 */
public final class LanroviaTitleViewWarningBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final SearchOrbView titleOrb;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView warningText;

  public LanroviaTitleViewWarningBinding(@NonNull View rootView,
      @NonNull SearchOrbView titleOrb, @NonNull TextView titleTv, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.titleOrb = titleOrb;
    this.titleTv = titleTv;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LanroviaTitleViewWarningBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required, since the inflated views go straight into it and bind then searches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.lanrovia_title_view_warning, parent);
    return bind(parent);
  }

  @NonNull
  public static LanroviaTitleViewWarningBinding bind(@NonNull View rootView) {
    // id always holds the id being searched, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block. The method returns from inside the
    // block only when all three views are found.
    missingId: {
      id = R.id.title_orb;
      SearchOrbView titleOrb = ViewBindings.findChildViewById(rootView, id);
      if (titleOrb == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new LanroviaTitleViewWarningBinding((View) rootView, titleOrb, titleTv, warningText);
    }
    // getResourceName gives the full package:type/name form, which the message carries. For a
    // missing title_tv, the message ends in that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
