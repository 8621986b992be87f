package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M6: a movie left half-watched shows in the home screen's continue-watching row; its play button resumes it. */
public class ContinueWatchingTest extends StandInServerTest {

    @Test
    public void aBookmarkedMovieIsListedAndItsPlayButtonResumesIt() throws Exception {
        // What watching "Pohjoinen tuuli" for 20 minutes leaves on the server: a session with a bookmark.
        String session = call("POST", "/hbx/api/media/vd-1/session", "{}").path("_links").path("self").path("href").asText();
        call("POST", session.substring(base.length()) + "/bookmark", "{\"position\":\"PT20M\"}");

        // the server strings are in first: their arrival recreates a resumed screen
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        View row = home.findViewById(R.id.component_continue_watching);
        RecyclerView movies = row.findViewById(R.id.hlist_vod);
        waitFor(() -> row.getVisibility() == View.VISIBLE && movies.getChildCount() == 1);
        shadowOf(app).clearNextStartedActivities();
        movies.getChildAt(0).findViewById(R.id.image_button_play).performClick();

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/stream/vd-1.m3u8", play.getStringExtra("stream_uri"));
        Bundle constraints = play.getBundleExtra("session_constraint_bundle");
        assertEquals("PT20M", constraints.getString("position")); // the player starts where the bookmark is
    }
}
