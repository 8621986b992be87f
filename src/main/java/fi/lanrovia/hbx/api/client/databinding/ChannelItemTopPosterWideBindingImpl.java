/*
 * Turns the channel, its current and next programs and a date-time printer into text on five
 * TextViews of the wide top-poster channel tile. Each setter that affects a view stores its value,
 * ORs a bit into mDirtyFlags, notifies listeners and requests a rebind. executeBindings later
 * snapshots and clears those bits and rewrites only the views whose inputs changed. invalidateAll,
 * run once from the constructor, sets the full-rebind bit so the first pass fills every bound text
 * view. Reads and writes of mDirtyFlags are guarded by synchronized(this), and logo,
 * programProgressBar and both Flow helpers are held but never written here.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.client.R;

public class ChannelItemTopPosterWideBindingImpl extends ChannelItemTopPosterWideBinding {

    /**
     * Lists the views that executeBindings never writes, each with its slot in the bindings array:
     * slots 6 to 9. Slots 0 to 5 hold the root and the five text views that receive bound content.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_header, 6);
        sViewsWithIds.put(R.id.logo, 7);
        sViewsWithIds.put(R.id.program_info, 8);
        sViewsWithIds.put(R.id.program_progress_bar, 9);
    }

    public ChannelItemTopPosterWideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the layout into a ten-slot array, one slot per view, which the
        // private constructor below unpacks by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private ChannelItemTopPosterWideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Positions must match the slot numbers: for example slot 7 is logo per sViewsWithIds, and
        // slot 0 is the root ConstraintLayout passed as mediaItem. The 0 is the local field count,
        // since no observable fields are watched.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[8]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[6]
            );
        // Clears the tags of the bound views after mapping; setRootTag then links the root view to
        // this binding, and invalidateAll schedules the first full pass.
        this.channelName.setTag(null);
        this.channelProgram.setTag(null);
        this.channelProgramNext.setTag(null);
        this.mediaItem.setTag(null);
        this.programStart.setTag(null);
        this.programStartNext.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags: 0x40 alone matches every mask tested in
                // executeBindings (0x43, 0x42, 0x49, 0x48, 0x60), so every bound text view is
                // recomputed.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x40 left by the constructor before the first pass,
            // counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // variableId values are data-binding variable ids: 3 channel, 4 context, 5 currentProgram,
        // 6 datetimePrinter, 7 index, 8 nextProgram; any other id leaves the binding untouched and
        // returns false.
        boolean variableSet = true;
        if (6 == variableId) {
            setDatetimePrinter((org.joda.time.format.DateTimeFormatter) variable);
        }
        else if (8 == variableId) {
            setNextProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else if (4 == variableId) {
            setContext((android.content.Context) variable);
        }
        else if (5 == variableId) {
            setCurrentProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else if (7 == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (3 == variableId) {
            setChannel((fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDatetimePrinter(@Nullable org.joda.time.format.DateTimeFormatter DatetimePrinter) {
        this.mDatetimePrinter = DatetimePrinter;
        synchronized(this) {
            // Bit 0x1 feeds only the two start-time texts, since the printer is used for nothing
            // else; notifyPropertyChanged(6) uses the same id that setVariable maps to this
            // setter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setNextProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia NextProgram) {
        this.mNextProgram = NextProgram;
        synchronized(this) {
            // Bit 0x2 makes executeBindings recompute both the next-program title and its start
            // time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setContext(@Nullable android.content.Context Context) {
        // Only stores the value: no dirty bit, notification or rebind follows, and executeBindings
        // never reads mContext.
        this.mContext = Context;
    }
    public void setCurrentProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia CurrentProgram) {
        this.mCurrentProgram = CurrentProgram;
        synchronized(this) {
            // Bit 0x8 likewise covers the current-program title and its start time.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setIndex(@Nullable java.lang.Integer Index) {
        // Like setContext, the index is stored but drives no view and triggers no rebind.
        this.mIndex = Index;
    }
    public void setChannel(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            // Bit 0x20 is tested only with mask 0x60, so it refreshes the channel name alone.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable local fields exist, so there is never a field change to act on and false
        // is returned.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags under the lock, so a setter called while views are being
        // written sets its bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals, and the rest of the pass works on these snapshots.
        org.joda.time.format.DateTimeFormatter datetimePrinter = mDatetimePrinter;
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia nextProgram = mNextProgram;
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia currentProgram = mCurrentProgram;
        fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia channel = mChannel;
        boolean nextProgramNotNull = false;
        boolean currentProgramNotNull = false;
        java.lang.String channelNameText = null;
        java.lang.String currentProgramTitle = null;
        java.lang.String currentProgramStart = null;
        java.lang.String nextProgramTitle = null;
        java.lang.String nextProgramStart = null;
        java.lang.String channelProgramText = null;
        java.lang.String programStartText = null;
        java.lang.String channelProgramNextText = null;
        java.lang.String programStartNextText = null;

        // Worked case: after only setDatetimePrinter, dirtyFlags is 0x1. That matches 0x43 and
        // 0x49 but not 0x42, 0x48 or 0x60, so only the two start texts are rebuilt while the
        // titles and channel name keep their current text.
        if ((dirtyFlags & 0x43L) != 0) {
            nextProgramNotNull = (nextProgram) != (null);
            // The high bits record which side of each null test is needed: 0x1000 means the next
            // title must be read, 0x4000 that its start time must be printed. 0x800 and 0x2000
            // mark the null side and are read by no later test; the null case is decided from
            // nextProgramNotNull.
            if ((dirtyFlags & 0x42L) != 0) {
                if(nextProgramNotNull) {
                        dirtyFlags |= 0x1000L;
                    }
                    else {
                        dirtyFlags |= 0x800L;
                    }
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if(nextProgramNotNull) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
            }
        }
        // Same scheme for the current program: 0x100 for the title, 0x400 for the start time, with
        // 0x80 and 0x200 for the null side.
        if ((dirtyFlags & 0x49L) != 0) {
            currentProgramNotNull = (currentProgram) != (null);
            if ((dirtyFlags & 0x48L) != 0) {
                if(currentProgramNotNull) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if(currentProgramNotNull) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
            }
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // A null channel yields a null name, which is still passed to setText.
            channelNameText = ((channel) != (null)) ? (channel.getName()) : (null);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            currentProgramTitle = ((currentProgram) != (null)) ? (currentProgram.getTitle()) : (null);
        }
        // Reached only when currentProgram was non-null at the 0x49 test; if datetimePrinter is
        // null, currentProgramStart stays null and programStart is given null text.
        if ((dirtyFlags & 0x400L) != 0) {
            org.joda.time.DateTime startTime = ((currentProgram) != (null)) ? (currentProgram.getMStartTime()) : (null);
            if ((datetimePrinter) != (null)) {
                currentProgramStart = datetimePrinter.print(startTime);
            }
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            nextProgramTitle = ((nextProgram) != (null)) ? (nextProgram.getTitle()) : (null);
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            org.joda.time.DateTime startTime = ((nextProgram) != (null)) ? (nextProgram.getMStartTime()) : (null);
            if ((datetimePrinter) != (null)) {
                nextProgramStart = datetimePrinter.print(startTime);
            }
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // A null current program shows the tv_no_program string; otherwise the title is used,
            // which may itself be null.
            channelProgramText = currentProgramNotNull ? currentProgramTitle : this.channelProgram.getResources().getString(R.string.tv_no_program);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // With no current program the start field gets the empty_text string instead of a
            // printed time.
            programStartText = currentProgramNotNull ? currentProgramStart : this.programStart.getResources().getString(R.string.empty_text);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            channelProgramNextText = nextProgramNotNull ? nextProgramTitle : this.channelProgramNext.getResources().getString(R.string.tv_no_program);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            programStartNextText = nextProgramNotNull ? nextProgramStart : this.programStartNext.getResources().getString(R.string.empty_text);
        }

        // Each setText runs under the same mask that built its string, so a view is written only
        // when one of its inputs changed or a full rebind is pending.
        if ((dirtyFlags & 0x60L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelName, channelNameText);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelProgram, channelProgramText);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelProgramNext, channelProgramNextText);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programStart, programStartText);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programStartNext, programStartNextText);
        }
    }
    // Dirty bits: 0x1 datetimePrinter, 0x2 nextProgram, 0x8 currentProgram, 0x20 channel,
    // 0x40 full rebind; the higher bits select which branch values are computed.
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
