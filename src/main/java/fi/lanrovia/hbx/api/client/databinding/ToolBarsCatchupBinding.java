/*
 * Binds the tool_bars_catchup layout to typed fields under a ConstraintLayout root: three Flow
 * helpers that group the channel, date and order dropdown controls, five image views, a TextView,
 * an AppCompatTextView and a ServerTextView for a limit warning. inflate creates the layout
 * without attaching it, adds it to the parent if asked, and hands it to bind. bind looks up all
 * eleven children by id in a fixed order. If any child is absent, it stops at the first missing
 * one and throws a NullPointerException that reports that resource name, so bind never returns a
 * binding with a null field.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class ToolBarsCatchupBinding implements ViewBinding {
  /**
   * The top of the layout, returned by getRoot. bind sets it by casting the view it was given, so
   * it is the same object the caller inflated or supplied.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Flow buttonChannelDropdown;

  @NonNull
  public final Flow buttonDateDropdown;

  @NonNull
  public final Flow buttonOrderDropdown;

  @NonNull
  public final ImageView ivChannelDropDown;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final ImageView ivDateDropDown;

  @NonNull
  public final ImageView ivDateSelector;

  @NonNull
  public final ImageView ivSort;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final ServerTextView tvLimitWarning;

  public ToolBarsCatchupBinding(@NonNull ConstraintLayout rootView,
      @NonNull Flow buttonChannelDropdown, @NonNull Flow buttonDateDropdown,
      @NonNull Flow buttonOrderDropdown, @NonNull ImageView ivChannelDropDown,
      @NonNull ImageView ivChannelLogo, @NonNull ImageView ivDateDropDown,
      @NonNull ImageView ivDateSelector, @NonNull ImageView ivSort, @NonNull TextView tvChannelName,
      @NonNull AppCompatTextView tvDate, @NonNull ServerTextView tvLimitWarning) {
    this.rootView = rootView;
    this.buttonChannelDropdown = buttonChannelDropdown;
    this.buttonDateDropdown = buttonDateDropdown;
    this.buttonOrderDropdown = buttonOrderDropdown;
    this.ivChannelDropDown = ivChannelDropDown;
    this.ivChannelLogo = ivChannelLogo;
    this.ivDateDropDown = ivDateDropDown;
    this.ivDateSelector = ivDateSelector;
    this.ivSort = ivSort;
    this.tvChannelName = tvChannelName;
    this.tvDate = tvDate;
    this.tvLimitWarning = tvLimitWarning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolBarsCatchupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolBarsCatchupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent but not attached, so it gets layout parameters that
    // suit that parent. The addView call below then attaches it when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.tool_bars_catchup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolBarsCatchupBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up. When a lookup fails, id still names that view, and
    // the code after the labeled block uses it for the error message. For example, if iv_sort is
    // absent, the first seven lookups succeed, id is left at R.id.iv_sort, and the exception names
    // that resource.
    int id;
    missingId: {
      id = R.id.button_channel_dropdown;
      Flow buttonChannelDropdown = ViewBindings.findChildViewById(rootView, id);
      if (buttonChannelDropdown == null) {
        break missingId;
      }

      id = R.id.button_date_dropdown;
      Flow buttonDateDropdown = ViewBindings.findChildViewById(rootView, id);
      if (buttonDateDropdown == null) {
        break missingId;
      }

      id = R.id.button_order_dropdown;
      Flow buttonOrderDropdown = ViewBindings.findChildViewById(rootView, id);
      if (buttonOrderDropdown == null) {
        break missingId;
      }

      id = R.id.iv_channel_drop_down;
      ImageView ivChannelDropDown = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelDropDown == null) {
        break missingId;
      }

      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.iv_date_drop_down;
      ImageView ivDateDropDown = ViewBindings.findChildViewById(rootView, id);
      if (ivDateDropDown == null) {
        break missingId;
      }

      id = R.id.iv_date_selector;
      ImageView ivDateSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivDateSelector == null) {
        break missingId;
      }

      id = R.id.iv_sort;
      ImageView ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_date;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_limit_warning;
      ServerTextView tvLimitWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitWarning == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup has succeeded. A root
      // of any other type throws ClassCastException at this point.
      return new ToolBarsCatchupBinding((ConstraintLayout) rootView, buttonChannelDropdown,
          buttonDateDropdown, buttonOrderDropdown, ivChannelDropDown, ivChannelLogo, ivDateDropDown,
          ivDateSelector, ivSort, tvChannelName, tvDate, tvLimitWarning);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows which entry is missing instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
