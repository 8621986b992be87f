/*
 * Implements the program_hlist_item binding: a ProgramMedia's title goes into the title view and
 * its start time into the aired view. setProgram sets bit 0x2 and invalidateAll bit 0x4, while the
 * index is stored without a bit. executeBindings snapshots and clears the bits under the lock.
 * Every update block uses the same mask, 0x6, so any pending work refreshes both views.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

public class ProgramHlistItemBindingImpl extends ProgramHlistItemBinding {

    /**
     * Views without expressions (logo container, logo, channel logo) go to slots 3 to 5; slots 0
     * to 2 hold the root, the title and the aired text.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logo_container, 3);
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(R.id.channel_logo, 5);
    }
    /**
     * All bits stay set until the constructor's invalidateAll sets the flags to 0x4.
     */
    public long mDirtyFlags = -1L;

    public ProgramHlistItemBindingImpl(
            @Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(
                bindingComponent,
                root,
                mapBindings(bindingComponent, root, 6, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    private ProgramHlistItemBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(
                bindingComponent,
                root,
                0, (android.widget.ImageView) bindings[5], (android.widget.ImageView) bindings[4], (android.widget.RelativeLayout) bindings[3], (android.widget.RelativeLayout) bindings[0], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[1]);
        this.mediaItem.setTag(null);
        this.programPosterAired.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-refresh bit for this binding and sits inside the 0x6 mask, so it
            // refreshes both texts.
            mDirtyFlags = 4L;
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
        // Id 7 goes to the index and 9 to the program; this layout has no context variable, so id
        // 4 and any other id return false.
        if (7 == variableId) {
            setIndex((Integer) variable);
        }
        else if (9 == variableId) {
            setProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(@Nullable Integer Index) {
        // Stores the index without a dirty bit or rebind; executeBindings never reads it.
        this.mIndex = Index;
    }

    @Override
    public void setProgram(@Nullable ProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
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
            // Snapshot and clear under the lock, so a setProgram during this pass marks work for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia program = mProgram;
        java.lang.String programTitle = null;
        org.joda.time.DateTime programMStartTime = null;

        // A null program leaves both the title and the start time null, and both are still passed
        // to the view setters below.
        if ((dirtyFlags & 0x6L) != 0) {
                if (program != null) {
                    // read program.title
                    programTitle = program.getTitle();
                    // read program.mStartTime
                    programMStartTime = program.getMStartTime();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The raw DateTime is handed to setAiredText; any formatting is left to that adapter.
            fi.lanrovia.hbx.api.client.util.BindingUtilsJKt.setAiredText(this.programPosterAired, programMStartTime);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
}
