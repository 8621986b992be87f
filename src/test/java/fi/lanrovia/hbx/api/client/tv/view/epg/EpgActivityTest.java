/*
 * Opens the Now card, the second item of the TV row, and builds EpgActivity from the intent its
 * click returns. The screen has two recycler views, one of channels and one of programmes, and
 * item reads the bound item behind a laid-out position. The test checks that the first programme
 * cell holds the first channel's current programme. It then checks that clicking that cell starts
 * DetailsActivity in program mode with the programme's resource link.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T7: the TV row's Now card shows each channel beside its programmes from now on; a programme opens its details. */
public class EpgActivityTest extends TVScreenTest {

    @Test
    public void nowCardShowsTheOngoingProgrammesPerChannel() throws Exception {
        TVActivity tv = startTV();
        ListRow tvRow = mainRow(tv, "TV");
        // The card at position 1 must be the current-and-next link, and the type check catches a
        // reordered row.
        TVLink now = (TVLink) tvRow.getAdapter().get(1);
        assertEquals(TVLink.Type.EPG_CURRENT_NEXT, now.getType());
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        Intent open = click(tv, main.getOnItemViewClickedListener(), now, tvRow);

        EpgActivity epg = Robolectric.buildActivity(EpgActivity.class, open).setup().get();
        RecyclerView channels = epg.findViewById(R.id.current_next_channel_view);
        RecyclerView programs = epg.findViewById(R.id.current_next_epg_view);
        // The channels list is read without waiting, so its first row must be laid out by the end
        // of setup.
        ChannelMedia first = (ChannelMedia) item(channels, 0);
        // Six cells per channel: the first channel's first cell is its ongoing programme, once fetched.
        ProgramMedia onNow = await(() -> item(programs, 0) instanceof ProgramMedia ? (ProgramMedia) item(programs, 0) : null);
        assertNotNull(onNow);
        assertEquals(first.getCurrentProgram(), onNow);
        assertEquals(first.getChannelId(), onNow.getChannelId());

        // findViewByPosition finds only cells that are laid out; position 0 was just read, so it
        // is on screen.
        View cell = programs.getLayoutManager().findViewByPosition(0);
        cell.performClick();
        Intent details = shadowOf(epg).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(DetailsActivity.Mode.PROGRAM, details.getSerializableExtra("mode"));
        assertEquals(onNow.getResourceHref(), details.getStringExtra("mediaItem"));
    }

    static Object item(RecyclerView list, int position) {
        // Gives null for a position that is not laid out rather than throwing; an
        // ItemBridgeAdapter holder carries the leanback item bound to its view.
        View v = list.getLayoutManager().findViewByPosition(position);
        return v == null ? null : ((ItemBridgeAdapter.ViewHolder) list.getChildViewHolder(v)).getItem();
    }
}
