/*
 * Binds one RecordingTargetOption to a single ServerCheckBox whose text shows the option's target
 * string. The setter stores the option, sets a dirty bit and requests a rebind. executeBindings
 * later takes and clears the dirty flags under the object lock and pushes the text onto the
 * checkbox. mDirtyFlags is shared between the setter and the rebind pass, so each read and write
 * of it sits inside synchronized (this).
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;

public class RecordingRemoveOptionListItemBindingImpl extends RecordingRemoveOptionListItemBinding {

    /**
     * Starts at -1 so every bit counts as dirty until the constructor's invalidateAll replaces it
     * with 2.
     */
    public long mDirtyFlags = -1L;

    public RecordingRemoveOptionListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout is mapped into a one-slot array, and its first entry is cast to the checkbox
        // handed to the parent class.
        super(bindingComponent, root, 0, (ServerCheckBox) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]);
        cbRecordingLocation.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            // Copying the flags and zeroing them inside the lock means a setter that runs during
            // this pass sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        String target = null;
        RecordingTargetOption mRecordingTargetOption = this.mRecordingTargetOption;

        // Mask 3 covers bit 1 from setRecordingTargetOption and bit 2 from invalidateAll; after
        // invalidateAll the flags are 2, and 2 & 3 = 2, so the text is refreshed. A null option
        // leaves target null, and null is what the checkbox is given.
        if ((dirtyFlags & 3L) != 0) {

            if (mRecordingTargetOption != null) {
                target = mRecordingTargetOption.getTarget();
            }
        }

        if ((dirtyFlags & 3L) != 0) {
            TextViewBindingAdapter.setText(this.cbRecordingLocation, target);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 10 is accepted; any other id returns false so the caller knows nothing
        // was applied.
        if (10 == variableId) {
            setRecordingTargetOption((RecordingTargetOption) variable);
            variableSet = true;
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRecordingTargetOption(@Nullable RecordingTargetOption RecordingTargetOption) {
        this.mRecordingTargetOption = RecordingTargetOption;
        synchronized(this) {
            // Bit 1 is the option's dirty bit, which executeBindings tests through mask 3.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field change notifications never cause a rebind
        // here.
        return false;
    }

}
