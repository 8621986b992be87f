/*
 * Fills the recording program item views from a RecordingProgramMedia. The title goes to
 * programPosterTitle, and the start time goes to programPosterAired through setAiredText. Only
 * setProgram sets a dirty bit and requests a rebind; setIndex and setContext store their values
 * without touching the views. executeBindings takes and clears the bits under the instance lock,
 * then writes both text views when the program changed or a full refresh is pending.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.BindingUtilsJKt;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;

import org.joda.time.DateTime;

public class RecordingProgramItemBindingImpl extends RecordingProgramItemBinding {

    /**
     * Lists views that have ids but no expressions, so mapBindings puts logo, image_button_play
     * and program_progress at indexes 3, 4 and 5, after the expression views at 0 to 2.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo, 3);
        sViewsWithIds.put(R.id.image_button_play, 4);
        sViewsWithIds.put(R.id.program_progress, 5);
    }
    /**
     * Bit 0x4 marks a program change and 0x8 a full refresh; the constructor's invalidateAll sets
     * 0x8 before any rebind.
     */
    public long mDirtyFlags = -1L;

    public RecordingProgramItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private RecordingProgramItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (ProgressBar) bindings[5]
            );
        // Clears the tags on the root and the two text views, which mapBindings found by tag; the
        // other views were found through sViewsWithIds.
        this.mediaItem.setTag(null);
        this.programPosterAired.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (7 == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (4 == variableId) {
            setContext((Context) variable);
        }
        else if (9 == variableId) {
            setProgram((RecordingProgramMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(@Nullable java.lang.Integer Index) {
        // Stored without a dirty bit or rebind, so setting the index or context alone never
        // updates the views.
        this.mIndex = Index;
    }
    @Override
    public void setContext(@Nullable Context Context) {
        this.mContext = Context;
    }
    @Override
    public void setProgram(@Nullable RecordingProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecordingProgramMedia program = mProgram;
        java.lang.String programTitle = null;
        DateTime programMStartTime = null;

        // Mask 0xc covers a program change or a full refresh. A null program leaves the title and
        // start time null, and both are still written to the views.
        if ((dirtyFlags & 0xcL) != 0) {
                if (program != null) {
                    // read program.title
                    programTitle = program.getTitle();
                    // read program.mStartTime
                    programMStartTime = program.getMStartTime();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The start time is passed as is, including null.
            BindingUtilsJKt.setAiredText(this.programPosterAired, programMStartTime);
            TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
}
