package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.details.FolderRemoveFragment;
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * M16: the recordings (menu "recordings") are listed in folders by title, in one column on a 360dp
 * phone; removing a folder's episodes deletes them on the server; a search lists the recordings it matches;
 * a long-pressed recording can be pushed to a set-top box.
 */
@Config(qualifiers = "w360dp-h640dp")
public class RecordingsListActivityTest extends StandInServerTest {

    @Test
    public void recordingsOfOneTitleMakeAFolderWhoseEpisodesCanBeRemovedThenASearchNarrowsTheList() throws Exception {
        long[] news = {slot(1), slot(2)}; // "Iltauutiset" on Uutiskanava yesterday (demo's) and the day before
        // Only the older slot is kept here, which puts two "Iltauutiset" recordings on the server.
        call("POST", "/hbx/api/media/rc-" + news[1] + "/keep", "{}");
        // This runs before the screen is built, so a strings broadcast cannot recreate it under
        // the test.
        Screens.appStarted(app);
        ActivityController<RecordingsListActivity> screen = Robolectric.buildActivity(RecordingsListActivity.class,
                Screens.fromMenu(app, RecordingsListActivity.class, "recordings", "Tallenteet")).setup();
        RecordingsListActivity activity = screen.get();

        RecyclerView rows = activity.findViewById(R.id.recordings_recycler_view);
        RecordingsMediaExpandableRVAdapter list = (RecordingsMediaExpandableRVAdapter) rows.getAdapter();
        // Three items: one folder row and two single recordings. The child count shows that rows
        // have been laid out.
        waitFor(() -> list.getItemCount() == 3 && rows.getChildCount() > 0); // the folder, "Satama", "Ensi-ilta", laid out
        assertEquals(1, ((GridLayoutManager) rows.getLayoutManager()).getSpanCount());
        MediaBucket<?> folder = null;
        // The last bucket among the three items is kept. If there is none, folder stays null and
        // the next assertion throws.
        for (int i = 0; i < 3; i++) if (list.getItem(i) instanceof MediaBucket) folder = (MediaBucket<?>) list.getItem(i);
        assertEquals("Iltauutiset", folder.getName());

        activity.onRemoveBucket(folder); // the folder row's remove button
        // Idling commits the dialog's fragment transaction, so the dialog can be found among the
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        FolderRemoveFragment remove = (FolderRemoveFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof FolderRemoveFragment).findFirst().get();
        TextView where = remove.binding.removeFromTarget;
        waitFor(() -> where.getText().toString().endsWith("network."));
        remove.binding.btSave.performClick();

        waitFor(() -> app.getString(R.string.general_episodes_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // Jackson's path gives a missing node when "_embedded" is absent, and has is then false.
        // Either way, a deleted subscription passes the assertion.
        for (long s : news) assertFalse(call("GET", "/hbx/api/media/rc-" + s, null).path("_embedded").has("xrtv:subscription"));

        // Two items: the folder is gone, and the two single recordings remain.
        waitFor(() -> list.getItemCount() == 2);
        // The main looper runs for half a second in 20 ms steps before the search, so the list's
        // pending updates finish first.
        for (long idle = System.currentTimeMillis() + 500; System.currentTimeMillis() < idle; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle(); // the list at rest
        // newIntent hands the search to the running activity instead of building a new one.
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Satama")); // as the search box delivers it
        // The cast fails if the only item left is a folder.
        waitFor(() -> list.getItemCount() == 1 && "Satama".equals(((RecordingProgramMedia) list.getItem(0)).getName()));
    }

    @Test
    public void theFolderDialogClosesWhenTheScreenIsRecreatedAndALongPressedRecordingOffersTheSetTopBoxes() throws Exception {
        call("POST", "/hbx/api/media/rc-" + slot(2) + "/keep", "{}"); // a second "Iltauutiset": a folder
        Screens.appStarted(app);
        ActivityController<RecordingsListActivity> screen = Robolectric.buildActivity(RecordingsListActivity.class,
                Screens.fromMenu(app, RecordingsListActivity.class, "recordings", "Tallenteet")).setup();
        RecyclerView first = screen.get().findViewById(R.id.recordings_recycler_view);
        waitFor(() -> first.getAdapter().getItemCount() == 3);
        RecordingsMediaExpandableRVAdapter before = (RecordingsMediaExpandableRVAdapter) first.getAdapter();
        // Each folder found opens its remove dialog, as in the first test.
        for (int i = 0; i < 3; i++) if (before.getItem(i) instanceof MediaBucket) screen.get().onRemoveBucket((MediaBucket<?>) before.getItem(i));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must show before recreation, so that its absence afterwards comes from the
        // recreation.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FolderRemoveFragment));

        screen.recreate(); // a rotation while the folder dialog shows
        shadowOf(Looper.getMainLooper()).idle();
        RecordingsListActivity activity = screen.get();
        assertFalse(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FolderRemoveFragment));

        // Recreation builds new views and a new adapter, so both are looked up again from the
        // current activity.
        RecyclerView rows = activity.findViewById(R.id.recordings_recycler_view);
        RecordingsMediaExpandableRVAdapter list = (RecordingsMediaExpandableRVAdapter) rows.getAdapter();
        waitFor(() -> list.getItemCount() == 3 && rows.getChildCount() > 0);
        // If no row is named "Satama", satama stays 0 and row 0 is long-pressed.
        int satama = 0;
        for (int i = 0; i < 3; i++) if (list.getItem(i) instanceof RecordingProgramMedia && "Satama".equals(((RecordingProgramMedia) list.getItem(i)).getName())) satama = i;
        rows.scrollToPosition(satama);
        // The lambda below can only capture an effectively final copy.
        int row = satama;
        waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // The drop targets must appear with exactly two children.
        waitFor(() -> activity.findViewById(R.id.drop_targets) != null && ((ViewGroup) activity.findViewById(R.id.drop_targets)).getChildCount() == 2);
    }

    /** The recording slot of the 18:00 news on Uutiskanava days ago. */
    private static long slot(int daysAgo) {
        // This is 100,000,000 plus the start in whole minutes since the epoch. For example,
        // 1,700,000,000,000 ms divided by 60,000 is 28,333,333, which gives slot 128,333,333.
        // DateTime.now uses the default zone.
        return 100_000_000L + DateTime.now().minusDays(daysAgo).withTime(18, 0, 0, 0).getMillis() / 60_000;
    }
}
