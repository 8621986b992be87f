package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;
import fi.lanrovia.naszawizja.R;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

/** T2: the signed-in TV's main rows fill with the server's channels, media and the settings links. */
public class MainFragmentTest extends TVScreenTest {

    @Test
    public void mainRowsShowTheServersContent() throws Exception {
        TVActivity tv = startTV();
        assertTrue(kinds(tv, "TV").containsAll(Set.of("CHANNEL_CATEGORIES", "EPG_CURRENT_NEXT", "EPG_PROGRAMS", "ChannelMedia")));
        assertTrue(kinds(tv, "Movies").containsAll(Set.of("VOD_GRID", "VodMedia")));
        assertTrue(kinds(tv, "Series").contains("MediaBucket"));
        assertTrue(kinds(tv, "Recordings").containsAll(Set.of("RECORDING_GRID", "RecordingProgramMedia")));
        assertTrue(kinds(tv, "Catch-up").containsAll(Set.of("PROGRAMS_GRID", "MediaBucket")));
        // Programmes starting within the next hours (the menu's interval): none at night, so any, once loaded with the rows above.
        ObjectAdapter programs = ((ListRow) main(tv).getAdapter().get(1)).getAdapter();
        assertEquals("Programs", ((ListRow) main(tv).getAdapter().get(1)).getHeaderItem().getName());
        for (int i = 0; i < programs.size(); i++) assertTrue(programs.get(i) instanceof ProgramMedia || programs.get(i) instanceof MediaBucket);
        assertTrue(kinds(tv, "Settings").containsAll(Set.of("LOGOUT", "SYSTEM_INFO")));
    }

    static MainFragment main(TVActivity tv) {
        return (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** The kinds of items in the row: the item's class, or a card's link type. */
    Set<String> kinds(TVActivity tv, String header) throws InterruptedException {
        ObjectAdapter items = mainRow(tv, header).getAdapter();
        Set<String> kinds = new TreeSet<>();
        for (int j = 0; j < items.size(); j++) {
            Object item = items.get(j);
            kinds.add(item instanceof TVLink ? ((TVLink) item).getType().name() : item.getClass().getSimpleName());
        }
        return kinds;
    }
}
