/*
 * Declares the views and the two bindable variables, index and program, of the program_hlist_item
 * layout, plus static inflate and bind entry points. The inflate overloads all lead to
 * inflateInternal, and those without a component use DataBindingUtil's default. The getters return
 * the stored fields. The setters are left to the subclass, which decides whether a change
 * schedules a rebind.
 */
package fi.lanrovia.hbx.api.client.databinding;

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
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

/**
 * The six view fields are final and are filled by the constructor, in parameter order, from views
 * the subclass maps out of the layout.
 */
public abstract class ProgramHlistItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout logoContainer;

  @NonNull
  public final RelativeLayout mediaItem;

  @NonNull
  public final TextView programPosterAired;

  @NonNull
  public final TextView programPosterTitle;

  /**
   * mIndex and mProgram are the layout's variables; subclass setters write them and its
   * executeBindings reads them.
   */
  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mProgram;

  public ProgramHlistItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView channelLogo, ImageView logo, RelativeLayout logoContainer,
      RelativeLayout mediaItem, TextView programPosterAired, TextView programPosterTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelLogo = channelLogo;
    this.logo = logo;
    this.logoContainer = logoContainer;
    this.mediaItem = mediaItem;
    this.programPosterAired = programPosterAired;
    this.programPosterTitle = programPosterTitle;
  }

  public abstract void setIndex(@Nullable Integer index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  public abstract void setProgram(@Nullable ProgramMedia program);

  @Nullable
  public ProgramMedia getProgram() {
    return mProgram;
  }

  @NonNull
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated view is added to root; root may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramHlistItemBinding>inflateInternal(inflater, R.layout.program_hlist_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.<ProgramHlistItemBinding>inflateInternal(inflater, R.layout.program_hlist_item, null, false, component);
  }

  public static ProgramHlistItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramHlistItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Fetches the binding the base class holds for an already inflated view of this layout and
    // casts it to this type.
    return (ProgramHlistItemBinding)bind(component, view, R.layout.program_hlist_item);
  }
}
