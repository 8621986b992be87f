package fi.lanrovia.hbx.api.client.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import com.google.android.material.tabs.TabLayout;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M25: a submitted search fills the movies, recordings and programs tabs with their hit counts; typing asks for suggestions; a second search shows its own. */
public class SearchActivityTest extends StandInServerTest {

    @Test
    public void aSearchCountsHitsPerTabAndTypingSuggests() throws Exception {
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null); // else recreated when the server strings arrive
        // What a search view's submit delivers to the searchable activity.
        Intent search = new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Pohjoinen");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        TabLayout tabs = activity.findViewById(R.id.pager_sliding_tabs);
        waitFor(() -> tabs.getTabCount() == 3 && String.valueOf(tabs.getTabAt(0).getText()).endsWith("(1)"));

        SearchView view = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        view.setQuery("Pohj", false);
        waitFor(() -> view.getSuggestionsAdapter() != null && view.getSuggestionsAdapter().getCount() > 0);
        Cursor first = (Cursor) view.getSuggestionsAdapter().getItem(0);
        assertEquals("Pohjoinen tuuli", first.getString(first.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        view.setQuery("Satama", true); // a second search from this screen replaces the pages
        waitFor(() -> tabs.getTabCount() == 3 && String.valueOf(tabs.getTabAt(1).getText()).endsWith("(1)")); // the first query found no recording
    }
}
