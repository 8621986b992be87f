/*
 * Concrete binding for the program media list item. It locates the layout's views once, then on
 * each rebind writes the program title and the program start time into the two text views,
 * formatting the time with the context's time format. The program and context setters set a dirty
 * bit in mDirtyFlags under a lock and request a rebind. executeBindings takes and clears those
 * bits, then recomputes only the texts that depend on them. The index is stored but feeds no view.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.client.R;

public class ProgramMediaSimpleListItemBindingImpl extends ProgramMediaSimpleListItemBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps the ids of the three indicator views to their slots in the array that mapBindings
        // fills. Slots 0, 1 and 2 hold the root layout and the two text views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recording_indicator_playable, 3);
        sViewsWithIds.put(R.id.recording_indicator, 4);
        sViewsWithIds.put(R.id.favorite_indicator, 5);
    }

    public ProgramMediaSimpleListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects six views from the inflated root into an array indexed as described above, then
        // passes that array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ProgramMediaSimpleListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order fixes which view lands in which field: 5 is the favorite indicator, 1 the
        // airing text, 2 the title, 4 the recording indicator and 3 the playable indicator.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        this.programPosterAiring.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills both text views even if no
        // setter has run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the starting all-ones value with just the
                // invalidate-all bit. Both masks used in executeBindings include this bit.
                mDirtyFlags = 0x8L;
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
        // Routes a variable id to its setter. Any id other than 7, 9 or 4 changes nothing and
        // returns false, so the caller can tell the id was not handled.
        if (7 == variableId) {
            setIndex((Integer) variable);
        }
        else if (9 == variableId) {
            setProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else if (4 == variableId) {
            setContext((android.content.Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(@Nullable Integer Index) {
        // Only stores the value. No dirty bit is set and no rebind is requested, so the views do
        // not change on this call.
        this.mIndex = Index;
    }
    @Override
    public void setProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            // Bit 0x2 is part of both masks in executeBindings, so a new program refreshes both
            // the title and the airing time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            // Bit 0x4 is only in mask 0xe. A new context re-formats the airing time but leaves the
            // title untouched.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the same lock the setters use. A setter that runs
        // after this point leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia program = mProgram;
        org.joda.time.format.DateTimeFormatter programMContextDateTimeFormatter = null;
        android.content.Context context = mContext;
        java.lang.String programTitle = null;
        org.joda.time.base.AbstractInstant programMStartTime = null;
        java.lang.String stringValueOfProgramMStartTime = null;

        // Mask 0xe covers program, context and invalidate-all. Example: after only setContext,
        // dirtyFlags is 0x4, so 0x4 & 0xe is 4 and the airing text is rebuilt, while 0x4 & 0xa is
        // 0 and the title is skipped.
        if ((dirtyFlags & 0xeL) != 0) {
                if (program != null) {
                    // read program.mStartTime
                    programMStartTime = program.getMStartTime();
                }
                // read DateFormatHelper.getTimeFormat(context)
                programMContextDateTimeFormatter = fi.lanrovia.hbx.api.client.util.DateFormatHelper.getTimeFormat(context);

                // The time format is fetched even when program is null. With no program or no
                // start time, the string stays null and the airing text view receives null.
                if (programMStartTime != null) {
                    // read program.mStartTime.toString(DateFormatHelper.getTimeFormat(context))
                    stringValueOfProgramMStartTime = programMStartTime.toString(programMContextDateTimeFormatter);
                }
        }
        // Mask 0xa covers program and invalidate-all only, since the title does not depend on
        // context.
        if ((dirtyFlags & 0xaL) != 0) {
                if (program != null) {
                    // read program.getTitle()
                    programTitle = program.getTitle();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterAiring, stringValueOfProgramMStartTime);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this value with 0x8.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x2L: program
        0x4L: context
        0x8L: invalidate all
    */
}
