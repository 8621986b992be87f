/*
 * Declares the data-binding contract for one channel tile: ten view references taken from the
 * channel_item_top_poster_wide layout and six bindable variables that feed it. Callers get an
 * instance through inflate or bind, then push values through the abstract setters.
 * ChannelItemTopPosterWideBindingImpl implements those setters, writes the m-prefixed fields and
 * turns them into view text. The getters read those fields back, so they return whatever the most
 * recent setter stored, or null before any call.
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

public abstract class ChannelItemTopPosterWideBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once in the constructor, so it refers to the same view
   * for the life of the binding.
   */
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
   * The m-prefixed variables are public and non-final; the getters below read them directly, and
   * in the shown implementation only the setters write them.
   */
  @Bindable
  public DateTimeFormatter mDatetimePrinter;

  @Bindable
  public ProgramMedia mNextProgram;

  @Bindable
  public Context mContext;

  @Bindable
  public ProgramMedia mCurrentProgram;

  @Bindable
  public Integer mIndex;

  @Bindable
  public ChannelMedia mChannel;

  /**
   * _localFieldCount is handed to ViewDataBinding unchanged; ChannelItemTopPosterWideBindingImpl
   * passes 0 because it observes no fields.
   */
  public ChannelItemTopPosterWideBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView channelName, TextView channelProgram,
      TextView channelProgramNext, ImageView logo, ConstraintLayout mediaItem, Flow programInfo,
      ProgressBar programProgressBar, TextView programStart, TextView programStartNext,
      Flow topHeader) {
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

  public abstract void setDatetimePrinter(@Nullable DateTimeFormatter datetimePrinter);

  @Nullable
  public DateTimeFormatter getDatetimePrinter() {
    return mDatetimePrinter;
  }

  public abstract void setNextProgram(@Nullable ProgramMedia nextProgram);

  @Nullable
  public ProgramMedia getNextProgram() {
    return mNextProgram;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setCurrentProgram(@Nullable ProgramMedia currentProgram);

  @Nullable
  public ProgramMedia getCurrentProgram() {
    return mCurrentProgram;
  }

  public abstract void setIndex(@Nullable Integer index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  public abstract void setChannel(@Nullable ChannelMedia channel);

  @Nullable
  public ChannelMedia getChannel() {
    return mChannel;
  }

  /**
   * Inflates the layout with no parent and without attaching, using the default binding component
   * held by DataBindingUtil.
   */
  @NonNull
  public static ChannelItemTopPosterWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated view is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ChannelItemTopPosterWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelItemTopPosterWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here; the component argument may be null and is passed to
    // ViewDataBinding.inflateInternal together with R.layout.channel_item_top_poster_wide.
    return ViewDataBinding.<ChannelItemTopPosterWideBinding>inflateInternal(inflater, R.layout.channel_item_top_poster_wide, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ChannelItemTopPosterWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChannelItemTopPosterWideBinding>inflateInternal(inflater, R.layout.channel_item_top_poster_wide, null, false, component);
  }

  /**
   * Binds an already inflated view, which should be the root of channel_item_top_poster_wide
   * because the result is cast to this type.
   */
  public static ChannelItemTopPosterWideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelItemTopPosterWideBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which binding class ViewDataBinding.bind creates, and the result is
    // cast back to this abstract type.
    return (ChannelItemTopPosterWideBinding)bind(component, view, R.layout.channel_item_top_poster_wide);
  }
}
