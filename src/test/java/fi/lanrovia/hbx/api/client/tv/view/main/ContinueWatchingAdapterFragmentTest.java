/*
 * Plays a movie for thirty seconds, leaves the player, then starts the TV screen again and checks
 * the continue-watching row. Playback starts from the movie's details, where action 0 is pressed
 * through the overview row's presenter, and the intent that press starts builds PlaybackActivity.
 * After the new launch, the row must hold just that movie. Clicking it must lead to its VOD
 * details with the movie's media link under the server base.
 */
package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.client.tv.view.details.VodDetailsFragment;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.hbx.api.client.ui.VideoActivityTest;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** T3: a movie played part-way and left shows in the continue-watching row and opens its details. */
public class ContinueWatchingAdapterFragmentTest extends TVScreenTest {

    @Test
    public void partWatchedMovieShowsAndOpens() throws Exception {
        // "Pohjoinen tuuli" played from its details for half a minute, then left: the player's session posts where it was
        TVActivity tv = startTV();
        ListRow movies = mainRow(tv, "Movies");
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The last card with the title is kept, and a missing one leaves null.
        Object played = null;
        for (int i = 0; i < movies.getAdapter().size(); i++)
            if (movies.getAdapter().get(i) instanceof VodMedia && "Pohjoinen tuuli".equals(((VodMedia) movies.getAdapter().get(i)).getTitle())) played = movies.getAdapter().get(i);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, click(tv, main.getOnItemViewClickedListener(), played, movies)).setup().get();
        VodDetailsFragment fragment = (VodDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.details_container);
        // The supplier gives null until the overview row exists, so the wait ends once the actions
        // are loaded; id 0 is Play.
        Action play = await(() -> fragment.getAdapter() == null || fragment.getAdapter().size() == 0 ? null
                : (Action) ((SparseArrayObjectAdapter) ((DetailsOverviewRow) fragment.getAdapter().get(0)).getActionsAdapter()).lookup(0));
        ((FullWidthDetailsOverviewRowPresenter) fragment.getAdapter().getPresenter(fragment.getAdapter().get(0))).getOnActionClickedListener().onActionClicked(play);
        // The details screen starts playback itself; its started intent is taken from the shadow
        // and built up to resume.
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, await(() -> shadowOf(details).getNextStartedActivity())).setup();
        VideoActivityTest.play(30);
        // Taking the activity through pause, stop and destroy is the leave after which the next
        // launch reads the posted position.
        playback.pause().stop().destroy();

        // A new TVActivity is started so that the rows are built again from the server and include
        // the update.
        tv = startTV();
        ListRow row = mainRow(tv, "Continue watching");
        // Exactly one card: the movie appears once.
        assertEquals(1, row.getAdapter().size());
        VodMedia movie = (VodMedia) row.getAdapter().get(0);
        assertEquals("Pohjoinen tuuli", movie.getTitle());
        main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Clicking a continue-watching card opens details rather than playback, in VOD mode with
        // the media's href.
        Intent open = click(tv, main.getOnItemViewClickedListener(), movie, row);
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DetailsActivity.Mode.VOD, open.getSerializableExtra("mode"));
        assertEquals(base + "/hbx/api/media/vd-1", open.getStringExtra("mediaItem"));
    }
}
