/*
 * Declares the views and bindable variables of the program_bucket_item layout, plus the static
 * ways to obtain a binding for it. Every inflate overload ends in inflateInternal with that
 * layout, and bind casts the binding found for an existing view. Overloads without a component
 * pass DataBindingUtil's default component. Subclasses implement the three setters, and the
 * getters return whatever was last stored in the m fields.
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

/**
 * The four view fields are final and are set once in the constructor from views that a subclass
 * maps out of the layout.
 */
public abstract class ProgramBucketItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mediaItem;

  @NonNull
  public final TextView programPosterDescription;

  @NonNull
  public final TextView programPosterTitle;

  /**
   * Bucket, index and context are the layout's variables; the subclass setters write these fields,
   * and its executeBindings reads them.
   */
  @Bindable
  public MediaBucket mBucket;

  @Bindable
  public Integer mBucketIndex;

  @Bindable
  public Context mContext;

  /**
   * _localFieldCount tells the base class how many observable fields this binding watches; the
   * constructor only forwards it and stores the views.
   */
  public ProgramBucketItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  @NonNull
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes attachToRoot through to inflation, so the view is added to root only when it is true;
    // root may be null.
    return ViewDataBinding.<ProgramBucketItemBinding>inflateInternal(inflater, R.layout.program_bucket_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the root view
    // itself.
    return ViewDataBinding.<ProgramBucketItemBinding>inflateInternal(inflater, R.layout.program_bucket_item, null, false, component);
  }

  public static ProgramBucketItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramBucketItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Asks the base class for the binding of an already inflated view of this layout and casts it
    // to this type.
    return (ProgramBucketItemBinding)bind(component, view, R.layout.program_bucket_item);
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
}
