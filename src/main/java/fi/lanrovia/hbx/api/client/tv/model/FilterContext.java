/*
 * Immutable set of criteria for filtering and ordering content: profile, providers, categories,
 * favorites and purchased flags, an optional time window, channels, channel type, order and search
 * query. Instances come from the Builder, starting from defaults, from an existing context via
 * buildUpon, or from a settings Bundle. The class is Serializable so it can be written into a
 * Parcel, as TVLink does. Nullable dates are wrapped in Optional at construction and channels are
 * copied into an ImmutableList, while the provider and category arrays are stored as given.
 */
package fi.lanrovia.hbx.api.client.tv.model;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import fi.lanrovia.hbx.api.provider.HbxItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class FilterContext implements Serializable {

  /**
   * Built from the Builder defaults: VOD profile, empty title, empty provider and category arrays,
   * no dates, no channels, ChannelType.ANY, no order and no query.
   */
  public static final FilterContext DEFAULT_CONTEXT = builder().build();

  public final String title;
  public final Profile profile;
  public final String[] providers;
  public final String[] categories;
  public final boolean favoritesOnly;
  public final boolean purchasedOnly;
  public final Optional<DateTime> afterDate;
  public final Optional<DateTime> beforeDate;
  public final ImmutableList<String> channels;
  public final ChannelType channelType;
  public final String order;
  public final String query;

  public FilterContext(String title,
                        Profile profile,
                        String[] providers,
                        String[] categories,
                        boolean favoritesOnly,
                        boolean purchasedOnly,
                        @Nullable DateTime afterDate,
                        @Nullable DateTime beforeDate,
                        List<String> channels,
                        ChannelType channelType,
                        String order,
                        @Nullable String query) {
    this.title = title;
    this.profile = profile;
    // The arrays are kept by reference, so they stay shared with whoever supplied them.
    this.providers = providers;
    this.categories = categories;
    this.favoritesOnly = favoritesOnly;
    this.purchasedOnly = purchasedOnly;
    // A null date becomes Optional.absent(), which the getters return in place of null.
    this.afterDate = Optional.fromNullable(afterDate);
    this.beforeDate = Optional.fromNullable(beforeDate);
    this.channels = ImmutableList.copyOf(channels);
    this.channelType = channelType;
    this.order = order;
    this.query = query;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Builder buildUpon() {
    return new Builder(this);
  }

  public Optional<DateTime> getAfterDate() {
    return afterDate;
  }

  public Optional<DateTime> getBeforeDate() {
    return beforeDate;
  }

  public String[] getCategories() {
    return categories;
  }

  public ChannelType getChannelType() {
    return channelType;
  }

  public List<String> getChannels() {
    return channels;
  }

  public String getOrder() {
    return order;
  }

  public Profile getProfile() {
    return profile;
  }

  public String[] getProviders() {
    return providers;
  }

  @Nullable
  public String getQuery() {
    return query;
  }

  public String getTitle() {
    return title;
  }

  public boolean hasCategories() {
    // Null and an empty array both count as no categories.
    return categories != null && categories.length > 0;
  }

  public boolean hasOrder() {
    // Null and an empty string both count as no order.
    return !Strings.isNullOrEmpty(order);
  }

  public boolean hasProviders() {
    return providers != null && providers.length > 0;
  }

  public boolean isFavoritesOnly() {
    return favoritesOnly;
  }

  public boolean isPurchasedOnly() {
    return purchasedOnly;
  }

  /**
   * Public fields hold the values to build. Setters taking references reject null, except after,
   * before and query; fields assigned directly bypass those checks.
   */
  public static class Builder {
    public String title = "";
    public Profile profile = Profile.VOD;
    public String[] providers = new String[]{};
    public String[] categories = new String[]{};
    public boolean favoritesOnly = false;
    public boolean purchasedOnly = false;
    public @Nullable
    DateTime afterDate = null;
    public @Nullable
    DateTime beforeDate = null;
    /**
     * Unlike title, order and query start as null, so hasOrder is false and getQuery returns null
     * until they are set.
     */
    public String order = null;
    public List<String> channels = ImmutableList.of();
    public ChannelType channelType = ChannelType.ANY;
    public String query = null;

    public Builder() {
    }

    public Builder(FilterContext original) {
      this.title = original.getTitle();
      this.profile = original.getProfile();
      // The arrays are shared with the original rather than copied, and channels is already an
      // immutable list.
      this.providers = original.getProviders();
      this.categories = original.getCategories();
      this.order = original.getOrder();
      this.favoritesOnly = original.isFavoritesOnly();
      this.purchasedOnly = original.isPurchasedOnly();
      // orNull turns absent dates back into null, so build wraps them again with the same result.
      this.afterDate = original.getAfterDate().orNull();
      this.beforeDate = original.getBeforeDate().orNull();
      this.channels = original.getChannels();
      this.channelType = original.getChannelType();
      this.query = original.getQuery();
    }

    /**
     * Null is accepted and leaves that side of the time window open.
     */
    public Builder after(DateTime after) {
      afterDate = after;
      return this;
    }

    public Builder before(DateTime before) {
      beforeDate = before;
      return this;
    }

    public FilterContext build() {
      return new FilterContext(
          title,
          profile,
          providers,
          categories,
          favoritesOnly,
          purchasedOnly,
          afterDate,
          beforeDate,
          channels,
          channelType,
          order,
          query);
    }

    public Builder categories(String[] categories) {
      this.categories = Preconditions.checkNotNull(categories);
      return this;
    }

    public Builder channelType(ChannelType channelType) {
      this.channelType = Preconditions.checkNotNull(channelType);
      return this;
    }

    public Builder channels(Collection<String> channels) {
      Preconditions.checkNotNull(channels);
      this.channels = ImmutableList.copyOf(channels);
      return this;
    }

    /**
     * The varargs array is copied, so changing it later has no effect.
     */
    public Builder channels(String... channels) {
      Preconditions.checkNotNull(channels);
      this.channels = ImmutableList.copyOf(channels);
      return this;
    }

    public Builder favoritesOnly(boolean favoritesOnly) {
      this.favoritesOnly = favoritesOnly;
      return this;
    }

    public Builder providers(String[] providers) {
      this.providers = Preconditions.checkNotNull(providers);
      return this;
    }

    public Builder purchasedOnly(boolean purchasedOnly) {
      this.purchasedOnly = purchasedOnly;
      return this;
    }

    public Builder query(@Nullable String query) {
      this.query = query;
      return this;
    }

    /**
     * Takes entries from a bundle of settings and sets values in the FilterContext builder based on those.
     */
    public Builder settingsBundle(Bundle settings) {
      // A null bundle leaves the builder unchanged, and each missing key keeps the current value.
      if (settings != null) {
        if (settings.containsKey("selectedProviders")) {
          // The result replaces the whole provider array rather than adding to it.
          providers = HbxItem.Companion.collectionStringToArrayWithOptionalPrefix(settings.getString("selectedProviders"), "pv-");
        }
        if (settings.containsKey("selectedCategories")) {
          categories = HbxItem.Companion.collectionStringToArrayWithOptionalPrefix(settings.getString("selectedCategories"), "ct-");
        }
        if (settings.containsKey("order")) {
          order = settings.getString("order");
        }
        if (settings.containsKey("interval") && settings.containsKey("offset")) {
          try {
            // Both keys are known to exist here, so the defaults apply only when a stored value is
            // null. A non-integer value throws; it is logged and both dates are left as they were.
            int offset = Integer.parseInt(settings.getString("offset", "0"));
            int interval = Integer.parseInt(settings.getString("interval", "-1"));
            // Only a positive interval defines a time window: it starts offset hours from now
            // (before now when offset is negative) and lasts interval hours.
            if (interval > 0) {
              DateTime now = DateTime.now();
              // Example: offset -2 and interval 3 give a window from two hours ago to one hour
              // from now, while offset 0 starts the window now.
              DateTime start = (offset < 0) ? now.minusHours(-offset) : now.plusHours(offset);
              DateTime end = start.plusHours(interval);
              after(start).before(end);
            }
          } catch (NumberFormatException ignored) {
            Log.w(FilterContext.class.getSimpleName(), "Could not parse offset and/or interval values from settings bundle", ignored);
          }
        }
      }
      return this;
    }

    public Builder title(String title) {
      this.title = Preconditions.checkNotNull(title);
      return this;
    }

    public Builder type(Profile profile) {
      this.profile = Preconditions.checkNotNull(profile);
      return this;
    }
  }

  public enum Profile {
    VOD,
    RECORDING,
    PROGRAM
  }

  public enum ChannelType {
    ANY,
    CATCHUP,
    RETV
  }
}
