/*
 * Drives the details screen of two movies from the main screen's Movies row. details finds a card
 * by title, clicks it through the main fragment's listener and builds DetailsActivity from the
 * intent that comes back. action looks up an overview-row action by id, and press fires it and
 * returns the intent of the activity it starts. Ids 0, 1 and 2 are read as Play, Trailer and Rent,
 * and the assertions check them against the playback extras and the rent label.
 */
package fi.lanrovia.hbx.api.client.tv.view.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T11: a movie's details play it and its trailer; a movie for rent offers renting at its price instead of playing. */
public class VodDetailsFragmentTest extends TVScreenTest {

    @Test
    public void movieDetailsPlayTrailerAndRent() throws Exception {
        TVActivity tv = startTV();
        ListRow movies = mainRow(tv, "Movies");
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);

        VodDetailsFragment open = details(tv, main, movies, "Pohjoinen tuuli"); // open access
        // The open-access movie's Play (id 0) must start playback in VOD mode with its own stream
        // path under the test server's base, while id 1 gives the trailer stream.
        Intent play = press(open, 0);
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(LanroviaPlaybackController.VideoMode.VOD, play.getSerializableExtra("video_mode"));
        assertEquals(base + "/stream/vd-1.m3u8", play.getStringExtra("stream_uri"));
        assertEquals("Pohjoinen tuuli", play.getStringExtra("stream_title"));
        Intent trailer = press(open, 1);
        assertEquals(base + "/stream/vd-1-trailer.m3u8", trailer.getStringExtra("stream_uri"));

        VodDetailsFragment rent = details(tv, main, movies, "Kesäkomedia"); // for rent, not rented
        // A rentable movie that is not rented shows Rent (id 2) with its price as the second label
        // and has no Play, so the lookup of id 0 gives null.
        Action rentAction = await(() -> action(rent, 2));
        assertNotNull(rentAction);
        assertEquals("3,99 €", rentAction.getLabel2());
        assertNull(action(rent, 0));
    }

    VodDetailsFragment details(TVActivity tv, MainFragment main, ListRow row, String title) throws InterruptedException {
        VodMedia movie = null;
        // If two cards share the title, the last match is kept; with no match, movie stays null
        // and the click is made with null.
        for (int i = 0; i < row.getAdapter().size(); i++)
            if (row.getAdapter().get(i) instanceof VodMedia && title.equals(((VodMedia) row.getAdapter().get(i)).getTitle())) movie = (VodMedia) row.getAdapter().get(i);
        Intent open = click(tv, main.getOnItemViewClickedListener(), movie, row);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        VodDetailsFragment details = (VodDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_container);
        // Returns only once the overview row carries action 1, so callers see the loaded action
        // set rather than an empty or partial adapter.
        assertNotNull(await(() -> action(details, 1))); // loaded: a trailer for each
        return details;
    }

    static Action action(VodDetailsFragment details, int id) {
        // Gives null until the fragment has an adapter holding at least the overview row, which
        // lets it serve as an await condition; lookup also gives null for an id the row lacks.
        if (details.getAdapter() == null || details.getAdapter().size() == 0) return null;
        return (Action) ((SparseArrayObjectAdapter) ((DetailsOverviewRow) details.getAdapter().get(0)).getActionsAdapter()).lookup(id);
    }

    /** Presses the action and gives the activity it starts. */
    static Intent press(VodDetailsFragment details, int id) throws InterruptedException {
        // The overview row is the adapter's first item, and its presenter holds the action-click
        // listener, so this call runs the fragment's own handler.
        Object row = details.getAdapter().get(0);
        ((FullWidthDetailsOverviewRowPresenter) details.getAdapter().getPresenter(row)).getOnActionClickedListener().onActionClicked(action(details, id));
        // getNextStartedActivity also removes the intent from the shadow's queue, so each press
        // sees only its own launch.
        return await(() -> shadowOf(details.requireActivity()).getNextStartedActivity());
    }
}
