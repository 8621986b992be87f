/*
 * Opens grid screens from main-screen cards and reads their items. grid clicks a given card of a
 * main row and builds GridActivity from the returned intent, and items waits until the grid's
 * adapter holds real entries. The Movies grid must hold a known movie and a series bucket, and
 * clicking that bucket opens its own grid of seasons. The Recordings grid may hold only recordings
 * and buckets, and the last Settings card lists one explicit provider.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.Dummy;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T9: the grid cards of the rows browse all movies and series (a series opens its episodes), all recordings, and the explicit providers. */
public class GridActivityTest extends TVScreenTest {

    @Test
    public void gridsBrowseMoviesSeriesRecordingsAndProviders() throws Exception {
        TVActivity tv = startTV();
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);

        VerticalGridSupportFragment movies = grid(tv, main, mainRow(tv, "Movies"), 0);
        List<Object> all = items(movies);
        // The list's string is the assertion message, so a failure prints what the grid did hold.
        assertTrue(String.valueOf(all), all.stream().anyMatch(o -> o instanceof VodMedia && "Pohjoinen tuuli".equals(((VodMedia) o).getTitle())));
        // Series sit in the movies grid as buckets named after the series; with no match the
        // result is null, which the next assertion reports.
        MediaBucket<?> series = (MediaBucket<?>) all.stream().filter(o -> o instanceof MediaBucket && "Satama".equals(((MediaBucket<?>) o).getName())).findFirst().orElse(null);
        assertNotNull(String.valueOf(all), series);
        // A bucket clicked inside a grid gets no row, and the intent it yields opens a nested
        // GridActivity.
        Intent open = click(movies.requireActivity(), movies.getOnItemViewClickedListener(), series, null);
        GridActivity seriesGrid = Robolectric.buildActivity(GridActivity.class, open).setup().get();
        List<Object> episodes = items((VerticalGridSupportFragment) seriesGrid.getSupportFragmentManager().findFragmentById(R.id.grid_fragment_container));
        // The series' seasons: season 1 as a bucket of its three episodes, season 2's one episode as itself.
        assertEquals(String.valueOf(episodes), 2, episodes.size());
        assertTrue(String.valueOf(episodes), episodes.stream().anyMatch(o -> o instanceof VodMedia && ((VodMedia) o).getTitle().equals("Satama, kausi 2: 1/2")));
        // A count of 3 picks out season 1's bucket without relying on its name.
        assertTrue(String.valueOf(episodes), episodes.stream().anyMatch(o -> o instanceof MediaBucket && ((MediaBucket<?>) o).getCount() == 3));

        List<Object> recordings = items(grid(tv, main, mainRow(tv, "Recordings"), 0));
        // The list must not be empty, since allMatch on an empty stream is true.
        assertTrue(String.valueOf(recordings), !recordings.isEmpty() && recordings.stream().allMatch(o -> o instanceof RecordingProgramMedia || o instanceof MediaBucket));

        ListRow settings = mainRow(tv, "Settings");
        List<Object> providers = items(grid(tv, main, settings, settings.getAdapter().size() - 1)); // Explicit providers
        // Just one provider is expected, and the cast to MediaProvider fails if the grid holds
        // another type.
        assertEquals(1, providers.size());
        assertEquals("Yökino", ((MediaProvider) providers.get(0)).getName());
    }

    VerticalGridSupportFragment grid(TVActivity tv, MainFragment main, ListRow row, int card) {
        // The card's click returns an intent, which is built into a fully set-up activity before
        // its fragment is looked up in the container.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, click(tv, main.getOnItemViewClickedListener(), row.getAdapter().get(card), row)).setup().get();
        return (VerticalGridSupportFragment) grid.getSupportFragmentManager().findFragmentById(R.id.grid_fragment_container);
    }

    static List<Object> items(VerticalGridSupportFragment grid) throws InterruptedException {
        // The supplier gives null while the adapter is missing, is empty or still holds Dummy
        // placeholders, so the result is the first complete snapshot.
        return await(() -> {
            ObjectAdapter a = grid.getAdapter();
            List<Object> l = new ArrayList<>();
            for (int i = 0; a != null && i < a.size(); i++) l.add(a.get(i));
            return l.isEmpty() || l.stream().anyMatch(o -> o instanceof Dummy) ? null : l;
        });
    }
}
