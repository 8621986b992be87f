/*
 * Implements the channel row binding by copying the channel's name and number into two text views
 * when the channel is set or all bindings are invalidated. Setters mark bits in mDirtyFlags under
 * the object lock and request a rebind. executeBindings takes and clears those bits, reads the
 * channel once and writes both texts. The logo is found by id through sViewsWithIds and is not
 * written by this class.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

public class RowChannelBaseBindingImpl extends RowChannelBaseBinding {

    /**
     * Maps the logo's view id to slot 3 of the bindings array, so mapBindings finds that view by
     * id.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.logo, 3);
    }

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll sets the flags to 4.
     */
    public long mDirtyFlags = -1l;

    public RowChannelBaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root ConstraintLayout, 1 the number text, 2 the name text and 3 the
        // logo.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private RowChannelBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[2], (TextView) bindings[1], (ImageView) bindings[3]
            );
        this.channelName.setTag(null);
        this.channelNumber.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 4 is the invalidate-all bit and is part of mask 6 in executeBindings, so 4 & 6 =
            // 4 refreshes both texts.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 routes to setContext and id 3 to setChannel; any other id returns false.
        if (4 == variableId) {
            setContext((Context) variable);
        }
        else if (3 == variableId) {
            setChannel((ChannelMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChannel(@Nullable ChannelMedia Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            // Bit 2 marks the channel; with mask 6 in executeBindings, 2 & 6 = 2 causes a text
            // update.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setContext(@Nullable Context context) {
        // Stores the context without marking a dirty bit or requesting a rebind, so this call
        // alone does not refresh the views.
        this.mContext = context;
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
        String channelChannelChannelNumber = null;
        String channelName = null;
        // The channel is read once into a local, so both texts come from the same object even if
        // setChannel runs during the pass.
        ChannelMedia channel = mChannel;

        if ((dirtyFlags & 0x6L) != 0) {



                // A null channel leaves both strings null, and both text views are then given
                // null.
                if (channel != null) {
                    // read channel.name
                    channelName = channel.getName();
                    // read channel.channelNumber
                    channelChannelChannelNumber = channel.getChannelNumber();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.channelName, channelName);
            TextViewBindingAdapter.setText(this.channelNumber, channelChannelChannelNumber);
        }
    }
}
