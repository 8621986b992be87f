/*
 * Implements ChannelItemWithProgramBinding for a second layout with the same views as
 * ChannelItemWithProgramBindingImpl: a root LinearLayout holding the watch button, logo, channel
 * name, progress bar and program list. It maps those views, stores the bound variables and tracks
 * a pending pass, but writes nothing to the views, since executeBindings only resets mDirtyFlags.
 * Its slot layout, variable ids and flag values match ChannelItemWithProgramBindingImpl, so either
 * can sit behind the same base type.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.client.R;

public class ChannelItemWithProgramBindingLargeImpl extends ChannelItemWithProgramBinding {

    /**
     * Slots 1 to 5 are filled by id lookup; slot 0 is the root LinearLayout.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.button_watch, 1);
        sViewsWithIds.put(R.id.logo, 2);
        sViewsWithIds.put(R.id.channel_name, 3);
        sViewsWithIds.put(R.id.program_progress_bar, 4);
        sViewsWithIds.put(R.id.program_list, 5);
    }

    public ChannelItemWithProgramBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array, one slot per view, which the private constructor
        // unpacks by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ChannelItemWithProgramBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.ProgressBar) bindings[4]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        // After the root's tag is cleared, setRootTag links the root to this binding and
        // invalidateAll sets the first pending mark.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x20 is used; it keeps hasPendingBindings true until the next
                // executeBindings.
                mDirtyFlags = 0x20L;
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
        // Ids 3 to 7 map to channel, context, currentProgram, datetimePrinter and index; any other
        // id returns false and nothing is stored.
        boolean variableSet = true;
        if (5 == variableId) {
            setCurrentProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else if (7 == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (6 == variableId) {
            setDatetimePrinter((org.joda.time.format.DateTimeFormatter) variable);
        }
        else if (4 == variableId) {
            setContext((android.content.Context) variable);
        }
        else if (3 == variableId) {
            setChannel((fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCurrentProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia CurrentProgram) {
        // Setters assign the superclass fields and nothing else, so a new value neither marks the
        // binding dirty nor triggers a rebind.
        this.mCurrentProgram = CurrentProgram;
    }
    public void setIndex(@Nullable java.lang.Integer Index) {
        this.mIndex = Index;
    }
    public void setDatetimePrinter(@Nullable org.joda.time.format.DateTimeFormatter DatetimePrinter) {
        this.mDatetimePrinter = DatetimePrinter;
    }
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
    }
    public void setChannel(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia Channel) {
        this.mChannel = Channel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resetting the flags is the whole pass: no view is updated from the stored variables.
            mDirtyFlags = 0;
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
