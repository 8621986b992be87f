/*
 * Clicks the TV row's Channels link through the main fragment's listener and builds
 * CategoryActivity from the intent this starts. It then checks the category rows and that a
 * channel click starts PlaybackActivity with the channel's id. Next it builds the channel grid
 * directly, compares the grid's size with the TV row and checks that the grid's last channel plays
 * too.
 */
package fi.lanrovia.hbx.api.client.tv.view.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ListRow;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T4: the TV row's Channels card lists the channels by category, and the channel grid lists them all; a channel plays. */
public class CategoryActivityTest extends TVScreenTest {

    @Test
    public void channelsByCategoryAndInTheGridOpenPlayback() throws Exception {
        TVActivity tv = startTV();
        ListRow tvRow = mainRow(tv, "TV");
        // The first item of the TV row is the channels link.
        TVLink channels = (TVLink) tvRow.getAdapter().get(0);
        assertEquals(TVLink.Type.CHANNEL_CATEGORIES, channels.getType()); // R.bool.uses_channel_category_filters
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // click returns the intent that the launcher started, which then becomes the input of the
        // category screen.
        Intent open = click(tv, main.getOnItemViewClickedListener(), channels, tvRow);

        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        BrowseSupportFragment rows = (BrowseSupportFragment) categories.getSupportFragmentManager().findFragmentById(R.id.category_fragment_container);
        List<String> names = new ArrayList<>();
        // Header names are gathered so that a failed assertion message lists all of them.
        for (int i = 0; i < rows.getAdapter().size(); i++) names.add(((ListRow) rows.getAdapter().get(i)).getHeaderItem().getName());
        assertTrue(names.toString(), names.containsAll(List.of("Uutiset", "Viihde")));
        // The row is found by its name, not its position, because containsAll allows other rows in
        // any order.
        ListRow news = (ListRow) rows.getAdapter().get(names.indexOf("Uutiset"));
        ChannelMedia channel = (ChannelMedia) news.getAdapter().get(0);
        assertEquals("Uutiskanava", channel.getTitle());
        Intent play = click(categories, rows.getOnItemViewClickedListener(), channel, news);
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        // A channel plays by its channel id, not by its href.
        assertEquals(channel.getChannelId(), play.getStringExtra("stream_id"));

        // The grid, as the CHANNEL_GRID link opens it.
        Intent gridIntent = new Intent(tv, GridActivity.class).putExtra("mode", GridActivity.Mode.CHANNEL).putExtra("title", channels.getTitle());
        // The grid is built from its own intent, not from a click, so it does not depend on which
        // link opens it.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, gridIntent).setup().get();
        VerticalGridSupportFragment all = (VerticalGridSupportFragment) grid.getSupportFragmentManager().findFragmentById(R.id.grid_fragment_container);
        assertEquals(tvRow.getAdapter().size() - 3, all.getAdapter().size()); // the TV row's channels, without its three links
        ChannelMedia last = (ChannelMedia) all.getAdapter().get(all.getAdapter().size() - 1);
        // A grid item sits in no ListRow, so null is passed as the row.
        play = click(grid, all.getOnItemViewClickedListener(), last, null);
        assertEquals(last.getChannelId(), play.getStringExtra("stream_id"));
    }
}
