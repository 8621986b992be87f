/*
 * Binds one recording option row, a checkbox, a radio group and three radio buttons, to a
 * RecordingTargetOption and a showOnlyRadioOptions flag. Setters store a value, set a bit in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * lock and writes text, error, checked state and visibility only to the views whose inputs
 * changed. Clicks on the three radio buttons reach _internalCallbackOnClick through numbered
 * callbacks, which call select on whatever option is held at click time. Bit 0x1 marks the option,
 * 0x2 the flag and 0x4 a full refresh.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.generated.callback.OnClickListener;
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;
import fi.lanrovia.view.ServerRadioButton;

public class RecordingOptionListItemBindingImpl extends RecordingOptionListItemBinding implements OnClickListener.Listener {

    /**
     * Starts with all bits set, but the constructor's invalidateAll call replaces that with 0x4
     * before any rebind. Every read and write below holds the instance lock.
     */
    public long mDirtyFlags = -1L;
    /**
     * Each callback carries the source id that _internalCallbackOnClick switches on: 1 for
     * rbThisEpisode, 2 for rbAllEpisodes and 3 for rbDoNotRecord, as wired at the end of
     * executeBindings.
     */
    @Nullable
    public final OnClickListener mCallback2;
    @Nullable
    public final OnClickListener mCallback3;
    @Nullable
    public final OnClickListener mCallback1;

    public RecordingOptionListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, null));
    }
    private RecordingOptionListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes follow the 6 views mapBindings collected: 0 is the root LinearLayout, 1 the
        // checkbox, 2 the radio group and 3 to 5 the radio buttons. Zero local fields means no
        // observable is tracked, which matches onFieldChange.
        super(bindingComponent, root, 0
            , (ServerCheckBox) bindings[1]
            , (ServerRadioButton) bindings[4]
            , (ServerRadioButton) bindings[5]
            , (ServerRadioButton) bindings[3]
            , (RadioGroup) bindings[2]
            );
        // Clears the layout tags mapBindings used to find these views, then tags the root with
        // this binding.
        this.cbRecordingLocation.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.rbAllEpisodes.setTag(null);
        this.rbDoNotRecord.setTag(null);
        this.rbThisEpisode.setTag(null);
        this.rgRecordingOptions.setTag(null);
        setRootTag(root);
        // The callbacks exist before invalidateAll marks the 0x4 bit, which is what makes
        // executeBindings attach them.
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags. 0x4 alone passes every mask executeBindings
                // tests (0x7, 0x5, 0x6, 0x4), so one pass refreshes all views and attaches the
                // listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (10 == variableId) {
            setRecordingTargetOption((RecordingTargetOption) variable);
        }
        else if (11 == variableId) {
            setShowOnlyRadioOptions((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecordingTargetOption(@Nullable RecordingTargetOption RecordingTargetOption) {
        // Only the dirty bit is written under the lock, not the field. The id reported here, 10,
        // is the same id setVariable accepts for this value.
        this.mRecordingTargetOption = RecordingTargetOption;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setShowOnlyRadioOptions(@Nullable java.lang.Boolean ShowOnlyRadioOptions) {
        // Same pattern as the option setter, using bit 0x2 and id 11.
        this.mShowOnlyRadioOptions = ShowOnlyRadioOptions;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the bits in one locked step, so a setter that runs during this
            // pass sets a fresh bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecordingTargetOption recordingTargetOption = mRecordingTargetOption;
        java.lang.Boolean showOnlyRadioOptions = mShowOnlyRadioOptions;
        java.lang.String cbRecordingLocationGetError = null;
        java.lang.String recordingTargetOptionTarget = null;
        boolean recordingTargetOptionContinuousRecording = false;
        boolean recordingTargetOptionFavoriteRecording = false;
        boolean recordingTargetOptionHasSubscriptionOption = false;
        boolean recordingTargetOptionHasRecordingOption = false;
        RecordingTargetOption.Selection recordingTargetOptionGetSelection = null;
        boolean selectionIsNotDoNotRecord = false;
        int allEpisodesVisibility = 0;
        int thisEpisodeVisibility = 0;
        boolean safeUnboxShowOnlyRadioOptions = false;
        int doNotRecordVisibility = 0;
        int targetOptionVisibility = 0;
        boolean thisEpisodeChecked = false;
        boolean recordingLocationChecked = true;
        int recordingOptionContentVisibility = 0;

        // Bits above 0x4 are only ORed into the local copy to record which branch a value took. Of
        // those, only 0x10 (favorite recording) and 0x20 (selection is DO_NOT_RECORD) are tested
        // later.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                // A null option leaves every derived value at its default: null text and error and
                // all booleans false, so rbAllEpisodes and rbThisEpisode become GONE.
                if (recordingTargetOption != null) {
                    // read recordingTargetOption.continuousRecording
                    recordingTargetOptionContinuousRecording = recordingTargetOption.isContinuousRecording();
                    // read recordingTargetOption.error
                    cbRecordingLocationGetError = recordingTargetOption.getError();
                    // read recordingTargetOption.favoriteRecording
                    recordingTargetOptionFavoriteRecording = recordingTargetOption.isFavoriteRecording();
                    // read recordingTargetOption.hasSubscriptionOption
                    recordingTargetOptionHasSubscriptionOption = recordingTargetOption.getHasSubscriptionOption();
                    // read recordingTargetOption.target
                    recordingTargetOptionTarget = recordingTargetOption.getTarget();
                    // read recordingTargetOption.hasRecordingOption
                    recordingTargetOptionHasRecordingOption = recordingTargetOption.getHasRecordingOption();
                }
                if(recordingTargetOptionFavoriteRecording) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
                if(recordingTargetOptionHasSubscriptionOption) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
                if(recordingTargetOptionHasRecordingOption) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
                allEpisodesVisibility = recordingTargetOptionHasSubscriptionOption ? View.VISIBLE : View.GONE;
                thisEpisodeVisibility = recordingTargetOptionHasRecordingOption ? View.VISIBLE : View.GONE;
            }

            // The selection is read when either input changed, not only the option, because the
            // location checkbox below depends on both. A null option gives a null selection, which
            // counts as not DO_NOT_RECORD.
            if (recordingTargetOption != null) {
                // read recordingTargetOption.selection
                recordingTargetOptionGetSelection = recordingTargetOption.getSelection();
            }
            // read recordingTargetOption.selection != Selection.DO_NOT_RECORD
            selectionIsNotDoNotRecord = recordingTargetOptionGetSelection != RecordingTargetOption.Selection.DO_NOT_RECORD;
            if(selectionIsNotDoNotRecord) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // read showOnlyRadioOptions
                safeUnboxShowOnlyRadioOptions = ViewDataBinding.safeUnbox(showOnlyRadioOptions);
                if(safeUnboxShowOnlyRadioOptions) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                doNotRecordVisibility = safeUnboxShowOnlyRadioOptions ? View.VISIBLE : View.GONE;
                targetOptionVisibility = safeUnboxShowOnlyRadioOptions ? View.GONE : View.VISIBLE;
        }

        // Computed only for favorite recordings. For example, favorite true with continuous false
        // gives checked true, while continuous true gives false.
        if ((dirtyFlags & 0x10L) != 0) {
                // read !continuousRecording
                thisEpisodeChecked = !recordingTargetOptionContinuousRecording;
        }
        // When the selection is DO_NOT_RECORD, the flag is needed below even if only the option
        // changed, so it is unboxed again here.
        if ((dirtyFlags & 0x20L) != 0) {
                // read showOnlyRadioOptions
                safeUnboxShowOnlyRadioOptions = ViewDataBinding.safeUnbox(showOnlyRadioOptions);
            if ((dirtyFlags & 0x6L) != 0) {
                if(safeUnboxShowOnlyRadioOptions) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
            }
        }
        // "this episode" is only checked for favorite recordings that are not continuous
        if ((dirtyFlags & 0x5L) == 0 || !recordingTargetOptionFavoriteRecording) {
                thisEpisodeChecked = false;
        }
        if ((dirtyFlags & 0x7L) != 0) {
                // The location checkbox stays checked unless the selection is DO_NOT_RECORD, in
                // which case it follows the flag. DO_NOT_RECORD with the flag false gives
                // unchecked and hides rgRecordingOptions; with the flag true, both stay on.
                if (!selectionIsNotDoNotRecord) {
                    recordingLocationChecked = safeUnboxShowOnlyRadioOptions;
                }
                if(recordingLocationChecked) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            recordingOptionContentVisibility = recordingLocationChecked ? View.VISIBLE : View.GONE;
        }
        else {
            recordingLocationChecked = false;
        }
        // Each group of view writes uses the same mask as the values it reads, so a view is
        // touched only when one of its inputs changed.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.cbRecordingLocation, recordingTargetOptionTarget);
            this.cbRecordingLocation.setError(cbRecordingLocationGetError);
            this.rbAllEpisodes.setVisibility(allEpisodesVisibility);
            CompoundButtonBindingAdapter.setChecked(this.rbAllEpisodes, recordingTargetOptionContinuousRecording);
            this.rbThisEpisode.setVisibility(thisEpisodeVisibility);
            CompoundButtonBindingAdapter.setChecked(this.rbThisEpisode, thisEpisodeChecked);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.cbRecordingLocation.setVisibility(targetOptionVisibility);
            this.rbDoNotRecord.setVisibility(doNotRecordVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.cbRecordingLocation, recordingLocationChecked);
            this.rgRecordingOptions.setVisibility(recordingOptionContentVisibility);
        }
        // Listeners are set only during a full refresh, and they don't need resetting after that
        // because each callback reads the current option when clicked.
        if ((dirtyFlags & 0x4L) != 0) {
            this.rbAllEpisodes.setOnClickListener(mCallback2);
            this.rbDoNotRecord.setOnClickListener(mCallback3);
            this.rbThisEpisode.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Reads the field at click time, so the most recently set option receives the selection,
        // and with no option a click does nothing. Source 1 selects RECORD, 2 SUBSCRIBE and 3
        // DO_NOT_RECORD, and any other id is ignored.
        RecordingTargetOption recordingTargetOption = mRecordingTargetOption;

        switch(sourceId) {
            case 1: {
                if (recordingTargetOption != null) {
                    recordingTargetOption.select(RecordingTargetOption.Selection.RECORD);
                }
                break;
            }
            case 2: {
                if (recordingTargetOption != null) {
                    recordingTargetOption.select(RecordingTargetOption.Selection.SUBSCRIBE);
                }
                break;
            }
            case 3: {
                if (recordingTargetOption != null) {
                    recordingTargetOption.select(RecordingTargetOption.Selection.DO_NOT_RECORD);
                }
                break;
            }
        }
    }
}
