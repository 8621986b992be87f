/*
 * Implements the tall top-poster channel item binding by tracking which inputs changed in a bit
 * mask and recomputing only the texts that depend on them. Setters for channel, currentProgram,
 * nextProgram and datetimePrinter store the value, set their bit and request a rebind; setContext
 * and setIndex only store. executeBindings takes and clears the mask under the object lock and
 * widens it with branch bits saying whether each program is present. It then reads titles and
 * start times, falls back to string resources for missing programs, and writes only the five text
 * views whose inputs changed.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.client.R;

public class ChannelItemTopPosterTallBindingImpl extends ChannelItemTopPosterTallBinding {

  /**
   * Views that have ids but no bound expressions are placed at fixed slots 6 to 9 of the bindings
   * array; the views cleared of tags in the constructor fill slots 0 to 5.
   */
  @Nullable
  public static final android.util.SparseIntArray sIdsToViews;
  static {
    sIdsToViews = new android.util.SparseIntArray();
    sIdsToViews.put(R.id.top_header, 6);
    sIdsToViews.put(R.id.logo, 7);
    sIdsToViews.put(R.id.program_info, 8);
    sIdsToViews.put(R.id.program_progress_bar, 9);
  }

  public ChannelItemTopPosterTallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root's view tree and fills a ten-element array, one slot per
    // referenced view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sIdsToViews));
  }
  private ChannelItemTopPosterTallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: 0 is the root mediaItem, 1 channelName, 2
    // channelProgram, 3 programStart, 4 channelProgramNext, 5 programStartNext, then 6 topHeader,
    // 7 logo, 8 programInfo, 9 programProgressBar.
    super(bindingComponent, root, 0
      , (android.widget.TextView) bindings[1]
      , (android.widget.TextView) bindings[2]
      , (android.widget.TextView) bindings[4]
      , (android.widget.ImageView) bindings[7]
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
      , (androidx.constraintlayout.helper.widget.Flow) bindings[8]
      , (android.widget.ProgressBar) bindings[9]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[5]
      , (androidx.constraintlayout.helper.widget.Flow) bindings[6]
      );
    // The layout tags used to locate bound views are no longer needed after mapping and are reset
    // to null.
    this.channelName.setTag(null);
    this.channelProgram.setTag(null);
    this.channelProgramNext.setTag(null);
    this.mediaItem.setTag(null);
    this.programStart.setTag(null);
    this.programStartNext.setTag(null);
    setRootTag(root);
    // Setting only the invalidate-all bit makes the first executeBindings pass through every
    // branch, since each mask tested there contains 0x40.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment, not OR, so any pending individual bits are replaced; 0x40 already covers
        // them.
        mDirtyFlags = 0x40L;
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
    // Variable ids here are the same numbers passed to notifyPropertyChanged below, for example 6
    // for datetimePrinter and 3 for channel; an unknown id returns false and leaves all fields
    // unchanged. A value of the wrong type throws ClassCastException from the cast.
    if (6 == variableId) {
      setDatetimePrinter((org.joda.time.format.DateTimeFormatter) variable);
    }
    else if (8 == variableId) {
      setNextProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
    }
    else if (4 == variableId) {
      setContext((android.content.Context) variable);
    }
    else if (5 == variableId) {
      setCurrentProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
    }
    else if (7 == variableId) {
      setIndex((java.lang.Integer) variable);
    }
    else if (3 == variableId) {
      setChannel((fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setDatetimePrinter(@Nullable org.joda.time.format.DateTimeFormatter DatetimePrinter) {
    this.mDatetimePrinter = DatetimePrinter;
    synchronized(this) {
        // The bit is set inside the lock because executeBindings reads and clears mDirtyFlags
        // under the same lock; notifyPropertyChanged then tells property listeners and
        // requestRebind schedules the update.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
  @Override
  public void setNextProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia NextProgram) {
    this.mNextProgram = NextProgram;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }
  @Override
  public void setContext(@Nullable android.content.Context Context) {
    // No dirty bit and no rebind: executeBindings never reads mContext, so changing it updates
    // nothing on screen.
    this.mContext = Context;
  }
  @Override
  public void setCurrentProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia CurrentProgram) {
    this.mCurrentProgram = CurrentProgram;
    synchronized(this) {
        mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  @Override
  public void setIndex(@Nullable java.lang.Integer Index) {
    // Likewise mIndex is stored only; no text depends on it.
    this.mIndex = Index;
  }
  @Override
  public void setChannel(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia Channel) {
    this.mChannel = Channel;
    synchronized(this) {
        mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  /**
   * With a local field count of zero there are no observed objects, so no field change can mark
   * the binding dirty.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing in one locked step means a setter running during this pass sets a
      // fresh bit that the next pass picks up instead of losing it.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    org.joda.time.format.DateTimeFormatter datetimePrinter = mDatetimePrinter;
    java.lang.String channelProgramNextJavaLangStringResourcesGetStringRTvNoProgram = null;
    fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia nextProgram = mNextProgram;
    java.lang.String nextProgramTitle = null;
    fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia currentProgram = mCurrentProgram;
    java.lang.String currentProgramTitle = null;
    fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia channel = mChannel;
    java.lang.String channelProgramTextViewAndroidStringChannelProgramResourcesGetStringRTvNoProgramChannelProgramReplaceResourcesGetStringRTvNoProgram = null;
    java.lang.String channelName = null;
    boolean currentProgramNull = false;
    java.lang.String channelProgramNextTextViewAndroidStringChannelProgramNextResourcesGetStringRTvNoProgramChannelProgramNextReplaceResourcesGetStringRTvNoProgram = null;
    java.lang.String programStartTextViewAndroidStringProgramStartResourcesGetStringRStringEmptyProgramStartReplaceResourcesGetStringRStringEmpty = null;
    boolean nextProgramNull = false;
    java.lang.String DatetimePrinterCurrentProgramMStartTime = null;
    java.lang.String DatetimePrinterNextProgramMStartTime = null;
    java.lang.String programStartNextTextViewAndroidStringProgramStartNextResourcesGetStringRStringEmptyProgramStartNextReplaceResourcesGetStringRStringEmpty = null;
    org.joda.time.DateTime currentProgramMStartTime = null;
    org.joda.time.DateTime nextProgramMStartTime = null;

    // 0x43 covers datetimePrinter, nextProgram and invalidate all; nextProgramNull is true when
    // nextProgram is non-null. For example, after setNextProgram(null) alone dirtyFlags is 0x2:
    // both inner tests match, 0x800 and 0x2000 are added, and later only the no-program and empty
    // texts are loaded for channelProgramNext and programStartNext.
    if ((dirtyFlags & 0x43L) != 0) {
      // read NextProgram != null
      nextProgramNull = (nextProgram) != (null);
      if((dirtyFlags & 0x42L) != 0) {
        if(nextProgramNull) {
            dirtyFlags |= 0x1000L;
        }
        else {
            dirtyFlags |= 0x800L;
        }
      }
      if((dirtyFlags & 0x43L) != 0) {
        if(nextProgramNull) {
            dirtyFlags |= 0x4000L;
        }
        else {
            dirtyFlags |= 0x2000L;
        }
      }
    }
    // Same scheme for currentProgram, whose bit is 0x8; a change of datetimePrinter (0x1) alone
    // reaches only the inner 0x49 test, so it refreshes programStart without touching
    // channelProgram.
    if ((dirtyFlags & 0x49L) != 0) {
      // read CurrentProgram != null
      currentProgramNull = (currentProgram) != (null);
      if((dirtyFlags & 0x48L) != 0) {
        if(currentProgramNull) {
            dirtyFlags |= 0x100L;
        }
        else {
            dirtyFlags |= 0x80L;
        }
      }
      if((dirtyFlags & 0x49L) != 0) {
        if(currentProgramNull) {
            dirtyFlags |= 0x400L;
        }
        else {
            dirtyFlags |= 0x200L;
        }
      }
    }
    // A null channel leaves channelName null, and the view is then given null text.
    if ((dirtyFlags & 0x60L) != 0) {
      if (channel != null) {
        // read Channel.Name
        channelName = (channel).getName();
      }
    }
    if ((dirtyFlags & 0x100L) != 0) {
      if (currentProgram != null) {
        // read CurrentProgram.Title
        currentProgramTitle = (currentProgram).getTitle();
      }
    }
    // The 0x400 bit is set only when currentProgram is non-null, so the inner check repeats that
    // test; with a null datetimePrinter the start string stays null.
    if ((dirtyFlags & 0x400L) != 0) {
      if (currentProgram != null) {
        // read CurrentProgram.MStartTime
        currentProgramMStartTime = (currentProgram).getMStartTime();
      }
      if (datetimePrinter != null) {
        // read DatetimePrinter.print(CurrentProgram.MStartTime)
        DatetimePrinterCurrentProgramMStartTime = (datetimePrinter).print(currentProgramMStartTime);
      }
    }
    if ((dirtyFlags & 0x1000L) != 0) {
      if (nextProgram != null) {
        // read NextProgram.Title
        nextProgramTitle = (nextProgram).getTitle();
      }
    }
    if ((dirtyFlags & 0x4000L) != 0) {
      if (nextProgram != null) {
        // read NextProgram.MStartTime
        nextProgramMStartTime = (nextProgram).getMStartTime();
      }
      if (datetimePrinter != null) {
        // read DatetimePrinter.print(NextProgram.MStartTime)
        DatetimePrinterNextProgramMStartTime = (datetimePrinter).print(nextProgramMStartTime);
      }
    }
    // With a program present its title is used as is, even when getTitle returns null; otherwise
    // the tv_no_program resource is read through the view's resources.
    if ((dirtyFlags & 0x48L) != 0) {
      // read CurrentProgram != null ? CurrentProgram.Title : @string/tv_no_program
      channelProgramTextViewAndroidStringChannelProgramResourcesGetStringRTvNoProgramChannelProgramReplaceResourcesGetStringRTvNoProgram = ((currentProgramNull) ? (currentProgramTitle) : ((channelProgram.getResources().getString(R.string.tv_no_program))));
    }
    if ((dirtyFlags & 0x49L) != 0) {
      // read CurrentProgram != null ? DatetimePrinter.print(CurrentProgram.MStartTime) : @string/empty_text
      programStartTextViewAndroidStringProgramStartResourcesGetStringRStringEmptyProgramStartReplaceResourcesGetStringRStringEmpty = ((currentProgramNull) ? (DatetimePrinterCurrentProgramMStartTime) : ((programStart.getResources().getString(R.string.empty_text))));
    }
    // Unlike the current-program case, the fallback string is loaded in its own step and only when
    // nextProgram is null.
    if ((dirtyFlags & 0x42L) != 0) {
      if (!nextProgramNull) {
        // read @string/tv_no_program
        channelProgramNextJavaLangStringResourcesGetStringRTvNoProgram = channelProgramNext.getResources().getString(R.string.tv_no_program);
      }
      // read NextProgram != null ? NextProgram.Title : @string/tv_no_program
      channelProgramNextTextViewAndroidStringChannelProgramNextResourcesGetStringRTvNoProgramChannelProgramNextReplaceResourcesGetStringRTvNoProgram = ((nextProgramNull) ? (nextProgramTitle) : (channelProgramNextJavaLangStringResourcesGetStringRTvNoProgram));
    }
    if ((dirtyFlags & 0x43L) != 0) {
      // read NextProgram != null ? DatetimePrinter.print(NextProgram.MStartTime) : @string/empty_text
      programStartNextTextViewAndroidStringProgramStartNextResourcesGetStringRStringEmptyProgramStartNextReplaceResourcesGetStringRStringEmpty = ((nextProgramNull) ? (DatetimePrinterNextProgramMStartTime) : ((programStartNext.getResources().getString(R.string.empty_text))));
    }

    // Writes happen after all values are computed, and each view is touched only when its mask
    // matched, so views whose inputs did not change keep their text.
    if ((dirtyFlags & 0x60L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelName, channelName);
    }
    if ((dirtyFlags & 0x48L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelProgram, channelProgramTextViewAndroidStringChannelProgramResourcesGetStringRTvNoProgramChannelProgramReplaceResourcesGetStringRTvNoProgram);
    }
    if ((dirtyFlags & 0x42L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelProgramNext, channelProgramNextTextViewAndroidStringChannelProgramNextResourcesGetStringRTvNoProgramChannelProgramNextReplaceResourcesGetStringRTvNoProgram);
    }
    if ((dirtyFlags & 0x49L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programStart, programStartTextViewAndroidStringProgramStartResourcesGetStringRStringEmptyProgramStartReplaceResourcesGetStringRStringEmpty);
    }
    if ((dirtyFlags & 0x43L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programStartNext, programStartNextTextViewAndroidStringProgramStartNextResourcesGetStringRStringEmptyProgramStartNextReplaceResourcesGetStringRStringEmpty);
    }
  }
  /* dirty flags
      0x1L: datetimePrinter
      0x2L: nextProgram
      0x8L: currentProgram
      0x20L: channel
      0x40L: invalidate all
      0x80L / 0x100L: currentProgram missing / present, for channelProgram
      0x200L / 0x400L: currentProgram missing / present, for programStart
      0x800L / 0x1000L: nextProgram missing / present, for channelProgramNext
      0x2000L / 0x4000L: nextProgram missing / present, for programStartNext
  */
  public long mDirtyFlags = 0xffffffffffffffffL;
}
