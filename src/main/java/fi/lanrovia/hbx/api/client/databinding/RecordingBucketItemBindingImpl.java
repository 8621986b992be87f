/*
 * Fills the title and description text views of recording_bucket_item from a MediaBucket and a
 * Context, tracking changed inputs in the bit mask mDirtyFlags. Setters store the value, set a bit
 * under the object lock, notify and request a rebind. executeBindings later takes and clears the
 * mask and updates only the views whose inputs changed. The constructor maps the layout's views
 * into an array and calls invalidateAll, so the first pass sets both texts.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.TextJoiner;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.data.StringService;

public class RecordingBucketItemBindingImpl extends RecordingBucketItemBinding {

    /**
     * Views that carry only an id, not a binding expression; logo goes into slot 3 of the array
     * that mapBindings fills.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logo, 3);
    }

    public RecordingBucketItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots: 0 the root, 1 the title, 2 the description and 3 the logo.
        // These match the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private RecordingBucketItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the layout tags that mapBindings used to locate these views.
        this.mediaItem.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 3, which both masks in executeBindings include, so the next pass
                // rewrites both text views.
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
        // Routes a variable id to its setter: 1 to the bucket, 2 to the index, 4 to the context.
        // Any other id sets nothing and returns false.
        if (1 == variableId) {
            setBucket((fi.lanrovia.hbx.api.hal.datastructures.MediaBucket) variable);
        }
        else if (2 == variableId) {
            setBucketIndex((java.lang.Integer) variable);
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
    public void setBucketIndex(@Nullable java.lang.Integer BucketIndex) {
        // Only stores the value; executeBindings does not read it.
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
        // The local field count is 0, so no observable field change triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the mask under the lock, so a setter running during this pass sets
        // bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.MediaBucket bucket = mBucket;
        android.content.Context context = mContext;
        java.lang.String bucketCountBucketNameBucketName = null;
        java.lang.String textJavaLangStringStringTextGetContextRstringMovie_group_count = null;
        java.lang.String bucketName = null;
        int bucketCount0 = 0;

        // Mask 0xd covers the bucket, context and invalidate bits. For example, a bucket with
        // count 3 gives "3 " joined with the movie_group_count text from StringService; a null
        // bucket leaves the count at 0, giving "0 ".
        if ((dirtyFlags & 0xdL) != 0) {

                if (bucket != null) {
                    // read bucket.count
                    bucketCount0 = bucket.getCount();
                }

                // read StringService.getText(context, R.string.movie_group_count)
                textJavaLangStringStringTextGetContextRstringMovie_group_count = StringService.<String>getText(context, R.string.movie_group_count);
            // read TextJoiner.join(bucket.count + " ", StringService.getText(context, R.string.movie_group_count))
            bucketCountBucketNameBucketName = TextJoiner.join(bucketCount0 + " ", textJavaLangStringStringTextGetContextRstringMovie_group_count);

            // Mask 0x9 omits the context bit, so after setContext alone (flags 0x4) only the
            // description is rewritten. A null bucket leaves bucketName null.
            if (((dirtyFlags & 0x9L) != 0)) {

                    if (bucket != null) {
                        // read bucket.name
                        bucketName = bucket.getName();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterDescription, bucketCountBucketNameBucketName);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, bucketName);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bucket
        flag 2 (0x4L): context
        flag 3 (0x8L): null
    flag mapping end*/
}
