package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.hbx.api.client.ui.widgets.ContinueWatchingListComponent;
import fi.lanrovia.hbx.api.client.ui.widgets.MovieListComponent;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M5: the home screen the launcher opens fills each widget row from the server; a movie tap opens its details. */
public class HomeWidgetsTest extends StandInServerTest {

    @Test
    public void homeRowsFillFromTheServerAndAMovieOpensItsDetails() throws Exception {
        // the server strings are in first: their arrival recreates a resumed screen
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        Fragment widgets = home.getSupportFragmentManager().findFragmentById(R.id.fragment_widget_container);
        List<Fragment> rows = widgets.getChildFragmentManager().getFragments();
        assertEquals(8, rows.size()); // promo, continue watching, channels, movies, series, recordings, programs, radio
        // continue watching stays empty until something has been watched (M6)
        waitFor(() -> rows.stream().allMatch(f -> f instanceof ContinueWatchingListComponent || !items(f.getView()).isEmpty()));

        View movie = items(rows.stream().filter(f -> f instanceof MovieListComponent).findFirst().get().getView()).get(0);
        movie.performClick();

        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("media_item_link").startsWith(base + "/hbx/api/media/vd-"));
    }

    /** The item views of a row (a promo page or a media item). */
    private static List<View> items(View v) {
        List<View> out = new ArrayList<>();
        if (v.getId() == R.id.media_item || v.getId() == R.id.promo_layout_container) out.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(items(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
