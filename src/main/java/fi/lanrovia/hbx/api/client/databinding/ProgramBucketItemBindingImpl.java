/*
 * Implements the bucket item binding: the bucket's name goes into the title view and a count line
 * (the count, a space, then a localized string) into the description view. Setters mark dirty bits
 * (0x1 bucket, 0x4 context, 0x8 full refresh) and request a rebind. executeBindings snapshots and
 * clears those bits under the lock and refreshes only the texts whose inputs changed. The bucket
 * index is stored without a dirty bit, so it never triggers an update.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.data.StringService;

public class ProgramBucketItemBindingImpl extends ProgramBucketItemBinding {

    /**
     * The logo has no expression and is mapped to slot 3 of the four-slot array; slots 0 to 2 hold
     * the root, the title and the description.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logo, 3);
    }
    /**
     * All bits stay set until the constructor's invalidateAll sets the flags to 0x8.
     */
    public long mDirtyFlags = -1L;

    public ProgramBucketItemBindingImpl(
            @Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(
                bindingComponent,
                root,
                mapBindings(bindingComponent, root, 4, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    private ProgramBucketItemBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(
                bindingComponent,
                root,
                0, (android.widget.ImageView) bindings[3], (android.widget.RelativeLayout) bindings[0], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[1]);
        this.mediaItem.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // 0x8 lies in both masks, 0xd and 0x9, so the first pass fills both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Ids 1, 2 and 4 route to bucket, index and context; any other id returns false.
        if (1 == variableId) {
            setBucket((fi.lanrovia.hbx.api.hal.datastructures.MediaBucket) variable);
        }
        else if (2 == variableId) {
            setBucketIndex((Integer) variable);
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
    public void setBucket(@Nullable fi.lanrovia.hbx.api.hal.datastructures.MediaBucket Bucket) {
        this.mBucket = Bucket;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setBucketIndex(@Nullable Integer BucketIndex) {
        // Stores the index without a dirty bit or rebind; executeBindings never reads it.
        this.mBucketIndex = BucketIndex;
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
            // Snapshot and clear under the lock, so a setter called during this pass marks work
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.MediaBucket bucket = mBucket;
        java.lang.String bucketCountText = null;
        android.content.Context context = mContext;
        java.lang.String bucketName = null;
        java.lang.String bucketCountPrefix = null;
        int bucketCount = 0;

        // Depends on bucket and context (0x1, 0x4 or 0x8). A bucket with count 12 gives "12 "
        // followed by the movie_group_count string, and a null bucket gives "0 " followed by it,
        // so a number is still shown.
        if ((dirtyFlags & 0xdL) != 0) {
                // read bucket.count, 0 without a bucket
                bucketCount = bucket != null ? bucket.getCount() : 0;
                bucketCountPrefix = (bucketCount) + " ";
                // read StringService.getText(context, R.string.movie_group_count)
                bucketCountText = StringService.getText(context, R.string.movie_group_count);
                // read bucket.count + ' ' + StringService.getText(context, R.string.movie_group_count)
                bucketCountText = (bucketCountPrefix) + (bucketCountText);
        }
        // The name depends only on the bucket: a setContext alone gives 0x4, and 0x4 & 0x9 is 0,
        // so the title is left as it is. A null bucket writes a null name.
        if ((dirtyFlags & 0x9L) != 0) {
                if (bucket != null) {
                    // read bucket.name
                    bucketName = bucket.getName();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterDescription, bucketCountText);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, bucketName);
        }
    }
}
