/*
 * Abstract data-binding holder for the program media list item layout. It keeps final references
 * to two text views and three image views, plus three bindable variables: index, program and
 * context. The setters for those variables are abstract, so a subclass decides what each one does.
 * Every inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.program_media_simple_list_item. The object returned is therefore whatever binding the
 * data binding library registers for that layout, cast to this type.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

public abstract class ProgramMediaSimpleListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView favoriteIndicator;

  @NonNull
  public final TextView programPosterAiring;

  @NonNull
  public final TextView programPosterTitle;

  @NonNull
  public final ImageView recordingIndicator;

  @NonNull
  public final ImageView recordingIndicatorPlayable;

  /**
   * These backing fields are public, but assigning them directly requests no rebind. Only the
   * abstract setters give a subclass the chance to mark data dirty and refresh views.
   */
  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mProgram;

  @Bindable
  public Context mContext;

  /**
   * Takes views that the subclass has already located and stores them unchanged.
   * _bindingComponent, _root and _localFieldCount pass straight through to ViewDataBinding.
   */
  public ProgramMediaSimpleListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView favoriteIndicator, TextView programPosterAiring,
      TextView programPosterTitle, ImageView recordingIndicator,
      ImageView recordingIndicatorPlayable) {
    super(_bindingComponent, _root, _localFieldCount);
    this.favoriteIndicator = favoriteIndicator;
    this.programPosterAiring = programPosterAiring;
    this.programPosterTitle = programPosterTitle;
    this.recordingIndicator = recordingIndicator;
    this.recordingIndicatorPlayable = recordingIndicatorPlayable;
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

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  @NonNull
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component and reaches the overload that inflates with a null parent
    // and no attach, so the item view comes back detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The parent, if given, goes to inflateInternal together with attachToRoot, which decides
    // whether the new view is added to it.
    return ViewDataBinding.<ProgramMediaSimpleListItemBinding>inflateInternal(inflater, R.layout.program_media_simple_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgramMediaSimpleListItemBinding>inflateInternal(inflater, R.layout.program_media_simple_list_item, null, false, component);
  }

  /**
   * Binds a view that has already been inflated. The cast below assumes the view belongs to
   * program_media_simple_list_item, since that layout id is what bind receives.
   */
  public static ProgramMediaSimpleListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramMediaSimpleListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ProgramMediaSimpleListItemBinding)bind(component, view, R.layout.program_media_simple_list_item);
  }
}
