/*
 * Plays a movie from its detail screen for half a minute, leaves the player, then opens the
 * launcher into the home screen and checks the continue-watching row and its play button. Each
 * next activity's Intent is read from the Robolectric application shadow and built by hand, so the
 * order of these steps matters. The position saved when playback is left comes back in the resume
 * Intent's session constraints.
 */
package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** M6: a movie played part-way and left shows in the home screen's continue-watching row; its play button resumes it. */
public class ContinueWatchingTest extends StandInServerTest {

    @Test
    public void aMovieLeftPartWayIsListedAndItsPlayButtonResumesIt() throws Exception {
        // the server strings are in first: their arrival recreates a resumed screen
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null);
        // "Pohjoinen tuuli" played from its detail screen for half a minute, then left: the player's session posts where it was
        Intent detail = new Intent(app, MovieDetailActivity.class).putExtra("activity_name", "Pohjoinen tuuli")
                .putExtra(MovieDetailActivity.ARG_ITEM_LINK, base + "/hbx/api/media/vd-1");
        // The detail screen is started directly with the title extra and the link to media vd-1.
        MovieDetailActivity movie = Robolectric.buildActivity(MovieDetailActivity.class, detail).setup().get();
        // Both the detail fragment and its watch button must exist before the click, since the
        // button comes with the fragment.
        waitFor(() -> movie.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) != null && movie.findViewById(R.id.button_watch) != null);
        movie.findViewById(R.id.button_watch).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView duration = video.get().findViewById(R.id.tv_program_stop);
        // The duration label reaching 1:42:00 shows that the stream has loaded before playing time
        // is counted.
        waitFor(() -> "1:42:00".contentEquals(duration.getText()));
        VideoActivityTest.play(30);
        // Pausing, stopping and destroying the player is what makes its session post the reached
        // position.
        video.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher finishes after starting the home screen, whose Intent is taken from it.
        waitFor(main::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        View row = home.findViewById(R.id.component_continue_watching);
        RecyclerView movies = row.findViewById(R.id.hlist_vod);
        // The row shows only once it is visible with exactly one movie, the one just played.
        waitFor(() -> row.getVisibility() == View.VISIBLE && movies.getChildCount() == 1);
        // Earlier started activities are cleared so that the next one seen comes from the play
        // button.
        shadowOf(app).clearNextStartedActivities();
        movies.getChildAt(0).findViewById(R.id.image_button_play).performClick();

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/stream/vd-1.m3u8", play.getStringExtra("stream_uri"));
        Bundle constraints = play.getBundleExtra("session_constraint_bundle");
        // Non-digits are stripped from the position, so a value such as "30 s" gives 30.
        int seconds = Integer.parseInt(constraints.getString("position").replaceAll("\\D", "")); // the player starts where it was left
        // The window from 25 up to 60 allows a few seconds either way around the 30 s played.
        assertTrue(seconds + " s", seconds >= 25 && seconds < 60);
    }
}
