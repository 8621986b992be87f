/*
 * Abstract binding with one checkbox and one bindable option. Its setter is left to the concrete
 * binding and its getter returns the stored field. inflate builds the row from
 * recording_remove_option_list_item.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;

/**
 * Binding for recording_remove_option_list_item: a single checkbox labelled with the target of a
 * recording that can be removed.
 */
public abstract class RecordingRemoveOptionListItemBinding extends ViewDataBinding {
  @NonNull
  public final ServerCheckBox cbRecordingLocation;

  /**
   * Null until assigned; getRecordingTargetOption returns it unchanged.
   */
  @Bindable
  public RecordingTargetOption mRecordingTargetOption;

  /**
   * Only one view is passed in, so this row has no radio choices, unlike the recording option row.
   */
  public RecordingRemoveOptionListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ServerCheckBox cbRecordingLocation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbRecordingLocation = cbRecordingLocation;
  }

  public abstract void setRecordingTargetOption(@Nullable RecordingTargetOption recordingTargetOption);

  @Nullable
  public RecordingTargetOption getRecordingTargetOption() {
    return mRecordingTargetOption;
  }

  @NonNull
  public static RecordingRemoveOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component; with attachToRoot false the caller adds the
    // returned root view itself.
    return ViewDataBinding.<RecordingRemoveOptionListItemBinding>inflateInternal(inflater, R.layout.recording_remove_option_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
