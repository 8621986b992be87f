/*
 * Starts the TV main screen, opens search through its title search orb, submits the query
 * "Satama", and checks that every result row holds only titles that begin with it. The Intent the
 * orb starts is handed to a Robolectric-built SearchActivity, whose fragment is then queried
 * directly.
 */
package fi.lanrovia.hbx.api.client.tv.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.Dummy;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import fi.lanrovia.naszawizja.R;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T14: the main screen's search orb searches movies, recordings and programmes for the submitted words. */
public class SearchActivityTest extends TVScreenTest {

    @Test
    public void searchOrbFindsMoviesRecordingsAndProgrammes() throws Exception {
        TVActivity tv = startTV();
        // Waiting for the Settings row ensures that the rows, and the orb set up with them, exist
        // before the orb is clicked.
        mainRow(tv, "Settings"); // the orb is set up with the rows
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        main.getTitleViewAdapter().getSearchAffordanceView().performClick();
        Intent open = shadowOf(tv).getNextStartedActivity();

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        SearchFragment search = activity.fragment;
        // Three result rows must exist before the query is submitted. The collection below expects
        // that many.
        await(() -> search.getResultsAdapter().size() == 3);
        search.setSearchQuery("Satama", true);
        // Gathers each row's titles under its header name. The supplier returns null while any row
        // still holds a Dummy or is empty, so it yields only once every row has loaded. A
        // MediaBucket contributes its name and any other item its Media title, and the TreeSet
        // sorts them and drops duplicates.
        Map<String, Set<String>> rows = await(() -> {
            Map<String, Set<String>> found = new LinkedHashMap<>();
            for (int i = 0; i < search.getResultsAdapter().size(); i++) {
                ListRow row = (ListRow) search.getResultsAdapter().get(i);
                ObjectAdapter items = row.getAdapter();
                Set<String> titles = new TreeSet<>();
                for (int j = 0; j < items.size(); j++) {
                    Object item = items.get(j);
                    if (item instanceof Dummy) return null;
                    titles.add(item instanceof MediaBucket ? ((MediaBucket<?>) item).getName() : ((Media) item).getTitle());
                }
                if (titles.isEmpty()) return null;
                found.put(row.getHeaderItem().getName(), titles);
            }
            return found;
        });
        assertEquals(String.valueOf(rows), 3, rows.size());
        // Every title in every row must start with "Satama". A row of unfiltered items fails here
        // even if its count is right.
        for (Set<String> titles : rows.values()) assertTrue(String.valueOf(rows), titles.stream().allMatch(t -> t.startsWith("Satama")));
    }
}
