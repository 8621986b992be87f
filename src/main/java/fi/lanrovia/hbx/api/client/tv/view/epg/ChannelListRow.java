/*
 * Leanback list row that also carries the ChannelMedia it was built for, next to the usual id,
 * header and item adapter, so code handling the row can read the channel back through getChannel
 * or the final field.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

/**
 * Lean back list row for channel media row.
 */
public class ChannelListRow extends ListRow {
    /**
     * Set once by each constructor; nothing here checks it for null.
     */
    public final ChannelMedia channel;

    public ChannelListRow(ChannelMedia channel, long id, HeaderItem header, ObjectAdapter adapter) {
        super(id, header, adapter);
        this.channel = channel;
    }

    public ChannelListRow(ChannelMedia channel, HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
        this.channel = channel;
    }

    public ChannelListRow(ChannelMedia channel, ObjectAdapter adapter) {
        super(adapter);
        this.channel = channel;
    }

    public ChannelMedia getChannel() {
        return channel;
    }
}
