/*
 * Abstract binding for a channel row that holds five views, fixed at construction, and five
 * bindable variables. Each variable has an abstract setter, left to the concrete binding, and a
 * getter that returns the stored field as it is. The static bind finds the concrete binding for a
 * view through DataBindingUtil's default component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

import org.joda.time.format.DateTimeFormatter;

/**
 * Binding for channel_item_with_program: a channel row with its program list. The layout has a
 * large variant; both bind the same views and variables.
 */
public abstract class ChannelItemWithProgramBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout buttonWatch;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RecyclerView programList;

  @NonNull
  public final ProgressBar programProgressBar;

  /**
   * getChannel reads this field directly; it stays null until something assigns it.
   */
  @Bindable
  public ChannelMedia mChannel;

  @Bindable
  public Context mContext;

  @Bindable
  public ProgramMedia mCurrentProgram;

  @Bindable
  public DateTimeFormatter mDatetimePrinter;

  /**
   * A boxed Integer, so unlike an int it can be null; callers that unbox getIndex must check for
   * null first.
   */
  @Bindable
  public Integer mIndex;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the five views are stored as given and
   * cannot be replaced afterwards, while the bindable fields start out null.
   */
  public ChannelItemWithProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout buttonWatch, TextView channelName, ImageView logo, RecyclerView programList,
      ProgressBar programProgressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonWatch = buttonWatch;
    this.channelName = channelName;
    this.logo = logo;
    this.programList = programList;
    this.programProgressBar = programProgressBar;
  }

  /**
   * Abstract, so how a new channel reaches the views is up to the concrete binding; the same holds
   * for the other four setters.
   */
  public abstract void setChannel(@Nullable ChannelMedia channel);

  @Nullable
  public ChannelMedia getChannel() {
    return mChannel;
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

  public abstract void setDatetimePrinter(@Nullable DateTimeFormatter datetimePrinter);

  @Nullable
  public DateTimeFormatter getDatetimePrinter() {
    return mDatetimePrinter;
  }

  public abstract void setIndex(@Nullable Integer index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  /**
   * view must be the root of an inflated R.layout.channel_item_with_program; its tag picks the
   * normal or the large binding.
   */
  public static ChannelItemWithProgramBinding bind(@NonNull View view) {
    // ViewDataBinding.bind returns the general binding type, hence the cast to this class.
    return (ChannelItemWithProgramBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.channel_item_with_program);
  }
}
