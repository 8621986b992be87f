/*
 * Opens the EPG through the TV row's second item and clicks the first programme row until a
 * details intent is started, then builds DetailsActivity from that intent. The watch, record and
 * remove actions are pressed through the overview row presenter's action listener, as leanback
 * does. After each recording change, the server's programme resource is read to check for its
 * recording link.
 */
package fi.lanrovia.hbx.api.client.tv.view.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.epg.EpgActivity;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T10: an ongoing programme's details watch its channel live, record it, and remove the recording again. */
public class DetailsActivityTest extends TVScreenTest {

    @Test
    public void programDetailsWatchRecordAndRemove() throws Exception {
        TVActivity tv = startTV();
        ListRow tvRow = mainRow(tv, "TV");
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The intent from the click goes straight into the activity builder for EpgActivity.
        EpgActivity epg = Robolectric.buildActivity(EpgActivity.class, click(tv, main.getOnItemViewClickedListener(), tvRow.getAdapter().get(1), tvRow)).setup().get();
        RecyclerView programs = epg.findViewById(R.id.current_next_epg_view);
        Intent open = await(() -> { // a click opens Uutiskanava's programme on now once it is there (the channel records: npvr)
            View first = programs.getLayoutManager().findViewByPosition(0);
            if (first != null) first.performClick();
            return shadowOf(epg).getNextStartedActivity();
        });
        assertNotNull(open);

        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        ProgramDetailsFragment details = (ProgramDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_container);
        // Actions only exist once the details row has loaded, so each lookup is awaited.
        Action watch = await(() -> action(details, AbstractProgramDetailsFragment.ACTION_PLAY_CHANNEL));
        press(details, watch);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(details.getProgramMedia().getChannelId(), live.getStringExtra("stream_id"));

        // The mediaItem extra is the programme's full href; cutting off base leaves the path that
        // call expects.
        String href = open.getStringExtra("mediaItem");
        press(details, await(() -> action(details, AbstractProgramDetailsFragment.ACTION_RECORD))); // one target (network): no chooser
        // Record turning into Remove shows that the app has taken the recording; the server check
        // then confirms it.
        assertNotNull(await(() -> action(details, AbstractProgramDetailsFragment.ACTION_REMOVE)));
        assertTrue(call("GET", href.substring(base.length()), null).path("_links").has("xrtv:media-recording"));

        // No wait is needed here: the line above has already seen Remove in the row.
        press(details, action(details, AbstractProgramDetailsFragment.ACTION_REMOVE));
        // Record coming back shows that the removal is done before the server is read again.
        assertNotNull(await(() -> action(details, AbstractProgramDetailsFragment.ACTION_RECORD)));
        assertFalse(call("GET", href.substring(base.length()), null).path("_links").has("xrtv:media-recording"));
    }

    /**
     * Looks an action up by id in the row's sparse actions adapter. It returns null while the row
     * is not yet built, which await takes as not there yet. The id is narrowed to int, the
     * adapter's key type.
     */
    static Action action(ProgramDetailsFragment details, long id) {
        DetailsOverviewRow row = details.getRow();
        return row == null ? null : (Action) ((SparseArrayObjectAdapter) row.getActionsAdapter()).lookup((int) id);
    }

    /**
     * Passes the action to the presenter's listener, the same path a real button press takes; the
     * row must already exist, or getPresenter has nothing to look up.
     */
    static void press(ProgramDetailsFragment details, Action action) {
        FullWidthDetailsOverviewRowPresenter p = (FullWidthDetailsOverviewRowPresenter) details.getAdapter().getPresenter(details.getRow());
        p.getOnActionClickedListener().onActionClicked(action);
    }
}
