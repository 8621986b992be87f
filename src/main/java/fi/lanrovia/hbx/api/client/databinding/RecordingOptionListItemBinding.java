/*
 * Abstract binding holding a checkbox, three radio buttons and their radio group, plus two
 * bindable variables. Setters are left to the concrete binding, and getters return the stored
 * fields. inflate builds the row from recording_option_list_item through DataBindingUtil's default
 * component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;
import fi.lanrovia.view.ServerRadioButton;

/**
 * Binding for recording_option_list_item: one recording target with its location checkbox and the
 * record / subscribe / do-not-record choices.
 */
public abstract class RecordingOptionListItemBinding extends ViewDataBinding {
  @NonNull
  public final ServerCheckBox cbRecordingLocation;

  @NonNull
  public final ServerRadioButton rbAllEpisodes;

  @NonNull
  public final ServerRadioButton rbDoNotRecord;

  @NonNull
  public final ServerRadioButton rbThisEpisode;

  @NonNull
  public final RadioGroup rgRecordingOptions;

  @Bindable
  public RecordingTargetOption mRecordingTargetOption;

  /**
   * A boxed Boolean, so null is possible and differs from false; callers of
   * getShowOnlyRadioOptions must not unbox it blindly.
   */
  @Bindable
  public Boolean mShowOnlyRadioOptions;

  /**
   * The views are fixed once stored here; both bindable variables start out null.
   */
  public RecordingOptionListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ServerCheckBox cbRecordingLocation, ServerRadioButton rbAllEpisodes,
      ServerRadioButton rbDoNotRecord, ServerRadioButton rbThisEpisode,
      RadioGroup rgRecordingOptions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbRecordingLocation = cbRecordingLocation;
    this.rbAllEpisodes = rbAllEpisodes;
    this.rbDoNotRecord = rbDoNotRecord;
    this.rbThisEpisode = rbThisEpisode;
    this.rgRecordingOptions = rgRecordingOptions;
  }

  /**
   * Abstract, so how the option reaches the views is up to the concrete binding.
   */
  public abstract void setRecordingTargetOption(@Nullable RecordingTargetOption recordingTargetOption);

  @Nullable
  public RecordingTargetOption getRecordingTargetOption() {
    return mRecordingTargetOption;
  }

  public abstract void setShowOnlyRadioOptions(@Nullable Boolean showOnlyRadioOptions);

  @Nullable
  public Boolean getShowOnlyRadioOptions() {
    return mShowOnlyRadioOptions;
  }

  @NonNull
  public static RecordingOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is added to root at once; with false, root only supplies
    // layout parameters, as with LayoutInflater.inflate.
    return ViewDataBinding.<RecordingOptionListItemBinding>inflateInternal(inflater, R.layout.recording_option_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
