/*
 * Declares the binding for recording_bucket_item: four view fields plus three @Bindable variables
 * (a MediaBucket, an index and a Context). Their setters are abstract and implemented in
 * RecordingBucketItemBindingImpl, while the getters just return the stored fields. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with this layout, and bind goes through
 * ViewDataBinding.bind. Both use DataBindingUtil's default component when none is passed.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;

public abstract class RecordingBucketItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mediaItem;

  @NonNull
  public final TextView programPosterDescription;

  @NonNull
  public final TextView programPosterTitle;

  @Bindable
  public MediaBucket mBucket;

  @Bindable
  public Integer mBucketIndex;

  @Bindable
  public Context mContext;

  /**
   * _localFieldCount is the number of observable local fields the superclass tracks. The view
   * arguments are the views mapped from the layout, in the order the subclass casts them.
   */
  public RecordingBucketItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logo, RelativeLayout mediaItem, TextView programPosterDescription,
      TextView programPosterTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programPosterDescription = programPosterDescription;
    this.programPosterTitle = programPosterTitle;
  }

  public abstract void setBucket(@Nullable MediaBucket bucket);

  @Nullable
  public MediaBucket getBucket() {
    return mBucket;
  }

  public abstract void setBucketIndex(@Nullable Integer bucketIndex);

  @Nullable
  public Integer getBucketIndex() {
    return mBucketIndex;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  @NonNull
  public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns the binding created for it; root and
    // attachToRoot act as they do for LayoutInflater.
    return ViewDataBinding.<RecordingBucketItemBinding>inflateInternal(inflater, R.layout.recording_bucket_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecordingBucketItemBinding>inflateInternal(inflater, R.layout.recording_bucket_item, null, false, component);
  }

  public static RecordingBucketItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingBucketItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding.bind for this layout id, so the view must be the root of
    // a recording_bucket_item layout.
    return (RecordingBucketItemBinding)bind(component, view, R.layout.recording_bucket_item);
  }
}
