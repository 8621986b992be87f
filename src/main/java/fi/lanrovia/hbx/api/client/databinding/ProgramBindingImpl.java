/*
 * Binds a ProgramMedia and a Context onto a program row: the title text, a formatted start time,
 * and a start-time width chosen by the 12- or 24-hour setting. Each setter stores its value, sets
 * a dirty bit and requests a rebind. executeBindings later reads and clears the bits under the
 * instance lock and updates only the views whose inputs changed. Bit 0x2 marks the program, 0x4
 * the context and 0x8 a full refresh. The index is stored without a bit, so changing it alone
 * schedules no update.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;

public class ProgramBindingImpl extends ProgramBinding {

    /**
     * Views that have an id but no binding expression, mapped to slots 3 to 5 of the six-slot
     * array that mapBindings fills; the private constructor casts those slots into the superclass
     * fields.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.recording_indicator, 3);
        sViewsWithIds.put(R.id.favorite_indicator, 4);
        sViewsWithIds.put(R.id.recording_indicator_playable, 5);
    }
    /**
     * Starts with every bit set, so any check made before the constructor finishes sees pending
     * work; the constructor's invalidateAll then narrows it to 0x8.
     */
    public long mDirtyFlags = -1L;

    public ProgramBindingImpl(
            @Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(
                bindingComponent,
                root,
                mapBindings(bindingComponent, root, 6, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    private ProgramBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(
                bindingComponent,
                root,
                0, (android.widget.ImageView) bindings[4], (android.widget.TextView) bindings[2], (android.widget.ImageView) bindings[3], (android.widget.ImageView) bindings[5], (android.widget.TextView) bindings[1], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]);
        // Only these three views receive expressions, and their tags are cleared once they are
        // mapped; setRootTag then links the root view to this binding.
        this.mediaTitle.setTag(null);
        this.startTime.setTag(null);
        this.tabloidEpgProgram.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings fill every view, since 0x8 falls inside each of the
        // masks 0xe, 0xa and 0xc.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than ORing into them, because 0x8 alone already selects
            // every update block.
            mDirtyFlags = 8L;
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
        // Id 7 goes to the index, 9 to the program and 4 to the context; any other id returns
        // false so the caller can tell this layout has no such variable.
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
        this.mIndex = Index;
    }

    @Override
    public void setProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia Program) {
        this.mProgram = Program;
        // The bit is set under the same lock executeBindings uses to read and clear the flags, so
        // a set made during a pass is kept for the next one.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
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
            // Snapshot, then clear: setters called after this point set fresh bits and request
            // another pass instead of being swallowed by this one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia program = mProgram;
        android.content.Context context = mContext;
        java.lang.String programTitle = null;
        org.joda.time.DateTime programStartTime = null;
        org.joda.time.format.DateTimeFormatter timeFormat = null;
        boolean is24HourFormat = false;
        float startTimeWidth = 0f;
        java.lang.String startTimeText = null;

        // The start-time text depends on both program and context (0x2, 0x4 or 0x8). The time
        // format is fetched from the context even without a program, and a null program or null
        // start time leaves the text null, which is still written to the view.
        if ((dirtyFlags & 0xeL) != 0) {
                if (program != null) {
                    // read program.mStartTime
                    programStartTime = program.getMStartTime();
                }
                // read DateFormatHelper.getTimeFormat(context)
                timeFormat = fi.lanrovia.hbx.api.client.util.DateFormatHelper.getTimeFormat(context);
                if (programStartTime != null) {
                    // read program.mStartTime.toString(DateFormatHelper.getTimeFormat(context))
                    startTimeText = programStartTime.toString(timeFormat);
                }
        }
        // The title depends only on the program: a setContext alone gives flags 0x4, and 0x4 & 0xa
        // is 0, so the title view is left as it is.
        if ((dirtyFlags & 0xaL) != 0) {
                if (program != null) {
                    // read program.title
                    programTitle = program.getTitle();
                }
        }
        // The width depends only on the context: DateFormatHelper decides 24-hour mode, and the
        // matching dimension is read from the start-time view's resources.
        if ((dirtyFlags & 0xcL) != 0) {
                // read DateFormatHelper.is24HourFormat(context)
                is24HourFormat = fi.lanrovia.hbx.api.client.util.DateFormatHelper.is24HourFormat(context);
            if((dirtyFlags & 0xcL) != 0) {
                if(is24HourFormat) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read DateFormatHelper.is24HourFormat(context) ? @dimen/start_time_24h_width : @dimen/start_time_12h_width
                startTimeWidth = is24HourFormat ? startTime.getResources().getDimension(R.dimen.start_time_24h_width) : startTime.getResources().getDimension(R.dimen.start_time_12h_width);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mediaTitle, programTitle);
        }
        // After a setProgram alone (0x2), 0x2 & 0xc is 0, so the width is not reapplied; only the
        // title and the start time are updated.
        if ((dirtyFlags & 0xcL) != 0) {
            fi.lanrovia.hbx.api.client.util.BindingUtilsJKt.setLayoutWidth(this.startTime, startTimeWidth);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.startTime, startTimeText);
        }
    }
}
