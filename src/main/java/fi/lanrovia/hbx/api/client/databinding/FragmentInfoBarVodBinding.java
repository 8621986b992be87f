/*
 * Wraps the info bar layout for video on demand, keeping typed references to its FrameLayout root
 * and eight child views so callers skip repeated id lookups. An instance comes from inflate, which
 * builds the layout and hands the root to bind, or from bind called on a view that is already
 * inflated. bind resolves the children one after another and builds the object only when all eight
 * are present; if any is absent, no instance is made and an exception names that id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class FragmentInfoBarVodBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView vodBarDescription;

  @NonNull
  public final TextView vodBarDuration;

  @NonNull
  public final TextView vodBarInfoPrimary;

  @NonNull
  public final TextView vodBarInfoSecondary;

  @NonNull
  public final ImageView vodBarLogo;

  @NonNull
  public final TextView vodBarProgress;

  @NonNull
  public final ProgressBar vodBarProgressBar;

  @NonNull
  public final TextView vodBarTitle;

  /**
   * Stores the views as given, with no checks; going through bind is what ensures none of them is
   * null.
   */
  public FragmentInfoBarVodBinding(@NonNull FrameLayout rootView,
      @NonNull TextView vodBarDescription, @NonNull TextView vodBarDuration,
      @NonNull TextView vodBarInfoPrimary, @NonNull TextView vodBarInfoSecondary,
      @NonNull ImageView vodBarLogo, @NonNull TextView vodBarProgress,
      @NonNull ProgressBar vodBarProgressBar, @NonNull TextView vodBarTitle) {
    this.rootView = rootView;
    this.vodBarDescription = vodBarDescription;
    this.vodBarDuration = vodBarDuration;
    this.vodBarInfoPrimary = vodBarInfoPrimary;
    this.vodBarInfoSecondary = vodBarInfoSecondary;
    this.vodBarLogo = vodBarLogo;
    this.vodBarProgress = vodBarProgress;
    this.vodBarProgressBar = vodBarProgressBar;
    this.vodBarTitle = vodBarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBarVodBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBarVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching is requested, so the parent only supplies
    // layout params and the view is added by hand below; with attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_info_bar_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBarVodBinding bind(@NonNull View rootView) {
    // After a break, id holds the id of the lookup that failed, which is the first missing view in
    // lookup order.
    int id;
    // Any failed lookup leaves this labeled block and skips the constructor; for example, if the
    // logo is absent, the first four lookups succeed, id is vod_bar_logo, and the message carries
    // that resource name.
    missingId: {
      id = R.id.vod_bar_description;
      TextView vodBarDescription = ViewBindings.findChildViewById(rootView, id);
      if (vodBarDescription == null) {
        break missingId;
      }

      id = R.id.vod_bar_duration;
      TextView vodBarDuration = ViewBindings.findChildViewById(rootView, id);
      if (vodBarDuration == null) {
        break missingId;
      }

      id = R.id.vod_bar_info_primary;
      TextView vodBarInfoPrimary = ViewBindings.findChildViewById(rootView, id);
      if (vodBarInfoPrimary == null) {
        break missingId;
      }

      id = R.id.vod_bar_info_secondary;
      TextView vodBarInfoSecondary = ViewBindings.findChildViewById(rootView, id);
      if (vodBarInfoSecondary == null) {
        break missingId;
      }

      id = R.id.vod_bar_logo;
      ImageView vodBarLogo = ViewBindings.findChildViewById(rootView, id);
      if (vodBarLogo == null) {
        break missingId;
      }

      id = R.id.vod_bar_progress;
      TextView vodBarProgress = ViewBindings.findChildViewById(rootView, id);
      if (vodBarProgress == null) {
        break missingId;
      }

      id = R.id.vod_bar_progress_bar;
      ProgressBar vodBarProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (vodBarProgressBar == null) {
        break missingId;
      }

      id = R.id.vod_bar_title;
      TextView vodBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (vodBarTitle == null) {
        break missingId;
      }

      // The cast expects the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here, after every child was found.
      return new FragmentInfoBarVodBinding((FrameLayout) rootView, vodBarDescription,
          vodBarDuration, vodBarInfoPrimary, vodBarInfoSecondary, vodBarLogo, vodBarProgress,
          vodBarProgressBar, vodBarTitle);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
