/*
 * Binds the remove-options layout: the bt_cancel and bt_save views, a ProgressBar, an options
 * RecyclerView, title and description TextViews, and the remove_from_target view. inflate inflates
 * R.layout.fragment_remove_options and passes its root to bind. bind resolves seven children by id
 * in order and throws with the first missing id's resource name. The root itself also fills
 * llOptionsContainer.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class FragmentRemoveOptionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ServerTextView btCancel;

  @NonNull
  public final ServerTextView btSave;

  @NonNull
  public final ProgressBar deletingIndicator;

  /**
   * Same object as rootView. bind does not look this up by id but reuses the root.
   */
  @NonNull
  public final LinearLayout llOptionsContainer;

  @NonNull
  public final RecyclerView lvOptions;

  @NonNull
  public final TextView mediaDescription;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final ServerTextView removeFromTarget;

  /**
   * Stores each argument unchanged. The non-null guarantee comes from bind, which returns only
   * after every lookup has succeeded.
   */
  public FragmentRemoveOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull ServerTextView btCancel, @NonNull ServerTextView btSave,
      @NonNull ProgressBar deletingIndicator, @NonNull LinearLayout llOptionsContainer,
      @NonNull RecyclerView lvOptions, @NonNull TextView mediaDescription,
      @NonNull TextView mediaTitle, @NonNull ServerTextView removeFromTarget) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btSave = btSave;
    this.deletingIndicator = deletingIndicator;
    this.llOptionsContainer = llOptionsContainer;
    this.lvOptions = lvOptions;
    this.mediaDescription = mediaDescription;
    this.mediaTitle = mediaTitle;
    this.removeFromTarget = removeFromTarget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoveOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, leaving placement of getRoot() to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoveOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not parent, comes back for bind. When
    // attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_remove_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoveOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it still identifies the view that came
      // back null.
      id = R.id.bt_cancel;
      ServerTextView btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.bt_save;
      ServerTextView btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      id = R.id.deleting_indicator;
      ProgressBar deletingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (deletingIndicator == null) {
        break missingId;
      }

      // Taken from the root without a null check. A root that is not a LinearLayout throws
      // ClassCastException here, so a missing bt_cancel, bt_save or deleting_indicator is reported
      // before a wrong root type is.
      LinearLayout llOptionsContainer = (LinearLayout) rootView;

      id = R.id.lv_options;
      // Found by id like the other children. Its adapter and layout manager are not set here, so
      // the caller must supply them.
      RecyclerView lvOptions = ViewBindings.findChildViewById(rootView, id);
      if (lvOptions == null) {
        break missingId;
      }

      id = R.id.media_description;
      TextView mediaDescription = ViewBindings.findChildViewById(rootView, id);
      if (mediaDescription == null) {
        break missingId;
      }

      id = R.id.media_title;
      TextView mediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.remove_from_target;
      ServerTextView removeFromTarget = ViewBindings.findChildViewById(rootView, id);
      if (removeFromTarget == null) {
        break missingId;
      }

      // rootView is passed both as the root and as llOptionsContainer, so the two fields refer to
      // one view.
      return new FragmentRemoveOptionsBinding((LinearLayout) rootView, btCancel, btSave,
          deletingIndicator, llOptionsContainer, lvOptions, mediaDescription, mediaTitle,
          removeFromTarget);
    }
    // Turns the stored id into its full resource name for the message. For example, with
    // lv_options absent, the exception names lv_options even if media_title is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
