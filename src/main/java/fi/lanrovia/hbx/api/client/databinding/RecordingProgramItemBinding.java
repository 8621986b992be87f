/*
 * Declares the bound views and three bindable values (context, index and program) for the
 * recording program item layout. The setters are left to a subclass, which decides which changes
 * refresh the views, and the getters return the stored fields directly. Each inflate and bind
 * overload either supplies the default binding component or takes one explicitly. It then hands
 * the layout id to ViewDataBinding, which returns the concrete binding.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;

public abstract class RecordingProgramItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageButtonPlay;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout mediaItem;

  @NonNull
  public final TextView programPosterAired;

  @NonNull
  public final TextView programPosterTitle;

  @NonNull
  public final ProgressBar programProgress;

  /**
   * Bindable fields hold the last values passed to the setters and may be null.
   */
  @Bindable
  public Context mContext;

  @Bindable
  public Integer mIndex;

  @Bindable
  public RecordingProgramMedia mProgram;

  /**
   * Receives views already found in the layout; _localFieldCount tells the base class how many
   * observables to track.
   */
  public RecordingProgramItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageButtonPlay, ImageView logo, LinearLayout mediaItem,
      TextView programPosterAired, TextView programPosterTitle, ProgressBar programProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageButtonPlay = imageButtonPlay;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programPosterAired = programPosterAired;
    this.programPosterTitle = programPosterTitle;
    this.programProgress = programProgress;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setIndex(@Nullable Integer index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  public abstract void setProgram(@Nullable RecordingProgramMedia program);

  @Nullable
  public RecordingProgramMedia getProgram() {
    return mProgram;
  }

  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecordingProgramItemBinding>inflateInternal(inflater, R.layout.recording_program_item, null, false, component);
  }

  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecordingProgramItemBinding>inflateInternal(inflater, R.layout.recording_program_item, root, attachToRoot, component);
  }

  /**
   * Casts the result of binding the view against recording_program_item as the expected layout.
   */
  public static RecordingProgramItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingProgramItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (RecordingProgramItemBinding)bind(component, view, R.layout.recording_program_item);
  }
}
