/*
 * Abstract data-binding class for the program layout, used for a program row with a start time, a
 * title and favorite and recording indicators. Besides its views it carries three bindable
 * variables, an index, a ProgramMedia and a Context. Their setters are abstract, so a concrete
 * subclass must store the values and update the views, while the getters here only read the
 * fields. The inflate and bind overloads without a component all delegate to the deprecated forms,
 * passing DataBindingUtil.getDefaultComponent().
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

public abstract class ProgramBinding extends ViewDataBinding {
  /**
   * Read by getIndex, but written only by a subclass's setIndex, because this class assigns no
   * variable itself.
   */
  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mProgram;

  @Bindable
  public Context mContext;

  @NonNull
  public final ImageView favoriteIndicator;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final ImageView recordingIndicator;

  @NonNull
  public final ImageView recordingIndicatorPlayable;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final ConstraintLayout tabloidEpgProgram;

  public ProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView favoriteIndicator, TextView mediaTitle, ImageView recordingIndicator,
      ImageView recordingIndicatorPlayable, TextView startTime,
      ConstraintLayout tabloidEpgProgram) {
    super(_bindingComponent, _root, _localFieldCount);
    this.favoriteIndicator = favoriteIndicator;
    this.mediaTitle = mediaTitle;
    this.recordingIndicator = recordingIndicator;
    this.recordingIndicatorPlayable = recordingIndicatorPlayable;
    this.startTime = startTime;
    this.tabloidEpgProgram = tabloidEpgProgram;
  }

  /**
   * Abstract: the concrete subclass decides how storing the index affects the bound views.
   */
  public abstract void setIndex(@Nullable Integer index);

  /**
   * Returns the field as it stands; it is null until a setter has stored a value.
   */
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
  public static ProgramBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.program and creates the binding for it; root and
    // attachToRoot have the same meaning as in LayoutInflater.inflate.
    return ViewDataBinding.<ProgramBinding>inflateInternal(inflater, R.layout.program, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ProgramBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attach, so the program row is left for the caller to add to a
    // view group.
    return ViewDataBinding.<ProgramBinding>inflateInternal(inflater, R.layout.program, null, false, component);
  }

  /**
   * Binds an existing view that must come from R.layout.program, using the default component.
   */
  public static ProgramBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the result is cast to ProgramBinding.
    return (ProgramBinding)bind(component, view, R.layout.program);
  }
}
