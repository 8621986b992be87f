/*
 * Declares the data-bound holder for the channel_item_top_poster_tall layout: ten view references
 * plus six bindable variables describing a channel, its current and next programs, a date
 * formatter, a context and an index. The variables are read through the getters here but written
 * only through abstract setters, so a concrete subclass decides which assignments mark views dirty
 * and schedule a rebind. Instances come from the static inflate and bind overloads, which all
 * delegate to ViewDataBinding with this layout id and either an explicit or the default
 * DataBindingComponent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

import org.joda.time.format.DateTimeFormatter;

public abstract class ChannelItemTopPosterTallBinding extends ViewDataBinding {
  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelProgram;

  @NonNull
  public final TextView channelProgramNext;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout mediaItem;

  @NonNull
  public final Flow programInfo;

  @NonNull
  public final ProgressBar programProgressBar;

  @NonNull
  public final TextView programStart;

  @NonNull
  public final TextView programStartNext;

  @NonNull
  public final Flow topHeader;

  /**
   * These m-prefixed fields are public, and assigning them directly bypasses the setters, so no
   * rebind is requested; view updates depend on going through setChannel and the other setters.
   */
  @Bindable
  public ChannelMedia mChannel;

  @Bindable
  public Context mContext;

  @Bindable
  public ProgramMedia mCurrentProgram;

  @Bindable
  public DateTimeFormatter mDatetimePrinter;

  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mNextProgram;

  /**
   * _localFieldCount is the number of observable objects this binding tracks; it is passed to
   * ViewDataBinding unchanged.
   */
  public ChannelItemTopPosterTallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelName, TextView channelProgram, TextView channelProgramNext, ImageView logo,
      ConstraintLayout mediaItem, Flow programInfo, ProgressBar programProgressBar,
      TextView programStart, TextView programStartNext, Flow topHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelName = channelName;
    this.channelProgram = channelProgram;
    this.channelProgramNext = channelProgramNext;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programInfo = programInfo;
    this.programProgressBar = programProgressBar;
    this.programStart = programStart;
    this.programStartNext = programStartNext;
    this.topHeader = topHeader;
  }

  @NonNull
  public static ChannelItemTopPosterTallBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses whatever DataBindingComponent was registered as default with DataBindingUtil, which may
    // be null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChannelItemTopPosterTallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChannelItemTopPosterTallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns the binding instance created for it, typed
    // by the explicit type argument.
    return ViewDataBinding.<ChannelItemTopPosterTallBinding>inflateInternal(inflater, R.layout.channel_item_top_poster_tall, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ChannelItemTopPosterTallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChannelItemTopPosterTallBinding>inflateInternal(inflater, R.layout.channel_item_top_poster_tall, null, false, component);
  }

  public static ChannelItemTopPosterTallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelItemTopPosterTallBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the binding for an existing root view through the data binding mapper, using this
    // layout id.
    return (ChannelItemTopPosterTallBinding)bind(component, view, R.layout.channel_item_top_poster_tall);
  }

  /**
   * Each setter stores its value in the matching m-field; whether it also triggers view updates
   * depends on the implementation.
   */
  public abstract void setChannel(@Nullable ChannelMedia Channel);

  @Nullable
  public ChannelMedia getChannel() {
    return mChannel;
  }

  public abstract void setContext(@Nullable Context Context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setCurrentProgram(@Nullable ProgramMedia CurrentProgram);

  @Nullable
  public ProgramMedia getCurrentProgram() {
    return mCurrentProgram;
  }

  public abstract void setDatetimePrinter(@Nullable DateTimeFormatter DatetimePrinter);

  @Nullable
  public DateTimeFormatter getDatetimePrinter() {
    return mDatetimePrinter;
  }

  public abstract void setIndex(@Nullable Integer Index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  public abstract void setNextProgram(@Nullable ProgramMedia NextProgram);

  @Nullable
  public ProgramMedia getNextProgram() {
    return mNextProgram;
  }
}
