/*
 * Walks the series screen down three levels. After marking the app started, it opens
 * SeriesActivity from the menu and taps Satama, then Season 1, then the second episode. It checks
 * that the MovieDetailActivity intent carries that episode's media link. grid looks the grid up
 * afresh through the fragment currently in movie_grid_container rather than holding one reference.
 * open waits for a row with the given title and clicks it, and row maps laid-out children to
 * adapter positions to find it.
 */
package fi.lanrovia.hbx.api.client.ui.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.Screens;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M20: series (menu "series"): a series opens into its seasons, a season into its episodes, an episode into its details. */
public class SeriesActivityTest extends StandInServerTest {

    @Test
    public void aSeriesOpensIntoSeasonsThenEpisodesThenAnEpisodesDetails() throws Exception {
        Screens.appStarted(app);
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class,
                Screens.fromMenu(app, SeriesActivity.class, "series", "Sarjat")).setup().get();
        // The wait only needs Satama to be present among the listed titles.
        waitFor(() -> titles(grid(activity)).contains("Satama"));

        open(grid(activity), "Satama");
        // season 1 (three episodes) as a folder; season 2 holds one episode, shown as itself
        waitFor(() -> titles(grid(activity)).equals(List.of("Season 1", "Satama, kausi 2: 1/2")));
        open(grid(activity), "Season 1");
        waitFor(() -> titles(grid(activity)).equals(List.of("Satama 1/3", "Satama 2/3", "Satama 3/3")));
        // After Season 1 is opened, the action bar title shows the folder's name.
        assertEquals("Season 1", activity.getSupportActionBar().getTitle());

        open(grid(activity), "Satama 2/3");
        // The intent is read without polling, so the click must start the details activity
        // synchronously.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(base + "/hbx/api/media/vd-5", details.getStringExtra("media_item_link"));
    }

    /** The grid of the listing on show. */
    private static RecyclerView grid(SeriesActivity activity) {
        // findFragmentById returns whatever fragment the container holds now. requireView throws
        // if that fragment has no view yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.movie_grid_container).requireView().findViewById(R.id.gridView);
    }

    /** Taps the row showing the title, once it is laid out. */
    private static void open(RecyclerView grid, String title) throws InterruptedException {
        // Waiting covers a row that is not yet bound just after the listing changes level.
        waitFor(() -> row(grid, title) != null);
        row(grid, title).performClick();
    }

    private static View row(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // getChildAdapterPosition returns -1 for a child without an adapter position, and such
            // children are skipped.
            int at = grid.getChildAdapterPosition(grid.getChildAt(i));
            // Each child's adapter position indexes into the full title list. After Satama opens,
            // the child at position 1 is matched against "Satama, kausi 2: 1/2".
            if (at >= 0 && title.equals(titles(grid).get(at))) return grid.getChildAt(i);
        }
        return null;
    }

    /**
     * A null adapter yields an empty list. MediaBucket folders give their name and all other items
     * are cast to Media for their title.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        VodMediaRVAdapter adapter = (VodMediaRVAdapter) grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof MediaBucket ? ((MediaBucket<?>) item).getName() : ((Media) item).getTitle());
        }
        return titles;
    }
}
