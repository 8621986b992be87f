package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.leanback.widget.ListRow;
import com.fasterxml.jackson.databind.JsonNode;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;

/** T3: a movie left part-watched (a session with a bookmark) shows in the continue-watching row and opens its details. */
public class ContinueWatchingAdapterFragmentTest extends TVScreenTest {

    @Test
    public void partWatchedMovieShowsAndOpens() throws Exception {
        // Watched elsewhere up to ten minutes: a session for the movie, bookmarked.
        JsonNode session = call("POST", "/hbx/api/media/vd-1/session", "{\"media\":\"" + base + "/hbx/api/media/vd-1\"}");
        String bookmark = session.path("_embedded").path("xrtv:bookmark-form").get(0).path("href").asText();
        call("POST", bookmark.substring(base.length()), "{\"position\":\"PT10M\"}");

        TVActivity tv = startTV();
        ListRow row = mainRow(tv, "Continue watching");
        assertEquals(1, row.getAdapter().size());
        VodMedia movie = (VodMedia) row.getAdapter().get(0);
        assertEquals("Pohjoinen tuuli", movie.getTitle());
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        Intent open = click(tv, main.getOnItemViewClickedListener(), movie, row);
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DetailsActivity.Mode.VOD, open.getSerializableExtra("mode"));
        assertEquals(base + "/hbx/api/media/vd-1", open.getStringExtra("mediaItem"));
    }
}
