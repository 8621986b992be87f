/*
 * Describes a navigation entry for the TV interface: its kind, title, subtitle, optional drawable
 * and the FilterContext that scopes the content it opens. It is Parcelable so it can be passed
 * between Android components. writeToParcel writes the fields in a fixed order, serializing the
 * enum and the FilterContext, and the Parcel constructor reads them back in that same order. The
 * Builder supplies defaults, so only fields that differ need setting.
 */
package fi.lanrovia.hbx.api.client.tv.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.google.common.base.Preconditions;

public class TVLink implements Parcelable {
  /**
   * Image id stored when no drawable is set; the Builder starts with it.
   */
  public static final int ID_NO_IMAGE = -1;

  public final Type type;
  public final String title;
  public final String subtitle;
  public final
  @DrawableRes
  int imageId;
  public final FilterContext filterContext;

  public TVLink(Type type,
                 String title,
                 String subtitle,
                 @DrawableRes int imageId,
                 FilterContext filterContext) {
    this.type = Preconditions.checkNotNull(type);
    this.title = Preconditions.checkNotNull(title);
    this.subtitle = Preconditions.checkNotNull(subtitle);
    this.imageId = imageId;
    this.filterContext = Preconditions.checkNotNull(filterContext);
  }

  /**
   * Must read in exactly the order writeToParcel writes, or fields would be misassigned. Unlike
   * the main constructor, it performs no null checks.
   */
  public TVLink(Parcel in) {
    type = (Type) in.readSerializable();
    title = in.readString();
    subtitle = in.readString();
    imageId = in.readInt();
    filterContext = (FilterContext) in.readSerializable();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  public FilterContext getFilterContext() {
    return filterContext;
  }

  @DrawableRes
  public int getImageId() {
    return imageId;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  public Type getType() {
    return type;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(type);
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeInt(imageId);
    dest.writeSerializable(filterContext);
  }

  public static class Builder {
    /**
     * Defaults are the SYSTEM_INFO type, empty strings, no image and
     * FilterContext.DEFAULT_CONTEXT, so build succeeds without calling any setter.
     */
    public Type type = Type.SYSTEM_INFO;
    public String title = "";
    public String subtitle = "";
    public @DrawableRes
    int imageId = ID_NO_IMAGE;
    public FilterContext filterContext = FilterContext.DEFAULT_CONTEXT;

    public Builder() {
    }

    public TVLink build() {
      return new TVLink(type, title, subtitle, imageId, filterContext);
    }

    public Builder filterContext(FilterContext filterContext) {
      this.filterContext = Preconditions.checkNotNull(filterContext);
      return this;
    }

    /**
     * The value is not validated; any int, including ID_NO_IMAGE, is stored.
     */
    public Builder image(@DrawableRes int imageId) {
      this.imageId = imageId;
      return this;
    }

    public Builder subtitle(String subtitle) {
      this.subtitle = Preconditions.checkNotNull(subtitle);
      return this;
    }

    public Builder title(String title) {
      this.title = Preconditions.checkNotNull(title);
      return this;
    }

    public Builder type(Type type) {
      this.type = Preconditions.checkNotNull(type);
      return this;
    }
  }

  public enum Type {
    CHANNEL_CATEGORIES,
    CHANNEL_GRID,
    VOD_GRID,
    RECORDING_GRID,
    PROGRAMS_GRID,
    EPG_CURRENT_NEXT,
    EPG_PROGRAMS,
    SYSTEM_INFO,
    LOGOUT,
    EXPLICIT_PROVIDERS,
    PLAYBACK_RESTART,
    SELECT_SUBTITLES,
    SELECT_AUDIO
  }

  /**
   * Required by Parcelable; Android uses it to rebuild single links and arrays of links from a
   * Parcel.
   */
  public static final Creator<TVLink> CREATOR = new Creator<TVLink>() {
    @Override
    public TVLink createFromParcel(Parcel in) {
      return new TVLink(in);
    }

    @Override
    public TVLink[] newArray(int size) {
      return new TVLink[size];
    }
  };
}
