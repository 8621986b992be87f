/*
 * View binding for the program-with-detail layout. It holds the root LinearLayout, a media title
 * text view and a description text view. Unlike the start layouts, it keeps no separate container
 * field. bind requires both text views under the root and throws NullPointerException naming the
 * first one missing.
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

public final class ProgramWithDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final TextView tvDescription;

  public ProgramWithDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView mediaTitle,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.mediaTitle = mediaTitle;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramWithDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramWithDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only for layout parameters; addView attaches the view
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.program_with_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramWithDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The title is checked before the description, so when both are absent the error names
      // media_title.
      id = R.id.media_title;
      TextView mediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check, so binding a view of another type fails
      // with ClassCastException at this point.
      return new ProgramWithDetailBinding((LinearLayout) rootView, mediaTitle, tvDescription);
    }
    // Turns the id left by the failed lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
