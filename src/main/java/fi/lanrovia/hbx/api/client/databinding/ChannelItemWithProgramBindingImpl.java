/*
 * Implements ChannelItemWithProgramBinding for a layout whose root LinearLayout holds the watch
 * button, logo, channel name, progress bar and program list. The setters only store values, and
 * executeBindings merely clears the dirty flags, so this class writes nothing to the views; it
 * maps them and records the variables. The flag bookkeeping still runs: invalidateAll in the
 * constructor marks a pending pass, and hasPendingBindings reports it until executeBindings has
 * run.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.client.R;

public class ChannelItemWithProgramBindingImpl extends ChannelItemWithProgramBinding {

    /**
     * All five child views are found by id into slots 1 to 5; slot 0 is the root, which has no
     * entry here.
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

    public ChannelItemWithProgramBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ChannelItemWithProgramBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are taken by slot: button_watch from 1, logo from 2, channel_name from 3,
        // program_progress_bar from 4 and program_list from 5; the local field count is 0.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.ProgressBar) bindings[4]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the only bit this class ever sets, and only hasPendingBindings reads it
                // back.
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
        // Accepts ids 3, 4, 5, 6 and 7; id 8, which the wide top-poster binding maps to
        // nextProgram, returns false here because this binding declares no next-program setter.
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
        // Stores the value in the superclass field without setting a dirty bit or requesting a
        // rebind; the other setters below behave the same way.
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
            // Clears the pending mark and writes no view, so the variables set above are not
            // displayed by this class.
            mDirtyFlags = 0;
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
