/*
 * Builds one "channel" filter term whose text is the given channel ids, or each ChannelMedia's
 * channel term, joined by single spaces. Factory methods reject empty input with
 * IllegalArgumentException.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

import java.util.Collection;

public class ChannelTerm implements Term {

    public static final Joiner joiner = Joiner.on(" ");
    public static final String TYPE = "channel";

    public final String term;

    public ChannelTerm(Collection<String> terms) {
        // Joined once here, so the lazy view from Collections2.transform is read only at
        // construction. Example: ids "a" and "b" give "a b".
        this.term = joiner.join(terms);
    }

    public ChannelTerm(String[] terms) {
        this.term = joiner.join(terms);
    }

    public static ChannelTerm ofIds(@NonNull final String... channelIds) {
        // A null id passes this check, but the Joiner then throws NullPointerException.
        Preconditions.checkArgument(channelIds.length > 0);
        return new ChannelTerm(channelIds);
    }

    public static ChannelTerm ofIds(@NonNull final Collection<String> channelIds) {
        Preconditions.checkArgument(!channelIds.isEmpty());

        return new ChannelTerm(channelIds);
    }

    public static ChannelTerm ofChannels(@NonNull final ChannelMedia... channelMedia) {
        Preconditions.checkArgument(channelMedia.length > 0);
        // Silent concatenation of multiple channels.
        return new ChannelTerm(Collections2.transform(ImmutableList.copyOf(channelMedia), MEDIA_TERM_FUNCTION));
    }

    public static ChannelTerm ofChannels(@NonNull final Collection<ChannelMedia> channelMedia) {
        Preconditions.checkArgument(!channelMedia.isEmpty());

        return new ChannelTerm(Collections2.transform(channelMedia, MEDIA_TERM_FUNCTION));
    }

    @Override
    public String getTerm() {
        return this.term;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * A null media maps to an empty string rather than failing, so media m1 then null joins to
     * m1's term followed by a trailing space.
     */
    public static final Function<ChannelMedia, String> MEDIA_TERM_FUNCTION =
        media -> media == null ? "" : media.getChannelTerm();


}
