package fi.lanrovia.hbx.api.client.ui.vod;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.Screens;
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** M19: movies (menu "movies") by genre; the locked provider's titles show once its lock code is given. */
public class MovieActivityTest extends StandInServerTest {

    @Test
    public void dramaOfTheLockedProviderShowsOnceItsLockCodeIsGiven() throws Exception {
        Screens.appStarted(app);
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class,
                Screens.fromMenu(app, MovieActivity.class, "movies", "Elokuvat")).setup().get();
        waitFor(() -> activity.findViewById(R.id.gridView) != null); // once the VOD choice is read
        RecyclerView grid = activity.findViewById(R.id.gridView), genres = activity.findViewById(R.id.mss_filter_categories),
                providers = activity.findViewById(R.id.hlv_media_providers);
        // Four titles, at least three genre entries and two providers must all be present before
        // the first assertion.
        waitFor(() -> titles(grid).size() == 4 && genres.getChildCount() >= 3 && providers.getChildCount() == 2);
        assertEquals(List.of("Pohjoinen tuuli", "Kesäkomedia", "Metsän ääni", "Satama"), titles(grid)); // Satama: a series folder

        // Genre entries are themselves TextViews matched by their text. Every child whose text is
        // Draama gets clicked.
        for (int i = 0; i < genres.getChildCount(); i++) // the genre bar
            if ("Draama".equals(((TextView) genres.getChildAt(i)).getText().toString())) genres.getChildAt(i).performClick();
        waitFor(() -> titles(grid).equals(List.of("Pohjoinen tuuli", "Satama"))); // not "Yön tarinat": its provider is locked
        genres.getChildAt(0).performClick(); // All: no genre restriction, the whole list is back
        waitFor(() -> titles(grid).equals(List.of("Pohjoinen tuuli", "Kesäkomedia", "Metsän ääni", "Satama")));

        providers.getChildAt(1).performClick(); // Yökino, locked
        // The test does not wait here, so the tap must show the lock dialog synchronously.
        // getLatestDialog returns the most recently shown dialog.
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(lock.getWindow().getDecorView()).setText("1234"); // demo's lock code
        // Confirming with the positive button submits the code typed above.
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the unlocked provider's title remains, so the grid is now narrowed to that
        // provider.
        waitFor(() -> titles(grid).equals(List.of("Yön tarinat")));
    }

    /**
     * Depth-first search for the first EditText. For a non-ViewGroup the loop condition fails at
     * once and null is returned.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // A null adapter yields an empty list, which lets waitFor poll before the grid is wired.
        VodMediaRVAdapter adapter = (VodMediaRVAdapter) grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Folders such as the Satama series are MediaBucket and give their name. Every other
            // item is cast to Media and gives its title.
            titles.add(item instanceof MediaBucket ? ((MediaBucket<?>) item).getName() : ((Media) item).getTitle());
        }
        return titles;
    }
}
